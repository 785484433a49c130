// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeGenerationSettings (features and carvers: none here).
package net.minecraft.world.level.biome;

import net.minecraft.core.HolderGetter;

public final class BiomeGenerationSettings {
    private BiomeGenerationSettings() {}

    public static class Builder {
        /**
         * Both getters are ignored here, whereas Minecraft's builder resolves features and carvers
         * through them.
         */
        public Builder(HolderGetter<?> placedFeatures, HolderGetter<?> worldCarvers) {}

        public BiomeGenerationSettings build() { return new BiomeGenerationSettings(); }
    }
}
