package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.block.DustLayerBlock;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontParticles;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.WeatherQuery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A small whirl of dust that wanders along the ground with the wind until its
 * lifetime runs out.
 *
 * It swirls nearby items and players around itself, and now and then leaves
 * dust behind: clear ground gets the thinnest dust layer, an existing thin
 * layer gains one.
 */
public class DustDevilEntity extends PhenomenonEntity {

	/**
	 * Counted on both sides; the client uses it only to phase the spiral. Lifetime is in ticks.
	 */
	private int age;
	private int lifetime = 400;

	public DustDevilEntity(EntityType<? extends DustDevilEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {}

	public int age() { return age; }

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public void tick() {
		super.tick();
		age++;

		if (level().isClientSide()) {
			// Dust spiralling up the column.
			for (int i = 0; i < 3; i++) {
				double h = random.nextDouble() * 7;
				// The spiral widens with height, from 0.4 at the base to 1.66 at 7 blocks up.
				double r = 0.4 + h * 0.18;
				double a = age * 0.5 + random.nextDouble() * Math.PI * 2;
				level().addParticle(FrontParticles.DUST_MOTE.get(),
						getX() + Math.cos(a) * r, getY() + h, getZ() + Math.sin(a) * r,
						-Math.sin(a) * 0.25, 0.08, Math.cos(a) * 0.25);
			}
			return;
		}

		ServerLevel level = (ServerLevel) level();
		if (age > lifetime) { discard(); return; }

		AtmosCell cell = WeatherQuery.cellAt(level, blockPosition());

		// Wind drives the walk, with a small roll of its own so the path is not a straight line.
		double wander = Math.sin(age * 0.07 + getId()) * 0.08;
		// A wind component of 10 moves it 0.12 blocks a tick.
		double nx = getX() + cell.windX * 0.012 + wander;
		double nz = getZ() + cell.windZ * 0.012 - wander;
		BlockPos column = BlockPos.containing(nx, 0, nz);
		// It ends instead of walking onto unloaded ground.
		if (!FrontLevels.loaded(level, column)) { discard(); return; }
		int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
		setPos(nx, ground, nz);

		// Swirls nearby items and players around the column and lifts them slightly.
		for (Entity e : level.getEntities(this, getBoundingBox().inflate(1.5, 2, 1.5),
				e -> e instanceof ItemEntity || e instanceof Player)) {
			if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
			// The push grows with distance from the centre, within the 1.5 block box.
			double dx = getX() - e.getX();
			double dz = getZ() - e.getZ();
			// Push along the tangent, so they circle the column.
			e.push(new Vec3(dz * 0.08, 0.08, -dx * 0.08));
			e.hurtMarked = true;
		}

		// Every 20 ticks with a one in three chance, so about once per 60 ticks on average.
		if (age % 20 == 0 && random.nextInt(3) == 0 && FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
			// The block at ground height is the space just above the surface.
			BlockPos top = BlockPos.containing(nx, ground, nz);
			BlockState at = level.getBlockState(top);
			BlockState dust = FrontBlocks.DUST_LAYER.get().defaultBlockState();
			if (at.isAir() && dust.canSurvive(level, top)) {
				level.setBlock(top, dust, 3);
			} else if (at.is(FrontBlocks.DUST_LAYER.get()) && at.getValue(DustLayerBlock.LAYERS) < 3) {
				// A layer stops thickening at 3.
				level.setBlock(top, at.setValue(DustLayerBlock.LAYERS, at.getValue(DustLayerBlock.LAYERS) + 1), 3);
			}
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		// Defaults match the field values.
		age = input.getIntOr("age", 0);
		lifetime = input.getIntOr("lifetime", 400);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("age", age);
		output.putInt("lifetime", lifetime);
	}
}
