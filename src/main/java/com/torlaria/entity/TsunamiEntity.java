/*
 * Runs a tsunami as a four-phase state machine that the server advances every tick. In the warning
 * phase the wave grows and alerts players. In the approach phase it moves forward until a probe
 * across the crest finds land. In the runup phase it floods columns, pushes and hurts entities and
 * loses height. In the backwash phase it shrinks, drifts seaward and is discarded. `setup` fixes
 * direction, target height and sea level before the first tick. Height, width, heading, phase and
 * curl are synced so clients only spawn spray from them. Flooded positions go into per-cell
 * flood-water sets, and `TsunamiManager.hold` keeps each cell until a deadline.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontTags;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.TsunamiManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tsunami — a straight wave front that warns nearby players, travels toward the coast, runs up
 * and floods the shore, then recedes. Flood water goes through the atmosphere flood-water store
 * and is held by the {@link TsunamiManager}.
 */
public class TsunamiEntity extends PhenomenonEntity {
    /**
     * Phase values stored in the synced PHASE slot. The tick switch sends any value other than 0,
     * 1 or 2 to the backwash branch.
     */
    public static final int WARNING = 0;
    public static final int APPROACH = 1;
    public static final int RUNUP = 2;
    public static final int BACKWASH = 3;

    /**
     * The current crest height, which starts at 0.5 and moves toward targetHeight. It is separate
     * from targetHeight itself.
     */
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(TsunamiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(TsunamiEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The heading in degrees, derived from the direction in `setup`. `clientEffects` turns it back
     * into a vector as (-sin, cos).
     */
    private static final EntityDataAccessor<Float> HEADING = SynchedEntityData.defineId(TsunamiEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(TsunamiEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> CURL = SynchedEntityData.defineId(TsunamiEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Phase lengths are measured with phaseTicks, which `enter` resets to zero.
     */
    private static final int WARNING_TICKS = 180;
    private static final int BACKWASH_TICKS = 100;
    private static final int MAX_APPROACH_TICKS = 1200;
    /**
     * The runup ends once the summed per-tick runup speed passes this many blocks.
     */
    private static final double MAX_INLAND = 180.0;

    /**
     * Server-side state. It is never synced, and only targetHeight and the direction are written
     * to save data.
     */
    private float targetHeight = 8.0F;
    private double dirX = 1.0;
    private double dirZ;
    private int phaseTicks;
    private double inland;
    /**
     * Stays 63 until `setup` reads the level's sea level. `move` pins the entity's Y to this
     * value.
     */
    private int seaLevel = 63;

    public TsunamiEntity(EntityType<? extends TsunamiEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HEIGHT, 1.0F);
        builder.define(WIDTH, 96.0F);
        builder.define(HEADING, 0.0F);
        builder.define(PHASE, WARNING);
        builder.define(CURL, 0.0F);
    }

    /** Sets the travel direction (normalized) and the height the wave builds toward. */
    public void setup(double dirX, double dirZ, float height) {
        // The floor on len avoids dividing by zero. A zero input leaves both components at 0, so
        // the wave never moves. For example, (3, 4) becomes (0.6, 0.8).
        double len = Math.max(1.0e-6, Math.sqrt(dirX * dirX + dirZ * dirZ));
        this.dirX = dirX / len;
        this.dirZ = dirZ / len;
        this.targetHeight = height;
        this.seaLevel = level().getSeaLevel();
        // A direction of (0, 1) gives 0° and a direction of (1, 0) gives -90°.
        entityData.set(HEADING, (float) Math.toDegrees(Math.atan2(-this.dirX, this.dirZ)));
        // Width grows 7 blocks per unit of height. A height of 10 gives 140, and heights above
        // about 21.4 hit the 220 cap.
        entityData.set(WIDTH, Math.min(220.0F, 70.0F + height * 7.0F));
        entityData.set(HEIGHT, 0.5F);
        entityData.set(PHASE, WARNING);
    }

    public float waveHeight() { return entityData.get(HEIGHT); }
    public float waveWidth() { return entityData.get(WIDTH); }
    public float heading() { return entityData.get(HEADING); }
    public int phase() { return entityData.get(PHASE); }
    public float curl() { return entityData.get(CURL); }

    @Override
    public boolean shouldBeSaved() {
        // The entity is dropped rather than persisted when its chunk is saved.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        double range = 512.0;
        return distanceSq < range * range;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only spawns spray. All movement, flooding and damage happen on the server.
        if (level().isClientSide()) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // The counter is incremented before the switch, so the first tick of a phase sees 1. This
        // is how `announce` fires exactly once.
        phaseTicks++;

        float height = waveHeight();
        float curl = curl();
        switch (phase()) {
            case WARNING -> {
                if (phaseTicks == 1) {
                    announce(level);
                }
                // Height rises linearly over the warning. With a target of 8 it reaches 1.65 at
                // tick 90 and 2.8 (35% of the target) at tick 180.
                height = Mth.lerp(phaseTicks / (float) WARNING_TICKS, 0.5F, targetHeight * 0.35F);
                if (phaseTicks >= WARNING_TICKS) enter(APPROACH);
            }
            case APPROACH -> {
                move(level, 0.9);
                // Each tick the height closes 1.2% of the remaining gap to the target.
                height += (targetHeight - height) * 0.012F;
                curl = Math.min(0.65F, curl + 0.003F);
                if (phaseTicks % 40 == 0) {
                    level.playSound(null, blockPosition(), FrontSounds.TSUNAMI_ROAR.get(), SoundSource.WEATHER,
                            10.0F, 0.6F + random.nextFloat() * 0.1F);
                }
                if (reachedLand(level)) {
                    // At landfall the height is raised to at least 90% of the target, so the runup
                    // starts near full height.
                    height = Math.max(height, targetHeight * 0.9F);
                    enter(RUNUP);
                    level.playSound(null, blockPosition(), FrontSounds.WAVE_CRASH.get(), SoundSource.WEATHER, 12.0F, 0.5F);
                } else if (phaseTicks > MAX_APPROACH_TICKS) {
                    enter(BACKWASH); // never reached land — just pass and recede
                }
            }
            case RUNUP -> {
                // Inland it runs faster the taller it stands, loses height as it travels and as
                // the ground rises, and breaks when too low, too far inland or blocked by high ground.
                double speed = 0.35 + 0.35 * Math.min(1.0, height / Math.max(1.0F, targetHeight));
                move(level, speed);
                inland += speed;
                curl = Math.min(1.0F, curl + 0.02F);
                int ground = groundAtCrest(level);
                // Ground above sea level costs 0.004 height per block per tick. With ground at 73,
                // sea level at 63 and speed 0.7, the wave loses 0.0154 + 0.04 = 0.0554 per tick.
                float climb = Math.max(0, ground - seaLevel) * 0.004F;
                height -= (float) (0.022 * speed) + climb;
                flood(level, height);
                sweep(level, height, true);
                if (phaseTicks % 30 == 0) {
                    level.playSound(null, blockPosition(), FrontSounds.WAVE_CRASH.get(), SoundSource.WEATHER,
                            10.0F, 0.55F + random.nextFloat() * 0.1F);
                }
                // The runup ends when the crest drops below 1.2, passes MAX_INLAND, or meets
                // ground more than 6 blocks above its own top.
                if (height < 1.2F || inland > MAX_INLAND || ground > seaLevel + height + 6.0F) {
                    enter(BACKWASH);
                }
            }
            default -> {
                // Height shrinks 4% per tick, so after 100 ticks about 1.7% of it remains.
                height *= 0.96F;
                curl = Math.max(0.0F, curl - 0.02F);
                move(level, -0.15); // drifts slowly back out to sea
                sweep(level, height, false);
                if (phaseTicks >= BACKWASH_TICKS) {
                    // The early return skips the synced writes below, because the entity is gone.
                    FrontApi.ended(level, DisasterKind.TSUNAMI, blockPosition());
                    discard();
                    return;
                }
            }
        }

        // `phase()` reflects any `enter` made this tick. Only warning and approach get this gentle
        // sweep, and a wave that just switched to runup or backwash skips it.
        if (phase() != RUNUP && phase() != BACKWASH) {
            sweep(level, height, false);
        }
        // The synced height never drops below 0.2. The local value can go lower and still reaches
        // `flood` and `sweep` during this tick.
        entityData.set(HEIGHT, Math.max(0.2F, height));
        entityData.set(CURL, curl);
    }

    private void enter(int phase) {
        entityData.set(PHASE, phase);
        phaseTicks = 0;
    }

    private void move(ServerLevel level, double speed) {
        double nx = getX() + dirX * speed;
        double nz = getZ() + dirZ * speed;
        // Only the destination column is checked. If it is unloaded, the wave turns to backwash
        // and stays put.
        if (!FrontLevels.loaded(level, BlockPos.containing(nx, 0, nz))) {
            enter(BACKWASH); // the next position is not loaded — recede instead
            return;
        }
        setPos(nx, seaLevel, nz);
    }

    private void announce(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            // Only players within 420 blocks are warned.
            if (player.distanceToSqr(this) < 420.0 * 420.0) {
                FrontAudio.play(player, FrontSounds.SEISMIC_RUMBLE, SoundSource.WEATHER, 1.0F, 0.6F);
                FrontAudio.play(player, FrontSounds.SEA_WITHDRAW, SoundSource.WEATHER, 0.8F, 0.7F);
                player.sendOverlayMessage(Component.translatable("torlaria.tsunami.warning"));
            }
        }
    }

    /** Across-crest probe: once at least half of it is over columns at or above sea level, it's ashore. */
    private boolean reachedLand(ServerLevel level) {
        int land = 0;
        int samples = 0;
        double halfWidth = waveWidth() * 0.5;
        // Takes five samples across the crest, 3 blocks ahead, at offsets of i × halfWidth/3. With
        // a width of 96 the offsets are -32, -16, 0, 16 and 32.
        for (int i = -2; i <= 2; i++) {
            double lx = -dirZ * halfWidth * i / 3.0;
            double lz = dirX * halfWidth * i / 3.0;
            int x = Mth.floor(getX() + lx + dirX * 3.0);
            int z = Mth.floor(getZ() + lz + dirZ * 3.0);
            // Unloaded columns count toward neither total. If no column is loaded, the method
            // returns false.
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            samples++;
            // A column counts as land when its OCEAN_FLOOR height is at or above sea level.
            if (level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) >= seaLevel) land++;
        }
        // At least half of the loaded samples must be land, for example 3 of 5 or 2 of 4.
        return samples > 0 && land * 2 >= samples;
    }

    /** The seabed/land just ahead of the middle of the crest; sea level if not loaded. */
    private int groundAtCrest(ServerLevel level) {
        int x = Mth.floor(getX() + dirX * 2.0);
        int z = Mth.floor(getZ() + dirZ * 2.0);
        // Returning sea level makes the runup's climb penalty zero for an unloaded column.
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return seaLevel;
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
    }

    /** Edge taper for a column at {@code across} = [-0.5, 0.5]: full in the middle, zero at the wing tips. */
    public static float taper(float across) {
        // Applies a smoothstep over the outer 0.18 of each side. Any |across| up to 0.32 gives 1.
        // An across of 0.45 gives about 0.19, and 0.5 gives 0.
        float edge = 0.5F - Math.abs(across);
        float t = Mth.clamp(edge / 0.18F, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Deposits water just behind the crest line, recording it as flood water. Columns standing on
     *  water only flood if that water is itself flood water, and only replaceable blocks without
     *  block entities are cleared to make room. */
    private void flood(ServerLevel level, float height) {
        // Flooding is skipped when storm block damage is disabled in config or the atmosphere is
        // not simulated for this level.
        if (!FrontConfig.COMMON.stormBlockDamageEnabled.get() || !AtmosphereManager.isSimulated(level)) {
            return;
        }
        AtmosphereData data = AtmosphereManager.data(level);
        // The budget is spent once per water block placed and once more for each block cleared to
        // make room.
        int budget = FrontConfig.COMMON.tsunamiBlocksPerTick.get();
        int holdTicks = FrontConfig.COMMON.tsunamiFloodHoldTicks.get();
        int cellSize = data.cellSize();
        float width = waveWidth();
        int columns = (int) width;
        // Water depth is 30% of height, rounded and clamped to 1–4. A height of 8 gives 2. Water
        // never rises above sea level plus the rounded height.
        int depth = Mth.clamp(Math.round(height * 0.3F), 1, 4);
        int top = seaLevel + Math.round(height);
        long until = level.getGameTime() + holdTicks;
        // Indices 0 through `columns` inclusive span the width, giving across values from -0.5 to
        // 0.5.
        for (int i = 0; i <= columns && budget > 0; i++) {
            float across = i / (float) columns - 0.5F;
            if (taper(across) < 0.25F) continue; // only the thick portion of the sheet deposits
            double lx = -dirZ * width * across;
            double lz = dirX * width * across;
            // Subtracting the direction places each column one block behind the crest line.
            int x = Mth.floor(getX() + lx - dirX);
            int z = Mth.floor(getZ() + lz - dirZ);
            BlockPos column = new BlockPos(x, 0, z);
            if (!FrontLevels.loaded(level, column)) continue;
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Columns whose surface is already at or above the water top, or below sea level, are
            // skipped.
            if (surface >= top || surface < seaLevel) continue;
            BlockState below = level.getBlockState(new BlockPos(x, surface - 1, z));
            long cellKey = AtmosCell.key(Math.floorDiv(x, cellSize), Math.floorDiv(z, cellSize));
            // The column is blocked only when the block under the surface holds fluid that is
            // missing from this cell's flood-water set.
            if (!below.getFluidState().isEmpty()
                    && !data.isFloodWater(cellKey, new BlockPos(x, surface - 1, z).asLong())) {
                continue;
            }
            // Fills upward from the surface. With sea level 63, height 8 and surface 64, the top
            // is 71 and the depth is 2, so water goes at y 64 and 65.
            for (int y = surface; y < Math.min(top, surface + depth) && budget > 0; y++, budget--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                if (!state.isAir()) {
                    // The column stops at the first block that cannot be replaced, already holds
                    // fluid, or carries a block entity.
                    if (!state.canBeReplaced() || !state.getFluidState().isEmpty() || state.hasBlockEntity()) {
                        break;
                    }
                    level.destroyBlock(pos, false, this);
                    budget--;
                }
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
                // Each placed block is recorded in its cell's flood set, and the cell's hold is
                // extended to `until`.
                data.floodWater(cellKey).add(pos.asLong());
                TsunamiManager.hold(level, cellKey, until);
            }
            // Runs for every column that reaches this point, even if the budget allowed no water.
            smashFragile(level, x, surface, z, depth + 1);
        }
        // Marks the data dirty once per call rather than once per block.
        data.setDirty();
    }

    /** Fragile blocks, leaves and flowers the wave reached get knocked out, sometimes. */
    private void smashFragile(ServerLevel level, int x, int surface, int z, int depth) {
        // Two of every three columns are skipped.
        if (random.nextInt(3) != 0) return;
        for (int y = surface; y < surface + depth; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.is(FrontTags.Blocks.STORM_FRAGILE)
                    || state.is(BlockTags.LEAVES)
                    || state.is(BlockTags.FLOWERS)) {
                level.destroyBlock(pos, false, this);
            }
        }
    }

    /** Pushes entities caught on the crest; {@code breaking} adds damage and the high-and-dry advancement. */
    private void sweep(ServerLevel level, float height, boolean breaking) {
        float width = waveWidth();
        // The box spans the full width on every side and is only a coarse prefilter. The taper and
        // along checks below pick the real targets.
        AABB box = new AABB(
                getX() - width, seaLevel - 4, getZ() - width,
                getX() + width, seaLevel + height + 4.0F, getZ() + width);
        for (Entity e : level.getEntities(this, box, candidate -> !(candidate instanceof PhenomenonEntity)
                && !candidate.isSpectator())) {
            double rx = e.getX() - getX();
            double rz = e.getZ() - getZ();
            // along is the distance ahead of the centre in the travel direction, and across is the
            // sideways offset.
            double along = rx * dirX + rz * dirZ;
            double across = -rx * dirZ + rz * dirX;
            // The allowed sideways reach narrows toward the wing tips. With a width of 96, an
            // entity 40 blocks to the side is limited to about 23.3 blocks, so it is skipped.
            if (Math.abs(across) > width * 0.5 * taper((float) (across / width)) + 2.0) continue;
            // The crest band runs from 1.5 × height + 4 blocks behind the centre to 3 blocks
            // ahead. A height of 8 gives a band from -16 to 3.
            boolean onCrest = along > -height * 1.5 - 4.0 && along < 3.0;
            // The award goes to players standing more than a block above the wave top within 6
            // blocks of the crest, and only while breaking.
            if (e instanceof ServerPlayer player && breaking && Math.abs(along) < 6.0
                    && player.getY() > seaLevel + height + 1.0) {
                FrontAdvancements.award(player, FrontAdvancements.HIGH_AND_DRY);
            }
            // Creative and spectator players are never pushed.
            if (onCrest && e.getY() <= seaLevel + height + 1.5
                    && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))) {
                // At height 8 the push is 0.28 while breaking and 0.072 otherwise.
                double push = breaking ? 0.12 + height * 0.02 : 0.04 + height * 0.004;
                e.push(new Vec3(dirX * push, breaking ? 0.06 : 0.02, dirZ * push));
                // The entity is marked so the changed motion reaches clients, and its fall
                // distance is cleared so being carried never adds fall damage.
                e.hurtMarked = true;
                e.fallDistance = 0.0;
                // Damage lands every 10 ticks of this entity's age. At height 8 it deals 3.0.
                if (breaking && e instanceof LivingEntity && tickCount % 10 == 0) {
                    e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.TSUNAMI, this),
                            1.0F + height * 0.25F);
                }
            }
        }
    }

    private void clientEffects() {
        float height = waveHeight();
        // Low waves spawn no spray.
        if (height < 2.0F) return;
        float width = waveWidth();
        // Rebuilds the direction vector from the synced heading using the inverse of the mapping
        // in `setup`.
        double yaw = Math.toRadians(heading());
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        float curl = curl();
        // With a width of 96 and a curl of 0.65, 96/14 × 0.95 ≈ 6.5, giving 6 attempts per tick.
        int count = (int) (width / 14.0F * (0.3F + curl));
        for (int i = 0; i < count; i++) {
            float across = random.nextFloat() - 0.5F;
            float taper = taper(across);
            if (taper < 0.2F) continue;
            double lx = -dz * width * across;
            double lz = dx * width * across;
            double h = height * taper;
            // As curl grows, spray starts further ahead of the crest.
            double forward = h * (0.3 + 0.4 * curl);
            level().addParticle(FrontParticles.SEA_SPRAY.get(),
                    getX() + lx + dx * forward,
                    getY() + h * (0.8 + 0.2 * random.nextDouble()),
                    getZ() + lz + dz * forward,
                    dx * (0.3 + random.nextDouble() * 0.4), 0.15 + random.nextDouble() * 0.25,
                    dz * (0.3 + random.nextDouble() * 0.4));
            if (curl > 0.5F && random.nextBoolean()) {
                // A strongly curled face also throws spray up from its foot.
                level().addParticle(FrontParticles.SEA_SPRAY.get(),
                        getX() + lx + dx * h * 0.4, getY() + 0.5, getZ() + lz + dz * h * 0.4,
                        dx * 0.2, 0.25 + random.nextDouble() * 0.2, dz * 0.2);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // The defaults match the field initializers.
        targetHeight = input.getFloatOr("target", 8.0F);
        dirX = input.getDoubleOr("dx", 1.0);
        dirZ = input.getDoubleOr("dz", 0.0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("target", targetHeight);
        output.putDouble("dx", dirX);
        output.putDouble("dz", dirZ);
    }
}
