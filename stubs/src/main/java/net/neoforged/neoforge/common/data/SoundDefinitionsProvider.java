// Stand-in for NeoForge's net.neoforged.neoforge.common.data.SoundDefinitionsProvider.
package net.neoforged.neoforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Writes the mod's "sounds.json": event path to its definition. */
public abstract class SoundDefinitionsProvider implements DataProvider {
    private final PackOutput output;
    private final String modId;
    private final Map<String, Object> sounds = new LinkedHashMap<>();

    protected SoundDefinitionsProvider(PackOutput output, String modId) {
        this.output = output;
        this.modId = modId;
    }

    public abstract void registerSounds();

    protected void add(DeferredHolder<SoundEvent, ? extends SoundEvent> event, SoundDefinition definition) {
        Identifier id = event.getId();
        if (!id.getNamespace().equals(modId)) throw new IllegalArgumentException("Sound " + id + " is not in namespace " + modId);
        if (sounds.put(id.getPath(), definition.json()) != null) throw new IllegalStateException("Duplicate sound definition " + id);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        sounds.clear();
        registerSounds();
        return DataProvider.saveJson(cache, sounds, output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(modId).resolve("sounds.json"));
    }

    @Override
    public String getName() { return "Sound Definitions"; }
}
