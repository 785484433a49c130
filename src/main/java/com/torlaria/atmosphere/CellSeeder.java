package com.torlaria.atmosphere;

import com.torlaria.registry.FrontRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Derives a fresh {@link AtmosCell}'s base climate from the terrain and biomes under its footprint.
 *
 * <p>Biome temperature and downfall, nearby water, altitude and matching weather patterns shape the
 * starting state. A seed-keyed value-noise fingerprint then adds per-cell individuality so that
 * similar regions still start slightly differently.
 *
 * @apiNote Internal.
 */
public final class CellSeeder {

    private CellSeeder() {}

    /** Converts a vanilla biome {@code baseTemperature} to approximate Celsius (0.8 ≈ 16.6 °C). */
    public static float biomeTemperatureToCelsius(float t) {
        // The two branches meet at 1.0 (both 22 °C). Below that, 0.8 gives 16.6 °C; above it, 2.0
        // gives 30 °C.
        return t <= 1.0F ? -5.0F + 27.0F * t : 22.0F + 8.0F * (t - 1.0F);
    }

    /** Seeds the cell {@code (cx,cz)} from the world at the given season. */
    public static AtmosCell seed(ServerLevel level, int cx, int cz, int cellSize, SeasonState season) {
        AtmosCell cell = new AtmosCell(cx, cz);
        // XORing the world seed with a fixed constant keys the fingerprint to the world, so the
        // same seed always yields the same per-cell offsets.
        long fingerprint = level.getSeed() ^ 0x3C6EF372FE94F82BL;
        ValueNoise vn = new ValueNoise(fingerprint);

        int seaLevel = level.getSeaLevel();
        int bx = cx * cellSize;
        int bz = cz * cellSize;

        // Sample 5 points (centre + near-corners) for biome and height averages.
        int quarter = cellSize / 4;
        // With cellSize 64, quarter is 16: the centre is at offset 32 and the four inner points at
        // 16 and 48.
        int[][] samples = {
                {bx + cellSize / 2, bz + cellSize / 2},
                {bx + quarter, bz + quarter},
                {bx + cellSize - quarter, bz + quarter},
                {bx + quarter, bz + cellSize - quarter},
                {bx + cellSize - quarter, bz + cellSize - quarter}
        };

        double meanCelsius = 0.0;
        double meanDownfall = 0.0;
        double meanBiomeTemp = 0.0;
        double meanSurfaceY = 0.0;
        int oceanCount = 0;
        int waterCount = 0;

        List<Holder<Biome>> sampledBiomes = new ArrayList<>(samples.length);
        // The centre height is always computed; other samples use their own height only when their
        // chunk is loaded, and fall back to the centre height otherwise.
        int fallbackHeight = surfaceHeight(level, samples[0][0], samples[0][1]);
        for (int[] s : samples) {
            // Only the centre may use the generator fallback; other points read a height only from
            // chunks that are already loaded, so seeding never forces a load.
            int surface = (s != samples[0] && level.hasChunk(s[0] >> 4, s[1] >> 4))
                    ? surfaceHeight(level, s[0], s[1]) : fallbackHeight;
            meanSurfaceY += surface;
            // Underwater columns are sampled at sea level rather than on the seabed.
            Holder<Biome> biome = level.getBiome(new BlockPos(s[0], Math.max(surface, seaLevel), s[1]));
            sampledBiomes.add(biome);
            Biome b = biome.value();
            float biomeTemp = b.getBaseTemperature();
            meanBiomeTemp += biomeTemp;
            meanCelsius += biomeTemperatureToCelsius(biomeTemp);
            meanDownfall += b.getModifiedClimateSettings().downfall();
            if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_DEEP_OCEAN)) {
                oceanCount++;
                waterCount++;
            } else if (biome.is(BiomeTags.IS_RIVER) || biome.is(BiomeTags.IS_BEACH)) {
                waterCount++;
            }
        }
        int n = samples.length;
        meanCelsius /= n;
        meanDownfall /= n;
        meanBiomeTemp /= n;
        meanSurfaceY /= n;

        // Probe cardinal neighbours at sea level for nearby water.
        double nearWater = 0.0;
        int[][] probe = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] dir : probe) {
            int px = bx + cellSize / 2 + dir[0] * cellSize;
            int pz = bz + cellSize / 2 + dir[1] * cellSize;
            Holder<Biome> b = level.getBiome(new BlockPos(px, seaLevel, pz));
            if (b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_DEEP_OCEAN) || b.is(BiomeTags.IS_RIVER)) {
                nearWater += 1.0;
            }
        }
        // Example: 2 of 5 samples are water and 2 of 4 neighbours are water, giving 0.4 + 0.25 =
        // 0.65. The result is capped at 1.
        double waterScore = Math.min(1.0, (waterCount / (double) n) + nearWater / probe.length * 0.5);

        // Altitude lowers temperature roughly like a lapse rate.
        double altitude = Math.max(0.0, meanSurfaceY - seaLevel);
        // Cools by 0.06 °C per block above sea level; 100 blocks gives 6 °C. Cells below sea level
        // get no warming.
        double startTemp = meanCelsius - altitude * 0.06;

        // Per-cell fingerprint via low-frequency value noise (regional patchiness).
        double tNoise = (vn.sample(cx / 12.0, cz / 12.0) - 0.5) * 4.0;
        double hNoise = (vn.sample(cx / 12.0 + 311.0, cz / 12.0 - 173.0) - 0.5) * 12.0;
        double pNoise = (vn.sample(cx / 20.0 - 71.0, cz / 20.0 + 29.0) - 0.5) * 8.0;

        startTemp += tNoise;
        // Example: downfall 0.4 and waterScore 0.5 give 10 + 32 + 12.5 = 54.5 before noise.
        // Clamping to 0–100 happens only after pattern offsets.
        double humidity = 10.0 + meanDownfall * 80.0 + waterScore * 25.0 + hNoise;
        // The +2 hPa applies at 3 of 5 ocean samples, while the ocean flag below needs 4.
        double pressure = 1013.0 + pNoise + (oceanCount >= 3 ? 2.0 : 0.0);

        // Apply modifiers from matched world patterns
        float stormMul = 1.0F;
        Registry<WeatherPattern> patternReg = level.registryAccess()
            .lookup(FrontRegistries.WEATHER_PATTERN).orElse(null);
        if (patternReg != null) {
            for (WeatherPattern pattern : patternReg) {
                int matchCount = 0;
                for (Holder<Biome> biome : sampledBiomes) {
                    if (pattern.biomes().contains(biome)) {
                        matchCount++;
                    }
                }
                if (matchCount > 0) {
                    // Weight is the share of the five samples in the pattern's biomes; 3 matches
                    // gives 0.6.
                    float weight = matchCount / (float) n;
                    startTemp += pattern.temperatureOffset() * weight;
                    humidity += pattern.humidityOffset() * weight;
                    pressure += pattern.pressureOffset() * weight;
                    // Storm factors compound across patterns. A multiplier of 2 at weight 0.6
                    // contributes 1.6, and a negative product is floored to 0 below.
                    stormMul *= (1.0F + (pattern.stormMultiplier() - 1.0F) * weight);
                }
            }
        }

        cell.baseTemperature = (float) startTemp;
        cell.baseHumidity = (float) Math.max(0.0, Math.min(100.0, humidity));
        cell.basePressure = (float) pressure;
        cell.surfaceY = (float) meanSurfaceY;
        cell.waterFraction = (float) waterScore;
        cell.ocean = oceanCount >= 4;
        cell.arid = meanDownfall < 0.1 && meanBiomeTemp >= 1.0;
        // Arid cells infiltrate little; otherwise infiltration grows with downfall.
        cell.infiltration = (float) (cell.arid ? 0.35 : 0.6 + meanDownfall * 0.8);
        cell.stormBias = Math.max(0.0F, stormMul);

        // Start the live state from the base climate; previous values equal the current ones so
        // nothing appears to change before the first simulation tick.
        cell.temperature = season.applyTemperature(cell.baseTemperature);
        cell.humidity = cell.baseHumidity;
        cell.pressure = cell.basePressure;
        cell.windX = 2.2F; // gentle initial wind along +X
        cell.windZ = 0.0F;
        // Humidity 40 gives no cloud and 60 gives 30; since humidity is capped at 100, seeded
        // cover tops out at 90.
        cell.cloudCover = (float) Math.max(0, Math.min(100, (cell.humidity - 40.0) * 1.5));
        // Seed where the diurnal cycle would sit "now".
        cell.temperature += (float) AtmosphereSimulator.diurnal(
            AtmosphereManager.timeOfDay(level), cell, season);
        // Derived after the seasonal and diurnal adjustments, so the aloft value follows the final
        // surface temperature.
        cell.tempAloft = cell.temperature - 9.0F;
        // The prev values are copied last, after every field above is final.
        cell.prevPressure = cell.pressure;
        cell.prevTemperature = cell.temperature;
        cell.prevHumidity = cell.humidity;
        cell.prevWindSpeed = cell.windSpeed();
        cell.prevCloudCover = cell.cloudCover;
        return cell;
    }

    /**
     * Surface height at a column: when the chunk is loaded the heightmap is read, otherwise the
     * generator's base height for the column is evaluated.
     */
    public static int surfaceHeight(ServerLevel level, int x, int z) {
        // x >> 4 floors, so negative block coordinates map to the correct chunk.
        if (level.hasChunk(x >> 4, z >> 4)) {
            return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        }
        // Unloaded columns are estimated from the generator instead of loading the chunk.
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        return generator.getBaseHeight(x, z,
            Heightmap.Types.WORLD_SURFACE_WG,
            level,
            level.getChunkSource().randomState());
    }
}
