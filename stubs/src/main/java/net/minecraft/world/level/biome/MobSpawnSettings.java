// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings (no natural spawning exists here).
package net.minecraft.world.level.biome;

public final class MobSpawnSettings {
    private MobSpawnSettings() {}

    public static class Builder {
        public MobSpawnSettings build() { return new MobSpawnSettings(); }
    }
}
