// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeMap;

public final class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {}

    private final ClimateSettings climate;
    private final EnvironmentAttributeMap attributes;
    private final BiomeSpecialEffects specialEffects;
    private final MobSpawnSettings mobSettings;
    private final BiomeGenerationSettings generationSettings;

    private Biome(ClimateSettings climate, EnvironmentAttributeMap attributes, BiomeSpecialEffects specialEffects,
            MobSpawnSettings mobSettings, BiomeGenerationSettings generationSettings) {
        this.climate = climate;
        this.attributes = attributes;
        this.specialEffects = specialEffects;
        this.mobSettings = mobSettings;
        this.generationSettings = generationSettings;
    }

    public float getBaseTemperature() { return climate.temperature(); }
    public ClimateSettings getModifiedClimateSettings() { return climate; }
    public boolean hasPrecipitation() { return climate.hasPrecipitation(); }

    /** Temperature cools by 0.00125 per block above 80 (as high ground gets colder). */
    public float getTemperature(BlockPos pos, int seaLevel) {
        // Minecraft adds a per-column noise offset to the height before cooling. This stub has no
        // such term, so the cooling is the same in every column. With seaLevel 63, a biome at 0.3
        // gives 0.3 - (200 - 80) * 0.00125 = 0.15 at y 200.
        return climate.temperature() - Math.max(0, pos.getY() - Math.max(seaLevel + 17, 80)) * 0.00125F;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation()) return Precipitation.NONE;
        return getTemperature(pos, seaLevel) < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature = 0.5F, downfall = 0.5F;
        private final EnvironmentAttributeMap.Builder attributes = EnvironmentAttributeMap.builder();
        private BiomeSpecialEffects specialEffects = new BiomeSpecialEffects.Builder().build();
        private MobSpawnSettings mobSettings = new MobSpawnSettings.Builder().build();
        private BiomeGenerationSettings generationSettings;

        public BiomeBuilder hasPrecipitation(boolean v) { hasPrecipitation = v; return this; }
        public BiomeBuilder temperature(float v) { temperature = v; return this; }
        public BiomeBuilder downfall(float v) { downfall = v; return this; }
        public <T> BiomeBuilder setAttribute(EnvironmentAttribute<T> attribute, T value) { attributes.set(attribute, value); return this; }
        public BiomeBuilder specialEffects(BiomeSpecialEffects v) { specialEffects = v; return this; }
        public BiomeBuilder mobSpawnSettings(MobSpawnSettings v) { mobSettings = v; return this; }
        public BiomeBuilder generationSettings(BiomeGenerationSettings v) { generationSettings = v; return this; }

        public Biome build() {
            return new Biome(new ClimateSettings(hasPrecipitation, temperature, downfall), attributes.build(),
                    specialEffects, mobSettings, generationSettings);
        }
    }
}
