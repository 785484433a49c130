// Stand-in for Minecraft's net.minecraft.data.tags.BiomeTagsProvider.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public abstract class BiomeTagsProvider extends TagsProvider<Biome, ResourceKey<Biome>> {
    protected BiomeTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup, String modId) {
        super(output, Registries.BIOME, lookup, modId);
    }
}
