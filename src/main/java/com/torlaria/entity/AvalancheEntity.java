package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A single avalanche sliding downhill.
 *
 * Each tick it steers a little toward the lowest nearby ground and eases its
 * speed toward a target set by the slope ahead.
 *
 * While it runs it takes blocks with it: snow is added to its mass, leaves and
 * other replaceable blocks are broken, and entities in its path are pushed and
 * hurt. When it stops, leaves loaded ground or runs too long, it lays its mass
 * down as snow and ends.
 */
public class AvalancheEntity extends PhenomenonEntity {

	/**
	 * Synced so clients can draw particles; HEADING and SPEED mirror the server's dirX/dirZ and
	 * speed, which do the actual work.
	 */
	private static final EntityDataAccessor<Float> WIDTH =
			SynchedEntityData.defineId(AvalancheEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> HEADING =
			SynchedEntityData.defineId(AvalancheEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> SPEED =
			SynchedEntityData.defineId(AvalancheEntity.class, EntityDataSerializers.FLOAT);

	/**
	 * Tick age after which it runs out whatever its speed; MAX_MASS caps how much snow it can
	 * carry.
	 */
	private static final int MAX_AGE = 900;
	private static final int MAX_MASS = 2400;

	private double dirX = 1.0;
	private double dirZ;
	private double speed = 0.4;
	private double mass = 30;
	private int slowTicks;
	private boolean runningOut;
	private int depositIndex;

	/// Entities caught in the body; players among them who survive get the advancement.
	private final Set<UUID> caught = new HashSet<>();
	/// Caught entities that its hits killed; they do not count as survivors even after a respawn.
	private final Set<UUID> killed = new HashSet<>();

	public AvalancheEntity(EntityType<? extends AvalancheEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(WIDTH, 8f)
				.define(HEADING, 0f)
				.define(SPEED, 0.4f);
	}

	public void setup(double dirX, double dirZ, float width) {
		// The floor on the length avoids dividing by zero; a zero vector then leaves a zero
		// direction.
		double len = Math.max(1.0e-6, Math.sqrt(dirX * dirX + dirZ * dirZ));
		this.dirX = dirX / len;
		this.dirZ = dirZ / len;
		entityData.set(WIDTH, width);
		// Yaw-style heading: (0, 1) gives 0 degrees and (1, 0) gives -90; clientEffects turns it
		// back with -sin and cos.
		entityData.set(HEADING, (float) Math.toDegrees(Math.atan2(-this.dirX, this.dirZ)));
	}

	public float slideWidth() { return entityData.get(WIDTH); }
	public float heading() { return entityData.get(HEADING); }
	public float slideSpeed() { return entityData.get(SPEED); }

	@Override
	public boolean shouldBeSaved() {
		// A reload ends it rather than replaying it.
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distanceSq) {
		// The argument is a squared distance, so this renders out to 384 blocks.
		double range = 384;
		return distanceSq < range * range;
	}

	@Override
	public void tick() {
		super.tick();

		if (level().isClientSide()) {
			clientEffects();
			return;
		}

		ServerLevel level = (ServerLevel) level();

		// Once running out it no longer moves; the mound goes down over as many ticks as the block
		// budget needs, then it ends.
		if (runningOut) {
			if (deposit(level)) {
				finish(level);
				FrontApi.ended(level, DisasterKind.AVALANCHE, blockPosition());
				discard();
			}
			return;
		}

		int here = ground(level, getX(), getZ());
		if (here == Integer.MIN_VALUE || tickCount > MAX_AGE) {
			runningOut = true;
			return;
		}

		steer(level);

		// The slope ahead sets a target speed; the actual speed eases toward it.
		int ahead = ground(level, getX() + dirX * 3, getZ() + dirZ * 3);
		// Drop over 3 blocks: falling 3 gives slope 1 and a target of 1.15; flat ground gives
		// 0.05; uphill clamps to 0.
		double slope = ahead == Integer.MIN_VALUE ? 0 : (here - ahead) / 3.0;
		double target = Mth.clamp(0.05 + slope * 1.1, 0.0, 1.6);
		// Closes 15% of the gap each tick, so speed changes lag behind the terrain.
		speed += (target - speed) * 0.15;
		entityData.set(SPEED, (float) speed);

		double nx = getX() + dirX * speed;
		double nz = getZ() + dirZ * speed;
		int next = ground(level, nx, nz);
		if (next == Integer.MIN_VALUE) {
			runningOut = true;
			return;
		}

		setPos(nx, next, nz);

		entrain(level);
		batter(level);

		// More than 20 ticks in a row below 0.2 ends the run; any faster tick resets the count.
		slowTicks = speed < 0.2 ? slowTicks + 1 : 0;
		if (slowTicks > 20) runningOut = true;

		if (tickCount % 20 == 0) {
			level.playSound(null, blockPosition(), FrontSounds.AVALANCHE_ROAR.get(),
					SoundSource.BLOCKS, 6 + slideWidth() * 0.3f, 0.6f + random.nextFloat() * 0.2f);
		}
	}

	/**
	 * Surface height ignoring leaves, or Integer.MIN_VALUE for an unloaded column; every caller
	 * checks for that value.
	 */
	private int ground(ServerLevel level, double x, double z) {
		BlockPos column = BlockPos.containing(x, 0, z);
		if (!FrontLevels.loaded(level, column)) return Integer.MIN_VALUE;
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
	}

	private void steer(ServerLevel level) {
		double baseAngle = Math.atan2(dirZ, dirX);
		double bestAngle = baseAngle;
		double bestScore = Double.MAX_VALUE;

		// Five probes 4 blocks out, at -44, -22, 0, 22 and 44 degrees. Unloaded probes are
		// skipped, and if all are, the heading stays.
		for (int i = -2; i <= 2; i++) {
			double angle = baseAngle + i * Math.toRadians(22);
			int h = ground(level, getX() + Math.cos(angle) * 4, getZ() + Math.sin(angle) * 4);
			// Heights are whole numbers, so the 0.1 per step only breaks ties in favour of the
			// straighter probe.
			double score = h + Math.abs(i) * 0.1;
			if (h != Integer.MIN_VALUE && score < bestScore) {
				bestScore = score;
				bestAngle = angle;
			}
		}

		// Turn only a quarter of the way toward the lowest direction, so it does not zigzag.
		double angle = baseAngle + Mth.wrapDegrees((float) Math.toDegrees(bestAngle - baseAngle)) * Math.PI / 180 * 0.25;
		dirX = Math.cos(angle);
		dirZ = Math.sin(angle);
		entityData.set(HEADING, (float) Math.toDegrees(Math.atan2(-dirX, dirZ)));
	}

	private void entrain(ServerLevel level) {
		// Without block damage, mass still grows by 0.3 per block of width each tick.
		if (!FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
			mass += slideWidth() * 0.3;
			return;
		}

		float width = slideWidth();
		int budget = FrontConfig.COMMON.avalancheBlocksPerTick.get();

		// A strip across the path through the centre. The budget is shared, so one edge is served
		// first when it runs short.
		for (float a = -width * 0.5f; a <= width * 0.5f && budget > 0; a += 1) {
			int x = Mth.floor(getX() - dirZ * a);
			int z = Mth.floor(getZ() + dirX * a);
			if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
			// WORLD_SURFACE counts leaves, so top is the highest block, leaves included.
			BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z)).below();

			// Digs at most 3 deep and stops at the first block that is neither snow nor
			// replaceable.
			for (int d = 0; d < 3 && budget > 0; d++) {
				BlockPos pos = top.below(d);
				BlockState state = level.getBlockState(pos);
				if (state.is(BlockTags.SNOW)) {
					mass += state.getBlock() instanceof SnowLayerBlock
							? state.getValue(SnowLayerBlock.LAYERS) / 8.0
							: 1.0;
					// Flag 2 updates clients without neighbour updates.
					level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
					budget--;
				} else if (state.is(BlockTags.LEAVES)
						|| (state.canBeReplaced() && state.getFluidState().isEmpty() && !state.isAir())) {
					level.destroyBlock(pos, false);
					budget--;
				} else break;
			}
		}

		if (mass > MAX_MASS) mass = MAX_MASS;

		// Fast slides widen by 0.03 a tick up to about 26.
		if (speed > 0.5 && width < 26) {
			entityData.set(WIDTH, width + 0.03f);
		}
	}

	private void batter(ServerLevel level) {
		float width = slideWidth();
		AABB box = getBoundingBox().inflate(width * 0.5 + 2, 4, width * 0.5 + 2);
		for (Entity e : level.getEntities(this, box, e -> !(e instanceof PhenomenonEntity) && !e.isSpectator())) {
			if (e instanceof Player p && (p.isCreative() || p.getAbilities().flying)) continue;

			// Only the part actually in the path is hit, not everything in the box.
			double rx = e.getX() - getX();
			double rz = e.getZ() - getZ();
			double along = rx * dirX + rz * dirZ;
			double across = -rx * dirZ + rz * dirX;
			// Only entities from 3 blocks behind to 4 ahead and within half the width to either
			// side are hit.
			if (along < -3 || along > 4 || Math.abs(across) > width * 0.5) continue;

			e.push(dirX * speed * 0.5, 0.08, dirZ * speed * 0.5);
			// Makes the server send the new velocity to the client.
			e.hurtMarked = true;
			// Being carried does not build up fall damage.
			e.fallDistance = 0;
			// Any entity is recorded, not just players; the set only grows.
			caught.add(e.getUUID());

			// Every 10 ticks; at top speed 1.6 that is 4.7 damage.
			if (tickCount % 10 == 0) {
				e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.AVALANCHE, this),
						1.5f + (float) speed * 2);
				if (!e.isAlive()) killed.add(e.getUUID());
			}
		}
	}

	/**
	 * Lays the body down as a mound on the path, thickest along its centre line
	 * and thinning toward the edges and the toe. Places at most the block budget
	 * each tick and returns true when it is done.
	 */
	private boolean deposit(ServerLevel level) {
		// The mound reaches 2 blocks past each edge of the slide.
		float width = slideWidth() + 4;
		// Length follows mass over width; depth is what is left per column.
		int length = (int) Math.max(6, Math.min(40, mass / width));
		// Mass 2400 at slide width 26: width 30, length 40, depth 2400 / 1200 × 1.5 = 3.
		int depth = (int) Mth.clamp(mass / (width * length) * 1.5, 1, 5);
		int budget = FrontConfig.COMMON.avalancheBlocksPerTick.get();
		// Mass and width are fixed once running out, so total stays the same across ticks and
		// depositIndex resumes where it stopped.
		int total = (int) width * length;

		// Without block damage it is done at once and places nothing.
		if (!FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
			return true;
		}

		while (budget > 0 && depositIndex < total) {
			int i = depositIndex++;
			// Row-major over the grid: a runs across the width, l along the path from 4 blocks
			// behind.
			float a = i % (int) width - width * 0.5f;
			int l = i / (int) width - 4;

			// Deepest on the centre line near the front, thinning to the edges and the toe.
			float shape = (1 - Math.abs(a) / (width * 0.5f)) * (1 - (float) Math.max(0, l) / length);
			// Up to half a block of noise before rounding roughens the surface.
			int h = Math.max(0, Math.round(depth * shape + random.nextFloat() * 0.5f));
			if (h == 0) continue;

			int x = Mth.floor(getX() + dirX * l - dirZ * a);
			int z = Mth.floor(getZ() + dirZ * l + dirX * a);
			// Skipped columns still use up their index and are not revisited.
			if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;

			int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			// The budget is checked only between columns, so a started column is always finished.
			for (int y = 0; y < h; y++) {
				BlockPos pos = new BlockPos(x, ground + y, z);
				BlockState state = level.getBlockState(pos);
				// Builds up from the surface and stops at the first solid or fluid block.
				if (!state.isAir() && (!state.canBeReplaced() || !state.getFluidState().isEmpty())) break;

				// The top of each column is a snow layer, the rest snow blocks.
				BlockState snow = y == h - 1
						? Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 2 + random.nextInt(6))
						: Blocks.SNOW_BLOCK.defaultBlockState();
				// Flag 3 also updates neighbours, so the layers settle on what lies below.
				level.setBlock(pos, snow, 3);
				budget--;
			}

			if (random.nextInt(6) == 0) {
				level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SNOW_BLOCK.defaultBlockState()),
						x + 0.5, ground + h, z + 0.5, 4, 0.5, 0.3, 0.5, 0.05);
			}
		}

		return depositIndex >= total;
	}

	private void finish(ServerLevel level) {
		for (ServerPlayer player : level.players()) {
			// Anyone within 96 blocks sees it; survivors it caught get the second award.
			if (player.distanceToSqr(this) < 96 * 96) FrontAdvancements.award(player, FrontAdvancements.AVALANCHE);
			if (caught.contains(player.getUUID()) && !killed.contains(player.getUUID()) && player.isAlive()) {
				FrontAdvancements.award(player, FrontAdvancements.SNOWBOUND);
			}
		}
	}

	private void clientEffects() {
		float width = slideWidth();
		double yaw = Math.toRadians(heading());
		double dx = -Math.sin(yaw);
		double dz = Math.cos(yaw);

		// Width 20 at speed 1.0 gives 26 particles a tick.
		int count = (int) (width * (0.3 + slideSpeed()));
		for (int i = 0; i < count; i++) {
			float across = (random.nextFloat() - 0.5f) * width;
			double x = getX() - dz * across + dx * random.nextDouble() * 3;
			double z = getZ() + dx * across + dz * random.nextDouble() * 3;
			double y = getY() + random.nextDouble() * 4;
			level().addParticle(random.nextBoolean() ? ParticleTypes.SNOWFLAKE : ParticleTypes.POOF,
					x, y, z, dx * slideSpeed() * 0.6, 0.05 + random.nextDouble() * 0.15, dz * slideSpeed() * 0.6);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// Default matches the field's starting mass.
		mass = input.getDoubleOr("mass", 30);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putDouble("mass", mass);
	}
}
