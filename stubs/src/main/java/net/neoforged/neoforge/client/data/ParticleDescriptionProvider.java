// Stand-in for NeoForge's net.neoforged.neoforge.client.data.ParticleDescriptionProvider.
package net.neoforged.neoforge.client.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

/** Writes "particles/<type>.json": the sprite textures of each particle type. */
public abstract class ParticleDescriptionProvider implements DataProvider {
    private final PackOutput output;
    private final Map<Identifier, List<Identifier>> descriptions = new LinkedHashMap<>();

    protected ParticleDescriptionProvider(PackOutput output) { this.output = output; }

    protected abstract void addDescriptions();

    protected void spriteSet(ParticleType<?> type, Identifier texture, Identifier... more) {
        List<Identifier> textures = new ArrayList<>(List.of(texture));
        textures.addAll(List.of(more));
        if (descriptions.put(DataProvider.idOf(type), textures) != null)
            throw new IllegalStateException("Duplicate particle description " + DataProvider.idOf(type));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        descriptions.clear();
        addDescriptions();
        return CompletableFuture.allOf(descriptions.entrySet().stream().map(e -> DataProvider.saveJson(cache,
                DataProvider.obj("textures", e.getValue()), output.json(PackOutput.Target.RESOURCE_PACK, "particles", e.getKey())))
                .toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Particle Descriptions"; }
}
