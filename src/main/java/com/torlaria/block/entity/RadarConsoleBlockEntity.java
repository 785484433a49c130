/*
 * Feeds the radar console's screen with snapshots and holds no state of its own. On each game tick
 * that is a multiple of 40, serverTick collects the players whose open RadarConsoleMenu is at this
 * position and sends them one shared RadarDataPayload with the dish flag and a fresh snapshot. The
 * sweep sound plays only when a dish is present. capture returns a snapshot with zeroed grids when
 * the level is not simulated or no dish is found; otherwise it delegates to RadarSnapshot.capture,
 * centred on the console's atmosphere cell. openScreen and createMenu build the initial snapshot
 * the same way.
 */
package com.torlaria.block.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.menu.RadarConsoleMenu;
import com.torlaria.network.RadarDataPayload;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The Weather Radar Console's server half. Every two seconds it sends a fresh radar snapshot to
 * players with the console's menu open, and captures one when the screen is opened.
 */
public class RadarConsoleBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * No per-position offset is applied, so every console in a level sweeps on the same tick.
     */
    private static final int SWEEP_TICKS = 40; // 2 seconds @ 20 TPS

    public RadarConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(FrontBlockEntities.RADAR_CONSOLE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadarConsoleBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (level.getGameTime() % SWEEP_TICKS != 0) return;
        // Sweep only while someone is actually looking at this console's menu.
        List<ServerPlayer> viewers = serverLevel.players().stream()
                .filter(p -> p.containerMenu instanceof RadarConsoleMenu m && m.pos().equals(pos))
                .toList();
        // With no viewers, nothing is captured or sent and no sound plays.
        if (viewers.isEmpty()) return;
        // Read once per sweep so the payload flag and the sound decision agree.
        boolean dish = be.dishConnected();
        RadarSnapshot snapshot = be.capture(serverLevel, 1);
        var payload = new RadarDataPayload(pos, dish, snapshot);
        for (var player : viewers) {
            PacketDistributor.sendToPlayer(player, payload);
        }
        if (dish) {
            level.playSound(null, pos, FrontSounds.RADAR_SWEEP.get(), SoundSource.BLOCKS, 0.4F, 1.0F);
        }
    }

    /** Whether a Radar Dish sits in the 3×3 area one or two blocks above the console. */
    public boolean dishConnected() {
        // level is null until the entity is attached to a world.
        if (level == null) return false;
        // Covers x and z from -1 to +1 and y from +1 to +2 around the console, 18 positions, and
        // stops at the first dish found.
        for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-1, 1, -1), worldPosition.offset(1, 2, 1))) {
            if (level.getBlockState(p).is(FrontBlocks.RADAR_DISH.get())) return true;
        }
        return false;
    }

    public RadarSnapshot capture(ServerLevel level, int step) {
        int radius = FrontConfig.COMMON.radarRadiusCells.get();
        if (!AtmosphereManager.isSimulated(level) || !dishConnected()) {
            // Grid side length: for radius 16 and step 1 it is 33, so each byte array holds 33 ×
            // 33 entries.
            int size = radius * 2 / step + 1;
            return new RadarSnapshot(0, 0, radius, AtmosphereManager.cellSize(level), step,
                    new byte[size * size], new byte[size * size], List.of(), List.of(), level.getGameTime());
        }
        AtmosphereData data = AtmosphereManager.data(level);
        int size = AtmosphereManager.cellSize(level);
        // floorDiv rounds toward negative infinity, so with a cell size of 64, x = -1 falls in
        // cell -1, not cell 0.
        return RadarSnapshot.capture(data, Math.floorDiv(worldPosition.getX(), size),
                Math.floorDiv(worldPosition.getZ(), size), radius, step, level.getGameTime());
    }

    /** Opens the console screen for a player. */
    public void openScreen(ServerPlayer player) {
        boolean dish = dishConnected();
        // This snapshot is written into the opening buffer for the client's menu; the server-side
        // menu gets its own from createMenu.
        RadarSnapshot snapshot = capture(player.level(), 1);
        player.openMenu(this, buf -> {
            buf.writeBlockPos(worldPosition);
            buf.writeBoolean(dish);
            RadarSnapshot.STREAM_CODEC.encode(buf, snapshot);
        });
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("torlaria.screen.radar_console");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        boolean dish = dishConnected();
        // Non-server players get a placeholder radius-1 snapshot: side 1 × 2 + 1 = 3, hence 9-byte
        // grids, cell size 64 and time 0.
        RadarSnapshot snapshot = player instanceof ServerPlayer sp
                ? capture(sp.level(), 1)
                : new RadarSnapshot(0, 0, 1, 64, 1, new byte[9], new byte[9], List.of(), List.of(), 0L);
        return new RadarConsoleMenu(id, inventory, worldPosition, dish, snapshot);
    }
}
