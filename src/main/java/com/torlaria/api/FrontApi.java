package com.torlaria.api;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.ApocalypseManager;
import com.torlaria.world.AuroraState;
import com.torlaria.world.AvalancheManager;
import com.torlaria.world.EarthquakeManager;
import com.torlaria.world.LightningManager;
import com.torlaria.world.MeteorManager;
import com.torlaria.world.TsunamiManager;
import com.torlaria.world.TyphoonManager;
import com.torlaria.world.VolcanoData;
import com.torlaria.world.VolcanoManager;
import com.torlaria.world.WildfireManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Static integration surface for addons, other mods, and Front's own systems.
 *
 * <ul>
 *     <li>{@link DisasterGate}: allow or veto a disaster before it starts.
 *     <li>{@link DisasterScaling}: scale disaster frequency and strength per level.
 *     <li>{@link #trigger}: force a disaster to start right now.
 *     <li>{@link DisasterStartEvent} / {@link DisasterEndEvent}: observe, and cancel, disaster lifecycles.
 * </ul>
 *
 * <p>{@link DisasterStartEvent} can be canceled to block any disaster.
 */
public final class FrontApi {

    /**
     * Copy-on-write lists let registration happen from any thread. Iteration in the queries sees a
     * fixed snapshot, so a gate may unregister itself mid-loop without breaking it.
     */
    private static final List<DisasterGate> GATES = new CopyOnWriteArrayList<>();
    private static final List<DisasterScaling> SCALINGS = new CopyOnWriteArrayList<>();

    private FrontApi() {
    }

    // Registration

    public static void registerGate(DisasterGate gate) {
        // Duplicates are kept: a gate added twice is asked twice, and remove drops one copy. A
        // scaling added twice has its factor multiplied in twice.
        GATES.add(gate);
    }

    public static void unregisterGate(DisasterGate gate) {
        GATES.remove(gate);
    }

    public static void registerScaling(DisasterScaling scaling) {
        SCALINGS.add(scaling);
    }

    public static void unregisterScaling(DisasterScaling scaling) {
        SCALINGS.remove(scaling);
    }

    // Queries

    /**
     * @param pos the disaster epicenter, or {@code null} for disasters that are not position-bound
     * @return {@code true} when every registered gate allows the disaster
     */
    public static boolean allowed(ServerLevel level, DisasterKind kind, @Nullable BlockPos pos) {
        // Stops at the first veto, so later gates are not called. An empty list allows everything.
        for (DisasterGate gate : GATES) {
            if (!gate.allows(level, kind, pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The combined frequency multiplier for the level: exactly {@code 1.0} with no scaling applied.
     */
    public static float frequency(ServerLevel level, DisasterKind kind) {
        float factor = 1F;
        for (DisasterScaling scaling : SCALINGS) {
            // A negative or zero factor forces the whole product to zero. E.g. 2.0 and 0.5 give
            // 1.0; 2.0 and -1.0 give 0.0.
            factor *= Math.max(0F, scaling.frequency(level, kind));
        }

        return factor;
    }

    /**
     * The combined strength multiplier for the level: exactly {@code 1.0} with no scaling applied.
     */
    public static float strength(ServerLevel level, DisasterKind kind) {
        float factor = 1F;
        for (DisasterScaling scaling : SCALINGS) {
            factor *= Math.max(0F, scaling.strength(level, kind));
        }
        return factor;
    }

    /**
     * Called by the simulation when it plans a natural hotspot of {@code kind} at {@code pos}: the registered {@link DisasterGate}s
     * veto first, then the {@link DisasterStartEvent} pre-start event may.
     *
     * @return {@code true} when the hotspot may start
     */
    public static boolean naturalStart(ServerLevel level, DisasterKind kind, BlockPos pos) {
        if (!allowed(level, kind, pos)) {
            return false;
        }
        // Posted only after all gates pass, so listeners never see a gate-vetoed hotspot.
        DisasterStartEvent event = NeoForge.EVENT_BUS.post(new DisasterStartEvent(level, kind, pos, true));

        return !event.isCanceled();
    }

    /**
     * Called by the simulation when a natural hotspot ends.
     */
    public static void ended(ServerLevel level, DisasterKind kind, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new DisasterEndEvent(level, kind, pos));
    }

    // Forced triggers

    /**
     * Forces a disaster of {@code kind} to start at {@code pos} with the given {@code strength} (0.0-1.0).
     *
     * <p>Gates are not consulted: forcing is an explicit command. The {@link DisasterStartEvent} pre-start event can still veto.
     *
     * @return whether the disaster was started
     */
    public static boolean trigger(DisasterKind kind, ServerLevel level, BlockPos pos, float strength) {
        // Posted before the kind is checked, so listeners can see a start event even when the
        // switch below then returns false.
        DisasterStartEvent event = NeoForge.EVENT_BUS.post(new DisasterStartEvent(level, kind, pos, false));
        if
        (event.isCanceled()) {
            return false;
        }
        // Every formula below maps 0..1 linearly; e.g. strength 1.5 becomes 1.0.
        float clamped = Mth.clamp(strength, 0F, 1F);
        switch (kind) {
            case THUNDERSTORM, SUPERCELL, TORNADO, WATERSPOUT, DUST_STORM, HABOOB, BLIZZARD:
                return storm(kind, level, pos, clamped);
            case TYPHOON:
                return AtmosphereManager.isSimulated(level) &&
                    TyphoonManager.spawn(level, Vec3.atCenterOf(pos), Math.max(1, Math.round(1F + clamped * 4F)), "") != null;
            case TSUNAMI:
                // Height runs from 4 at s=0 up to the configured tsunamiMaxHeight at s=1; with a
                // maximum of 20, s=0.5 gives 12.
                return TsunamiManager.launchToward(level, pos, 4F + clamped * (FrontConfig.COMMON.tsunamiMaxHeight.get() - 4F)) != null;
            case METEOR:
                // The heightmap is read only when FrontLevels.loaded is true; otherwise pos itself
                // is the impact point.
                BlockPos ground = FrontLevels.loaded(level, pos) ? level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, pos)
                    .below() : pos;
                // round(3 + s*21): 3 at s=0, 24 at s=1.
                return MeteorManager.launch(level, Vec3.atCenterOf(pos), ground, Math.max(2, Math.round(3F + clamped * 21F))) != null;
            case METEOR_SHOWER:
                // round(1200 + s*10800): 1200 at s=0, 12000 at s=1. Reports true without checking
                // the result.
                MeteorManager.forceShower(level, Math.round(1200F + clamped * 10800F));
                return true;
            case EARTHQUAKE:
                // Third argument runs from 3.0 at s=0 to 9.5 at s=1.
                EarthquakeManager.start(level, pos, 3F + clamped * 6.5F, false);

                return true;
            case VOLCANO:
                // Reuses the nearest volcano within 600 blocks. Otherwise one is built 100 blocks
                // toward +X from pos. Strength is not used here.
                VolcanoData.Volcano volcano = VolcanoManager.nearest(level, Vec3.atCenterOf(pos), 600D);
                if (volcano != null) {
                    VolcanoManager.erupt(level, volcano, null);
                } else {
                    VolcanoManager.buildAndErupt(level, pos.offset(100, 0, 0));
                }

                return true;
            case WILDFIRE:
                return WildfireManager.ignite(level, pos);
            case FIRE_WHIRL:
                return LightningManager.spawnFireWhirl(level, pos, clamped) != null;
            case AVALANCHE:
                // Searches with radius argument 96 and the level's random, so repeated triggers
                // may choose different releases. No release found means false.
                AvalancheManager.Release release = AvalancheManager.findRelease(level, pos, 96, level.getRandom());

                return release != null && AvalancheManager.release(level, release, clamped) != null;
            case AURORA:
                AuroraState.force(level, Math.round(1200F + clamped * 10800F));
                return true;
            case APOCALYPSE:
                // Duration is 30 to 600 seconds.
                ApocalypseManager.startGlobal(level, Math.round(30F + clamped * 570F));
                return true;
            // Java needs a return after this statement; every current kind has its own case.
            default:
                return false;
        }
    }

    /**
     * Puts a storm of the matching type on the level at {@code pos}, already partway into its life; vortex storms also get a
     * parent supercell.
     */
    private static boolean storm(DisasterKind kind, ServerLevel level, BlockPos pos, float strength) {
        if (!AtmosphereManager.isSimulated(level)) {
            return false;
        }
        // Only the seven storm kinds reach here. Any other kind maps to null and returns false.
        StormType type = switch (kind) {
            case THUNDERSTORM -> StormType.THUNDERSTORM;
            case SUPERCELL -> StormType.SUPERCELL;
            case TORNADO -> StormType.TORNADO;
            case WATERSPOUT -> StormType.WATERSPOUT;
            case DUST_STORM -> StormType.DUST_STORM;
            case HABOOB -> StormType.HABOOB;
            case BLIZZARD -> StormType.BLIZZARD;
            default -> null;
        };
        if (type == null) {
            return false;
        }
        AtmosphereData data = AtmosphereManager.data(level);
        int size = data.cellSize();
        // Peak runs from 0.5 to 1.0, so strength 0 still gives a half-strength storm; s=0.4 gives
        // 0.7.
        float peak = 0.5F + 0.5F * strength;
        // Radius is converted from cells to blocks by multiplying by the atmosphere cell size.
        StormRecord storm = new StormRecord(data.allocateId(), type, pos.getX(), pos.getZ(), peak, type.baseLifetimeTicks(), type
            .radiusCells() * size);

        // Starts a fifth into its life (integer division, e.g. 6000 gives 1200). Intensity is
        // recomputed from the curve so it matches that age.
        storm.ageTicks = storm.lifetimeTicks / 5;
        storm.intensity = storm.curve();
        // The parent supercell has a fixed peak of 0.9 whatever the strength. It is added before
        // the child so parentId names a record already in the list.
        if (type.isVortex()) {
            StormRecord parent = new StormRecord(data.allocateId(), StormType.SUPERCELL, pos.getX(), pos.getZ(), 0.9F, StormType.SUPERCELL
                .baseLifetimeTicks(), StormType.SUPERCELL.radiusCells() * size);

            parent.ageTicks = parent.lifetimeTicks / 5;
            parent.intensity = parent.curve();
            data.storms()
                .add(parent);
            storm.parentId = parent.id;
        }
        data.storms()
            .add(storm);
        // Without this the new storms are not saved with the level data.
        data.setDirty();

        return true;
    }

    // Apocalypse

    /**
     * Starts an apocalypse centered on {@code target}. See {@link ApocalypseManager#start}.
     */
    public static boolean apocalypse(ServerLevel level, ServerPlayer target, int seconds) {
        return ApocalypseManager.start(level, target, seconds);
    }

    public static void globalApocalypse(ServerLevel level, int seconds) {
        ApocalypseManager.startGlobal(level, seconds);
    }

    public static void permanentApocalypse(ServerLevel level) {
        // A duration of -1 is how a permanent apocalypse is requested.
        ApocalypseManager.startGlobal(level, -1);
    }

    /**
     * Stops the running apocalypse. See {@link ApocalypseManager#stop}.
     */
    public static boolean stopApocalypse(ServerLevel level) {
        return ApocalypseManager.stop(level);
    }

    public static boolean apocalypseActive(ServerLevel level) {
        return ApocalypseManager.active(level);
    }
}
