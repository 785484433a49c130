package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.block.LightningRodMastBlock;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontEntities;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.longs.LongIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Picks where storm lightning lands. The highest lightning rod mast within range that
 * stands above the surrounding terrain intercepts the bolt, and nearby players earn the
 * grounded advancement. Unintercepted bolts damage and ignite what they hit.
 */
public final class LightningManager {

    private LightningManager() {
    }

    /**
     * Strike somewhere in this storm's footprint.
     */
    public static void strikeInStorm(ServerLevel level, StormRecord storm) {
        var rng = level.getRandom();
        double angle = rng.nextDouble() * Math.PI * 2;
        // Taking the square root of the uniform roll spreads strikes evenly over the disc's area;
        // a plain linear roll would bunch them near the storm centre.
        double dist = Math.sqrt(rng.nextDouble()) * storm.radius;
        int x = (int) Math.floor(storm.x + Math.cos(angle) * dist);
        int z = (int) Math.floor(storm.z + Math.sin(angle) * dist);
        // Checked before the heightmap lookup so a strike never queries an unloaded column.
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return;
        BlockPos target = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
        strike(level, target);
    }

    /**
     * Resolve one lightning bolt that would touch {@code target}.
     */
    public static void strike(ServerLevel level, BlockPos target) {
        // Bolts over positions that are not entity-ticking are dropped entirely, with no flash,
        // damage or fire.
        if (!level.isPositionEntityTicking(target)) return;
        BlockPos mastTop = findInterceptingMast(level, target);
        boolean intercepted = mastTop != null;
        // An intercepted bolt lands on the block just above the mast top, not at the rolled
        // target.
        BlockPos hit = intercepted ? mastTop.above() : target;
        JetpackHandler.lightningNear(level, Vec3.atBottomCenterOf(hit));

        // Visual-only flash; damage and fire are applied below.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.EVENT);
        if (bolt != null) {
            bolt.snapTo(Vec3.atBottomCenterOf(hit));
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }

        if (intercepted) {
            // The rod takes the hit; the world stays intact and the player is rewarded.
            for (ServerPlayer player : level.players()) {
                // closerThan is a strict 3D distance check, so players anywhere within 48 blocks
                // of the mast top qualify, including those below it.
                if (player.blockPosition().closerThan(mastTop, 48.0)) {
                    FrontAdvancements.award(player, FrontAdvancements.GROUNDED);
                }
            }
            // Interception ends here, so neither entity damage nor fire applies.
            return;
        }

        // Unchecked strike: the charge hits hard and ignites whatever it lands on/near.
        double multiplier = FrontConfig.COMMON.lightningDamageMultiplier.get();
        // The area spans 7 by 9 by 7 blocks around the hit block.
        AABB area = new AABB(hit).inflate(3.0, 4.0, 3.0);
        for (Entity entity : level.getEntities((Entity) null, area,
                e -> e instanceof LivingEntity && e.isAlive())) {
            entity.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.STORM_LIGHTNING),
                    (float) (5.0 * multiplier));
            entity.igniteForSeconds(8.0f);
        }
        if (FrontConfig.COMMON.lightningFireEnabled.get()) {
            AtmosCell cell = AtmosphereManager.peekCell(level, hit);
            // A null cell counts as no rain, so fire can still start.
            boolean heavyRain = cell != null && cell.precip.isLiquid() && cell.precipIntensity > 0.6f;
            if (!heavyRain && level.getBlockState(hit).isAir()
                    && BaseFireBlock.canBePlacedAt(level, hit, Direction.UP)) {
                level.setBlockAndUpdate(hit, BaseFireBlock.getState(level, hit));
                maybeFireWhirl(level, hit, cell);
                WildfireManager.maybeIgnite(level, hit);
            }
        }
    }

    /** Roll for a Fire Whirl on a hot, dry, windy blaze. */
    private static void maybeFireWhirl(ServerLevel level, BlockPos pos, AtmosCell cell) {
        if (cell == null || cell.temperature < 24f || cell.humidity > 40f || cell.windSpeed() < 5f) return;
        // The chance scales with the frequency; a 0.1 chance at frequency 2 gives 0.2.
        if (level.getRandom().nextDouble() >= FrontConfig.COMMON.fireWhirlChance.get()
                * FrontApi.frequency(level, DisasterKind.FIRE_WHIRL)) return;
        if (!FrontApi.naturalStart(level, DisasterKind.FIRE_WHIRL, pos)) return;
        // Temperature weighs 0.4, dryness 0.3 and wind 0.3, and the total is capped at 1. At 32
        // degrees, 20 humidity and wind 10, heat is 0.2 + 0.15 + 0.15 = 0.5.
        float heat = Math.min(1f, (cell.temperature - 24f) / 16f * 0.4f
                + (40f - cell.humidity) / 40f * 0.3f
                + Math.min(1f, cell.windSpeed() / 20f) * 0.3f);
        spawnFireWhirl(level, pos, FrontApi.strength(level, DisasterKind.FIRE_WHIRL) * heat);
    }

    /** Summon a Fire Whirl with the given {@code strength}. */
    public static FireWhirlEntity spawnFireWhirl(ServerLevel level, BlockPos pos, float strength) {
        // Returns null here and when creation fails, so callers must handle null.
        if (!level.isPositionEntityTicking(pos)) return null;
        FireWhirlEntity whirl = FrontEntities.FIRE_WHIRL.get()
                .create(level, EntitySpawnReason.EVENT);
        if (whirl == null) return null;
        whirl.setup(strength);
        whirl.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(whirl);
        return whirl;
    }

    /**
     * Locate a lightning rod mast that can intercept a bolt at {@code target}: it
     * must be within the configured radius and its top must stand above the surrounding land.
     * The highest qualifying mast wins. Dead registry entries are pruned lazily.
     */
    private static BlockPos findInterceptingMast(ServerLevel level, BlockPos target) {
        if (!AtmosphereManager.isSimulated(level)) return null;
        AtmosphereData data = AtmosphereManager.data(level);
        int radius = FrontConfig.COMMON.lightningRodRadius.get();
        BlockPos best = null;
        int bestY = Integer.MIN_VALUE;
        LongIterator it = data.lightningMasts().iterator();
        while (it.hasNext()) {
            BlockPos pos = BlockPos.of(it.nextLong());
            double dx = pos.getX() - target.getX();
            double dz = pos.getZ() - target.getZ();
            // Only horizontal distance counts, and it is compared squared. The double cast keeps
            // radius * radius from overflowing.
            if (dx * dx + dz * dz > (double) radius * radius) continue;
            // Unloaded masts are skipped but kept, because their block cannot be checked.
            if (!FrontLevels.loaded(level, pos)) continue;
            if (!level.getBlockState(pos).is(FrontBlocks.LIGHTNING_ROD_MAST.get())) {
                it.remove();
                data.setDirty();
                continue;
            }
            BlockPos top = LightningRodMastBlock.top(level, pos, FrontBlocks.LIGHTNING_ROD_MAST.get());
            // A strict comparison keeps the first mast found among equally high ones.
            if (top.getY() > bestY && standsAboveTerrain(level, top)) {
                best = top;
                bestY = top.getY();
            }
        }
        return best;
    }

    /**
     * Samples eight columns, four at 6 blocks and four diagonal at 12/12. Any column whose
     * surface, ignoring leaves, reaches the mast top's level disqualifies the mast. Unloaded
     * samples are ignored, so a mast with none loaded passes.
     */
    private static boolean standsAboveTerrain(ServerLevel level, BlockPos top) {
        int[][] offsets = {{6, 0}, {-6, 0}, {0, 6}, {0, -6}, {12, 12}, {-12, 12}, {12, -12}, {-12, -12}};
        for (int[] o : offsets) {
            if (!FrontLevels.loaded(level, new BlockPos(top.getX() + o[0], 0, top.getZ() + o[1]))) continue;
            int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    top.getX() + o[0], top.getZ() + o[1]);
            if (h > top.getY()) return false;
        }
        return true;
    }
}
