package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.entity.HailClusterEntity;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontEntities;
import com.torlaria.util.FrontLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Turns what the simulation computed into changes in the world: snow piling up on cold ground and
 * thawing above freezing, water freezing over, freezing rain glazing exposed blocks, rainy cells
 * quenching fires. Runs on a random sample of loaded columns around each player every server tick.
 */
public final class PrecipitationEffects {

    /** Maximum horizontal distance from a player at which columns are transformed. */
    private static final int RADIUS = 48;

    private PrecipitationEffects() {}

    /**
     * Does nothing unless this level is simulated and precipitation is enabled; hail and column
     * sampling both stop.
     */
    public static void tick(ServerLevel level) {
        if (!AtmosphereManager.isSimulated(level) || !FrontConfig.COMMON.precipitationEnabled.get()) {
            return;
        }
        int budget = FrontConfig.COMMON.precipitationBlocksPerTick.get();
        RandomSource rng = level.getRandom();
        for (ServerPlayer player : level.players()) {
            // Hail falls as real clusters around a player under a hail cell; sheltering from it
            // earns an advancement.
            AtmosCell overhead = AtmosphereManager.peekCell(level, player.blockPosition());
            if (overhead != null && overhead.precip == PrecipType.HAIL) {
                spawnHail(level, player, overhead);
                if (!level.canSeeSky(player.blockPosition().above())) {
                    com.torlaria.util.FrontAdvancements.award(player,
                            com.torlaria.util.FrontAdvancements.TAKE_COVER);
                }
            }

            // The per-tick budget is shared evenly, but every player gets at least one column. A
            // budget of 64 with 3 players gives 21 each, and a budget of 0 still gives 1.
            int perPlayer = Math.max(1, budget / Math.max(1, level.players().size()));
            for (int i = 0; i < perPlayer; i++) {
                // Each axis offset lies in [-48, 48], so the sampled area is a 97×97 square
                // centred on the player.
                int dx = rng.nextInt(RADIUS * 2 + 1) - RADIUS;
                int dz = rng.nextInt(RADIUS * 2 + 1) - RADIUS;
                int x = player.getBlockX() + dx;
                int z = player.getBlockZ() + dz;
                // Unloaded columns are skipped before the heightmap is read, so sampling only
                // looks at loaded chunks.
                if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
                    continue;
                }
                // The first position above the motion-blocking surface; the block below it is the ground.
                BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
                AtmosCell cell = AtmosphereManager.peekCell(level, top);
                if (cell == null) {
                    continue;
                }
                surface(level, top, cell, rng);
            }
        }
    }

    /**
     * Applies one randomly sampled column's local effects from its cell: melting and freezing first,
     * then type-specific precipitation.
     */
    private static void surface(ServerLevel level, BlockPos top, AtmosCell cell, RandomSource rng) {
        BlockPos below = top.below();
        BlockState atTop = level.getBlockState(top);
        BlockState ground = level.getBlockState(below);
        // Between -2 and 3 degrees a column neither melts nor freezes.
        boolean warm = cell.temperature > 3f;
        boolean cold = cell.temperature < -2f;

        // Only still source water freezes, at 30% per hit. Each sample applies at most one effect,
        // so freezing or melting takes the place of precipitation.
        if (cold && ground.is(Blocks.WATER) && ground.getFluidState().isSource() && rng.nextFloat() < 0.3f) {
            level.setBlockAndUpdate(below, Blocks.ICE.defaultBlockState());
            return;
        }
        // The melt chance grows with warmth: 5 degrees gives 25%, and 20 degrees or more always
        // melts.
        if (warm && atTop.is(Blocks.SNOW) && rng.nextFloat() < cell.temperature / 20f) {
            // Melt one layer per hit rather than removing the whole pile.
            int layers = atTop.getValue(SnowLayerBlock.LAYERS);
            level.setBlockAndUpdate(top, layers > 1
                    ? atTop.setValue(SnowLayerBlock.LAYERS, layers - 1)
                    : Blocks.AIR.defaultBlockState());
            return;
        }
        // Only cells with falling precipitation act, and then with a chance equal to its intensity.
        if (!cell.precip.isFalling() || rng.nextFloat() > cell.precipIntensity) {
            return;
        }

        switch (cell.precip) {
            case SNOW:
                if (atTop.is(Blocks.SNOW)) {
                    int layers = atTop.getValue(SnowLayerBlock.LAYERS);
                    // A hit adds one layer with 25% chance, up to 8 layers.
                    if (layers < 8 && rng.nextFloat() < 0.25f) {
                        BlockState next = atTop.setValue(SnowLayerBlock.LAYERS, layers + 1);
                        // Piling snow shouldn't clip entities standing in the deepening layers.
                        Block.pushEntitiesUp(atTop, next, level, top);
                        level.setBlockAndUpdate(top, next);
                    }
                } else if (atTop.isAir() && Blocks.SNOW.defaultBlockState().canSurvive(level, top)) {
                    level.setBlockAndUpdate(top, Blocks.SNOW.defaultBlockState());
                }
                break;
            case FREEZING_RAIN:
                BlockState shellState = FrontBlocks.FROST_ICE_LAYER.get().defaultBlockState();
                // Glaze goes only into empty air, and only when freezing rain is enabled in
                // config.
                if (FrontConfig.COMMON.freezingRainEnabled.get()
                        && atTop.isAir() && shellState.canSurvive(level, top)) {
                    level.setBlockAndUpdate(top, shellState);
                }
                break;
            case RAIN:
            case DRIZZLE:
            case HAIL:
                // Rain and hail always douse fire, but drizzle does so only above intensity 0.3.
                // Otherwise the ground block receives its rain behaviour.
                if (atTop.is(BlockTags.FIRE)
                        && (cell.precip != PrecipType.DRIZZLE || cell.precipIntensity > 0.3f)) {
                    level.removeBlock(top, false);
                } else if (!(atTop.getBlock() instanceof BaseFireBlock)) {
                    ground.getBlock().handlePrecipitation(ground, level, below, Biome.Precipitation.RAIN);
                }
                break;
            default:
                break;
        }
        // Snow reaches the ground block's own snow handling on every hit, whether or not a layer
        // was added.
        if (cell.precip == PrecipType.SNOW) {
            ground.getBlock().handlePrecipitation(ground, level, below, Biome.Precipitation.SNOW);
        }
    }

    /**
     * Spawns the hail clusters that fall around a player standing under a hail cell this server tick.
     */
    private static void spawnHail(ServerLevel level, ServerPlayer player, AtmosCell cell) {
        // Expected clusters per player per tick, scaled by cell intensity; the fractional part
        // becomes the chance of one extra cluster.
        float expected = cell.precipIntensity * 1.5f;
        // An intensity of 0.9 gives 1.35 expected, so 1 cluster plus a 35% chance of a second.
        int count = (int) expected
                + (level.getRandom().nextFloat() < expected - (int) expected ? 1 : 0);
        for (int i = 0; i < count; i++) {
            // The offsets are in [-24, 24], a tighter square than the column sampling.
            int x = player.getBlockX() + level.getRandom().nextInt(49) - 24;
            int z = player.getBlockZ() + level.getRandom().nextInt(49) - 24;
            // Clusters spawn only where entities tick, so they can actually fall.
            if (!level.isPositionEntityTicking(new BlockPos(x, 0, z))) {
                continue;
            }
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            HailClusterEntity cluster = FrontEntities.HAIL_CLUSTER.get().create(level, EntitySpawnReason.EVENT);
            if (cluster == null) {
                continue;
            }
            // Size ranges from 0.5 up to 0.5 + 1.5 × intensity.
            cluster.setSize(0.5f + level.getRandom().nextFloat() * cell.precipIntensity * 1.5f);
            // Clusters start 24 to 31 blocks above the higher of the surface and the player. That
            // puts them above the player even underground, where the surface lies far above.
            cluster.setPos(x + level.getRandom().nextDouble(),
                    Math.max(surface, player.getY()) + 24 + level.getRandom().nextInt(8),
                    z + level.getRandom().nextDouble());
            // Clusters fall at 0.6 blocks per tick and drift with 1% of the cell's wind.
            cluster.setDeltaMovement(cell.windX * 0.01, -0.6, cell.windZ * 0.01);
            level.addFreshEntity(cluster);
        }
    }
}
