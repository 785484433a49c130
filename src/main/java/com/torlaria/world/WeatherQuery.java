/*
 * Answers what weather a block sees now. When the level is simulated, cellAt hands back the
 * managed cell from AtmosphereManager.getOrSeed; otherwise it builds a detached AtmosCell holding
 * fixed upper-air values or values taken from the biome. isPrecipitating only peeks at existing
 * cells, so it never seeds one, and it also needs sky access at the position.
 */
package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.CellSeeder;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.registry.FrontDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

/** What a block is actually experiencing right now. */
public final class WeatherQuery {
    private WeatherQuery() {}

    public static AtmosCell cellAt(ServerLevel level, BlockPos pos) {
        if (AtmosphereManager.isSimulated(level)) {
            return AtmosphereManager.getOrSeed(level, pos);
        }

        // The cell coordinates are the block coordinates floor-divided by 64 via the shift, so x =
        // 130 gives 2 and x = -1 gives -1.
        AtmosCell cell = new AtmosCell(pos.getX() >> 6, pos.getZ() >> 6);
        if (level.dimension().equals(FrontDimensions.UPPER_AIR_LEVEL)) {
            // Fixed upper-air defaults: cold, thin air with a zonal wind.
            float speed = (float) (FrontConfig.COMMON.upperAirWindStrength.get() * 900.0);
            cell.pressure = 310;
            cell.temperature = -38;
            cell.humidity = 22;
            cell.windX = speed;
            cell.windZ = 0;
            cell.cloudCover = 35;
        } else {
            float c = CellSeeder.biomeTemperatureToCelsius(level.getBiome(pos).value().getBaseTemperature());
            // Dimensions with a ceiling get 1040 instead of 1013.
            cell.pressure = level.dimensionType().hasCeiling() ? 1040 : 1013;
            cell.temperature = c;
            // Biome downfall is scaled by 80, so a downfall of 1.0 gives humidity 80.
            cell.humidity = level.getBiome(pos).value().getModifiedClimateSettings().downfall() * 80f;
            cell.cloudCover = 0;
        }
        // Previous values are set equal to the current ones, so this cell shows no change from one
        // reading to the next.
        cell.prevPressure = cell.pressure;
        cell.prevTemperature = cell.temperature;
        cell.prevHumidity = cell.humidity;
        cell.prevWindSpeed = cell.windSpeed();
        cell.tempAloft = cell.temperature - 9f;
        cell.precip = PrecipType.NONE;
        return cell;
    }

    /** True when precipitation is falling on this exact column. */
    public static boolean isPrecipitating(ServerLevel level, BlockPos pos) {
        AtmosCell cell = AtmosphereManager.peekCell(level, pos);
        return cell != null && cell.precip.isFalling() && level.canSeeSky(pos);
    }
}
