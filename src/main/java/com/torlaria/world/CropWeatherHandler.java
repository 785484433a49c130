package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.CropWeatherBand;
import com.torlaria.registry.FrontRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * The gentler weather: crops with opinions.
 *
 * A cell that is somewhat too cold or too dry for a crop's band doesn't kill it, it
 * *slows* it; only the death band kills it. The temperature used is the one the plant
 * feels, so an insulated room changes the outcome.
 *
 * It is a {@link CropGrowEvent.Pre} veto: cancel the tick, roll again some other time.
 * The slow band throttles by that veto rate; the death band converts to dead bushes.
 */
public final class CropWeatherHandler {
    private CropWeatherHandler() {}

    public static void onCropGrow(CropGrowEvent.Pre event) {
        if (!FrontConfig.COMMON.cropWeatherEnabled.get()
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        // Without a known cell the crop grows normally.
        AtmosCell cell = AtmosphereManager.peekCell(level, pos);
        // A cell is only peeked, and when none is known the event is left untouched.
        if (cell == null) {
            return;
        }
        CropWeatherBand band = bandFor(level, event.getState());
        if (band == null) {
            return;
        }
        // A roof and walls are a climate: judge what the plant feels, not the open air.
        float temperature = RoomInsulation.effectiveTemperature(level, pos, cell.temperature);
        // The humidity is the open-air cell's, and only the temperature is adjusted for shelter.
        switch (band.judge(temperature, cell.humidity)) {
            case SLOW -> {
                // Cancel a fraction of the ticks: in the band the crop creeps.
                if (level.getRandom().nextFloat() > band.slowdown()) {
                    event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                }
            }
            case DIE -> {
                // Kill the crop into a dead bush where one can stand, otherwise clear it.
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                level.sendParticles(ParticleTypes.SMOKE,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.01);
                // Flag 3 updates neighbours and sends the change to clients. Air is used where a
                // dead bush could not stand.
                level.setBlock(pos, Blocks.DEAD_BUSH.defaultBlockState().canSurvive(level, pos)
                        ? Blocks.DEAD_BUSH.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Any other verdict lets the crop grow normally.
            default -> {
            }
        }
    }

    /** The data-pack band whose blocks include this one, or null for untracked crops. */
    public static CropWeatherBand bandFor(ServerLevel level, BlockState state) {
        Registry<CropWeatherBand> registry = level.registryAccess()
                .lookup(FrontRegistries.CROP_WEATHER).orElse(null);
        // Without the registry every crop is treated as untracked.
        if (registry == null) {
            return null;
        }
        Holder<Block> block = state.typeHolder();
        // If several bands list the same block, the first one met wins.
        for (CropWeatherBand band : registry) {
            if (band.blocks().contains(block)) {
                return band;
            }
        }
        return null;
    }
}
