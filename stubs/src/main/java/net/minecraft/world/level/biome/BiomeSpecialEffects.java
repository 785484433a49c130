// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSpecialEffects.
package net.minecraft.world.level.biome;

public record BiomeSpecialEffects(int waterColor) {
    public static class Builder {
        /**
         * Defaulted here, while Minecraft's builder throws when no water colour was set.
         */
        private int waterColor = 0x3F76E4;

        public Builder waterColor(int v) { waterColor = v; return this; }

        public BiomeSpecialEffects build() { return new BiomeSpecialEffects(waterColor); }
    }
}
