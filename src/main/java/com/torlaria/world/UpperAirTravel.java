package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.util.FrontAdvancements;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/** Travel between the Overworld and the upper-air level: up onto existing terrain or a cloud-stone
 *  pad, back down to the surface or high above it after a fall, with slow falling on every player
 *  arrival. */
public final class UpperAirTravel {

    /** Y at which a landing pad is stood on when nothing exists at the arrival column. */
    public static final int ARRIVAL_Y = 150;
    /** Where a fall off the floor lands you: comfortably high, so slow-fall can start working. */
    public static final int FALL_RETURN_Y = 300;

    /**
     * 900 ticks, or 45 s.
     */
    private static final int SLOW_FALL_TICKS = 900;

    private UpperAirTravel() {
    }

    private static void slowFall(ServerPlayer player) {
        // Amplifier 0 (level I), not ambient, particles shown.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0, false, true));
    }

    /** Enter the upper-air level. Returns false with an overlay hint when disabled in config, and
     *  false silently when the dimension isn't available. */
    public static boolean toUpperAir(ServerPlayer player) {
        if (!FrontConfig.COMMON.upperAirEnabled.get()) {
            player.sendOverlayMessage(Component.translatable("torlaria.upper_air.disabled"));
            return false;
        }
        var server = player.level().getServer();
        ServerLevel target = server.getLevel(FrontDimensions.UPPER_AIR_LEVEL);
        // Null when the dimension is not registered on this server.
        if (target == null) return false;

        int x = player.getBlockX(), z = player.getBlockZ();
        // The landing pad is built before the teleport so it is in place on arrival.
        BlockPos landing = findOrBuildLanding(target, x, z);

        // Slow falling is applied both before and after the teleport.
        slowFall(player);
        player.teleport(new TeleportTransition(target, Vec3.atBottomCenterOf(landing), Vec3.ZERO,
                player.getYRot(), player.getXRot(), TeleportTransition.PLAY_PORTAL_SOUND));
        slowFall(player);
        FrontAdvancements.award(player, FrontAdvancements.UP_THERE);
        return true;
    }

    /** Leave the upper-air level for the Overworld. {@code fromFall} marks a fall out of the
     *  bottom: arrive high so slow-fall can do its job. */
    public static void toOverworld(ServerPlayer player, boolean fromFall) {
        var server = player.level().getServer();
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return;

        int x = player.getBlockX(), z = player.getBlockZ();
        double y;
        if (fromFall) {
            // Capped 2 below the Overworld's max Y, so a lower world ceiling lowers the arrival.
            y = Math.min(overworld.getMaxY() - 2, FALL_RETURN_Y);
        } else {
            // Loads the chunk so the heightmap below is populated; >> 4 converts block to chunk
            // coordinates.
            overworld.getChunk(x >> 4, z >> 4);
            // One block above the first free Y of the column.
            y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        }
        // Slow falling is applied both before and after the teleport.
        slowFall(player);
        player.teleport(new TeleportTransition(overworld, new Vec3(x + 0.5, y, z + 0.5),
                // The fall carries its momentum; a surface arrival is still.
                fromFall ? player.getDeltaMovement() : Vec3.ZERO,
                player.getYRot(), player.getXRot(), TeleportTransition.PLAY_PORTAL_SOUND));
        slowFall(player);
    }

    /** Sends a non-player entity that fell out of the upper-air level high above the same x/z in
     *  the Overworld, keeping its momentum. */
    public static void entityFellOut(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        // DO_NOTHING: no portal sound for non-player entities.
        entity.teleport(new TeleportTransition(overworld,
                new Vec3(entity.getX(), Math.min(overworld.getMaxY() - 2, FALL_RETURN_Y), entity.getZ()),
                entity.getDeltaMovement(), entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
    }

    /** Landing for an arrival: the top of existing terrain if there is any, otherwise a 5x5
     *  cloud-stone pad just below {@link #ARRIVAL_Y}. */
    private static BlockPos findOrBuildLanding(ServerLevel level, int x, int z) {
        // Load the chunk so the heightmap is populated.
        level.getChunk(x >> 4, z >> 4);
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Any height more than one above min Y counts as terrain; an empty column reports min Y.
        if (top > level.getMinY() + 1) return new BlockPos(x, top, z);
        BlockState pad = FrontBlocks.CLOUD_STONE.get().defaultBlockState();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = new BlockPos(x + dx, ARRIVAL_Y - 1, z + dz);
                // Only air is replaced, so existing blocks stay and a later arrival reuses the
                // pad.
                if (level.getBlockState(p).isAir()) level.setBlock(p, pad, Block.UPDATE_ALL);
            }
        }
        // Stands on the 5x5 pad centred on x/z, one block above it.
        return new BlockPos(x, ARRIVAL_Y, z);
    }
}
