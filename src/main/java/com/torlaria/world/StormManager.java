package com.torlaria.world;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.SimResult;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.entity.HaboobEntity;
import com.torlaria.entity.StormCellMarkerEntity;
import com.torlaria.entity.TornadoEntity;
import com.torlaria.registry.FrontAttachments;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Instantiation side of the simulated-weather model. After each applied simulation step it makes
 * sure every storm near a player has its physical actor — a {@link TornadoEntity} per nearby vortex
 * storm, a {@link HaboobEntity} per nearby dust wall, and a {@link StormCellMarkerEntity} for other
 * nearby storms — each bound to its storm record. Records that no longer exist stop being tracked.
 */
public final class StormManager {

    /** Storm id → live actor UUID, per dimension. */
    private static final Map<ResourceKey<Level>, Int2ObjectOpenHashMap<UUID>> LIVE = new HashMap<>();

    /** How close a player must be before a storm's full-scale actors exist at all. */
    private static final double SPAWN_RANGE = 256;

    private StormManager() {}

    public static void clear() {
        LIVE.clear();
    }

    /**
     * Called after a background step is applied: keeps actors in sync with the new storm set and
     * announces formations near players.
     */
    public static void onStepApplied(ServerLevel level, AtmosphereData data, SimResult result) {
        // Tracking is per dimension, because storm ids are only unique within one atmosphere.
        Int2ObjectOpenHashMap<UUID> live =
                LIVE.computeIfAbsent(level.dimension(), k -> new Int2ObjectOpenHashMap<>());

        // Forget records that vanished.
        live.int2ObjectEntrySet().removeIf(e -> data.storm(e.getIntKey()) == null);

        for (StormRecord storm : data.storms()) {
            if (!nearPlayer(level, storm)) {
                continue;
            }
            UUID existing = live.get(storm.id);
            // An actor that is missing from the level or dead is replaced, and its map entry is
            // overwritten.
            if (existing != null && level.getEntity(existing) instanceof Entity e && e.isAlive()) {
                continue; // its actor already exists and is alive
            }
            Entity spawned = spawnFor(level, storm);
            // When spawning fails, the stale entry is kept and the spawn is retried after the next
            // step.
            if (spawned != null) {
                live.put(storm.id, spawned.getUUID());
            }
        }

        // Formation events: sound and overlay message for players within twice the storm's radius.
        for (StormRecord formed : result.formedStorms()) {
            for (ServerPlayer player : level.players()) {
                double dx = player.getX() - formed.x;
                double dz = player.getZ() - formed.z;
                // This compares squared distances, so the condition means within twice the radius.
                if (dx * dx + dz * dz < formed.radius * formed.radius * 4.0) {
                    FrontAudio.play(player, FrontSounds.PRESSURE_DROP, SoundSource.WEATHER, 0.8f, 1.0f);
                    if (formed.type == StormType.CYCLONE) {
                        player.sendOverlayMessage(Component.translatable(
                                "torlaria.typhoon.formed", formed.category(), formed.displayName()));
                    } else {
                        player.sendOverlayMessage(Component.translatable(
                                "torlaria.storm.formed",
                                Component.translatable(formed.type.translationKey())));
                    }
                }
            }
        }

        // Each player: front-passage detection, pressure-drop cue.
        for (ServerPlayer player : level.players()) {
            AtmosCell cell = AtmosphereManager.peekCell(level, player.blockPosition());
            if (cell == null) continue;
            // A front passage is announced only on the step it occurred. The player's stored pass
            // step keeps each passage to one message and one award.
            if (cell.lastFrontPassStep >= 0 && cell.lastFrontPassStep == data.simTicks()) {
                var pw = player.getData(FrontAttachments.PLAYER_WEATHER.get());
                if (pw.lastFrontPass() != cell.lastFrontPassStep) {
                    player.setData(FrontAttachments.PLAYER_WEATHER.get(),
                            pw.withFrontPass(cell.lastFrontPassStep));
                    player.sendOverlayMessage(Component.translatable(
                            "torlaria.torlaria.passing",
                            Component.translatable(cell.lastFrontType.translationKey())));
                    com.torlaria.util.FrontAdvancements.award(player,
                            com.torlaria.util.FrontAdvancements.FRONT_LINE);
                }
            }
            // The cue plays for a drop of more than 1.2 since the previous step.
            if (cell.prevPressure - cell.pressure > 1.2f) {
                FrontAudio.play(player, FrontSounds.PRESSURE_DROP, SoundSource.WEATHER, 0.5f, 0.9f);
            }
        }
    }

    private static boolean nearPlayer(ServerLevel level, StormRecord storm) {
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - storm.x;
            double dz = p.getZ() - storm.z;
            // Vortex storms need a player within 256 blocks of their centre; other storms need one
            // within 256 blocks of their edge.
            double range = SPAWN_RANGE + (storm.type.isVortex() ? 0 : storm.radius);
            if (dx * dx + dz * dz < range * range) return true;
        }
        return false;
    }

    /** Creates the physical actor for a nearby storm, or null if its chunk isn't ready. */
    private static Entity spawnFor(ServerLevel level, StormRecord storm) {
        BlockPos column = BlockPos.containing(storm.x, 0, storm.z);
        if (!FrontLevels.loaded(level, column)) {
            return null;
        }
        if (storm.type == StormType.HABOOB) {
            HaboobEntity wall = FrontEntities.HABOOB.get().create(level, EntitySpawnReason.EVENT);
            if (wall == null) return null;
            wall.bind(storm);
            // Spawn it at the downwind edge of the system, not the centre.
            AtmosCell cell = AtmosphereManager.peekCell(level, column);
            // With no cell or wind of 0.5 or less, the wall heads toward +X, which also avoids
            // dividing by a near-zero speed.
            double fx = 1, fz = 0; // default heading: +X
            if (cell != null && cell.windSpeed() > 0.5f) {
                fx = cell.windX / cell.windSpeed();
                fz = cell.windZ / cell.windSpeed();
            }
            // The wall is placed 0.85 of the radius from the centre, along the wind.
            BlockPos front = BlockPos.containing(
                    storm.x + fx * storm.radius * 0.85, 0, storm.z + fz * storm.radius * 0.85);
            // The downwind column must also be loaded, or nothing spawns this step.
            if (!FrontLevels.loaded(level, front)) return null;
            wall.setPos(front.getX() + 0.5,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, front.getX(), front.getZ()),
                    front.getZ() + 0.5);
            level.addFreshEntity(wall);
            return wall;
        }
        if (storm.type.isVortex()) {
            TornadoEntity tornado = FrontEntities.TORNADO.get().create(level, EntitySpawnReason.EVENT);
            if (tornado == null) return null;
            if (!FrontLevels.loaded(level, column)) {
                tornado.discard();
                return null;
            }
            tornado.bind(storm);
            tornado.setPos(storm.x,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ()),
                    storm.z);
            level.addFreshEntity(tornado);
            return tornado;
        }
        StormCellMarkerEntity marker =
                FrontEntities.STORM_CELL_MARKER.get().create(level, EntitySpawnReason.EVENT);
        if (marker == null) return null;
        marker.bind(storm);
        // The marker sits at Y 170 or 100 above sea level, whichever is higher.
        marker.setPos(storm.x, Math.max(170, level.getSeaLevel() + 100), storm.z);
        level.addFreshEntity(marker);
        return marker;
    }
}
