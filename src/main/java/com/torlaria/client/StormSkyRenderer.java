/*
 * Draws storm clouds from the client's current radar snapshot and keeps a short-lived list of
 * lightning flashes that both halves share. `tick` first prunes expired flashes. It then rolls new
 * flashes for nearby lightning storms and plays thunder at each one. `submit` walks the same
 * storms every frame, moves each storm into a pose relative to the camera, and queues its geometry
 * as callbacks. Those callbacks run `stormCloud` or `typhoon`, and `flashAt` and `flashGlow` read
 * the flash list that `tick` filled. No flashes exist until `tick` has run, so clouds stay unlit
 * by lightning unless both methods are called.
 */
package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.client.render.Quads;
import com.torlaria.registry.FrontSounds;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Storm clouds for the storms in the current radar snapshot. Ordinary
 * storms get a lumpy tower with a wind-shifted anvil, plus shelf cloud,
 * wall cloud and mammatus depending on type and intensity; cyclones get
 * an overcast disc, an eye wall and rotating spiral rain bands.
 *
 * Distant storms are scaled towards the camera so they stay within the
 * render distance. Lightning-producing storms spawn short flashes near
 * the player that light up the cloud and play a distant thunder sound.
 */
public final class StormSkyRenderer {

	/**
	 * Single shared instance; the flash list lives on it, so `tick` and `submit` must go through
	 * the same object.
	 */
	public static final StormSkyRenderer INSTANCE = new StormSkyRenderer();

	private static final Identifier TEXTURE = Front.id("textures/environment/storm_cloud.png");
	private static final RenderType CLOUD = RenderTypes.entityTranslucent(TEXTURE, false);
	private static final RenderType GLOW = RenderTypes.lightning();

	/**
	 * Horizontal distance in blocks. It limits which storms can flash and is also the falloff
	 * distance for thunder volume.
	 */
	private static final double FLASH_RANGE = 1200.0;

	// Fixed cloud colours, shaded by daylight and lightning when drawn.
	private static final int BASE = ARGB.color(245, 62, 66, 76);
	private static final int BODY = ARGB.color(240, 150, 154, 164);
	private static final int TOP = ARGB.color(235, 226, 228, 232);
	private static final int SHELF_UNDER = ARGB.color(240, 70, 76, 88);
	private static final int SHELF_LIP = ARGB.color(235, 172, 178, 188);
	private static final int MAMMA = ARGB.color(225, 168, 160, 158);

	/**
	 * A flash at world x/z that ends at game tick `until`. Its strength, 0.6 to 1.0, brightens the
	 * cloud and sets the glow alpha.
	 */
	private record Flash(double x, double z, long until, float strength) {}

	/**
	 * Filled and pruned by `tick`, read during rendering by `flashAt` and `flashGlow`.
	 */
	private final List<Flash> flashes = new ArrayList<>();
	private final RandomSource random = RandomSource.create();

	private StormSkyRenderer() {}

	public void tick(Minecraft mc) {
		if (mc.level == null || mc.player == null) {
			return;
		}
		long now = mc.level.getGameTime();
		// Pruning happens before the active and config checks, so the list still empties once
		// weather or the option is turned off.
		flashes.removeIf(f -> f.until() <= now);
		if (!ClientWeatherState.active() || !FrontConfig.CLIENT.stormSkyRendering.get()) {
			return;
		}
		for (RadarSnapshot.StormMark storm : ClientWeatherState.current().storms()) {
			StormType type = StormType.byId(storm.type());
			// Only storm types that produce lightning and have at least 0.2 intensity can flash.
			if (!type.producesLightning() || storm.intensity() < 0.2F) {
				continue;
			}
			double dx = storm.x() - mc.player.getX();
			double dz = storm.z() - mc.player.getZ();
			if (dx * dx + dz * dz > FLASH_RANGE * FLASH_RANGE) {
				continue;
			}
			// Chance per call is 3% times intensity. For example, intensity 1.0 passes 3% of the
			// time and intensity 0.5 passes 1.5%.
			if (random.nextFloat() > 0.03F * storm.intensity()) {
				continue;
			}
			double angle = random.nextDouble() * Math.PI * 2;
			// The square root spreads flashes evenly over the area of a disc of 0.8 × radius
			// instead of bunching them at the centre. For example, a draw of 0.25 gives half the
			// maximum distance.
			double r = Math.sqrt(random.nextDouble()) * storm.radius() * 0.8;
			double fx = storm.x() + Math.cos(angle) * r;
			double fz = storm.z() + Math.sin(angle) * r;
			// Lasts 2 to 5 ticks, because `nextInt(4)` gives 0 to 3.
			flashes.add(new Flash(fx, fz, now + 2 + random.nextInt(4), 0.6F + random.nextFloat() * 0.4F));
			double dist = Math.sqrt((fx - mc.player.getX()) * (fx - mc.player.getX())
					+ (fz - mc.player.getZ()) * (fz - mc.player.getZ()));
			// Volume falls linearly with distance and is floored at 0.15. For example, 0 blocks
			// gives 1.2, 600 gives 0.7, and 1200 or beyond (a flash can lie past the range of its
			// storm centre) gives 0.15. It is then multiplied by 4 when played.
			float volume = (float) Mth.clamp(1.2 - dist / FLASH_RANGE, 0.15, 1.2);
			// Thunder at the flash position, quieter the further away it is.
			mc.level.playLocalSound(fx, baseAltitude(), fz, FrontSounds.DISTANT_THUNDER.get(), SoundSource.WEATHER,
					volume * 4.0F, 0.7F + random.nextFloat() * 0.2F, true);
		}
	}

	/**
	 * Cloud-base height, 12 below the configured low cloud altitude. Thunder sounds and cloud
	 * geometry both use it, so the sound comes from the cloud base.
	 */
	private static float baseAltitude() {
		return FrontConfig.CLIENT.lowCloudAltitude.get() - 12.0F;
	}

	public void submit(SubmitNodeCollector collector, PoseStack poseStack, Vec3 cam, float time) {
		if (!FrontConfig.CLIENT.stormSkyRendering.get() || !ClientWeatherState.active()) {
			return;
		}
		List<RadarSnapshot.StormMark> storms = ClientWeatherState.current().storms();
		if (storms.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		// Furthest distance at which a storm keeps its true position: render distance in chunks ×
		// 16 blocks × 0.8. For example, 12 chunks gives 153.6 blocks.
		float keep = mc.options.getEffectiveRenderDistance() * 16.0F * 0.8F;
		int segments = FrontConfig.CLIENT.stormSkyDetail.get();
		int shade = CloudLayerRenderer.INSTANCE.shadedColor();
		// Mean of the cloud layer's shaded RGB as a 0 to 1 brightness, floored at 0.12 so storms
		// stay faintly lit at night. For example, pure white gives 1.0.
		float daylight = Math.max(0.12F, (ARGB.red(shade) + ARGB.green(shade) + ARGB.blue(shade)) / 765.0F);
		float windX = ClientWeatherState.current().windX();
		float windZ = ClientWeatherState.current().windZ();
		float windLen = (float) Math.sqrt(windX * windX + windZ * windZ);
		// Wind shorter than 0.1 falls back to heading 0 (the +X direction) for the anvil, shelf
		// and wall cloud.
		double heading = windLen > 0.1F ? Math.atan2(windZ, windX) : 0.0;

		for (RadarSnapshot.StormMark storm : storms) {
			StormType type = StormType.byId(storm.type());
			if (!type.hasStormCloud() || storm.intensity() < 0.05F) {
				continue;
			}
			double dx = storm.x() - cam.x;
			double dz = storm.z() - cam.z;
			double dist = Math.sqrt(dx * dx + dz * dz);
			// Storms beyond `keep` are pulled in and shrunk by the same factor, so they appear in
			// the same direction at the same angular size. For example, 600 blocks with a keep of
			// 153.6 gives scale 0.256.
			float scale = dist > keep ? (float) (keep / dist) : 1.0F;
			float flash = flashAt(storm);
			poseStack.pushPose();
			// The height difference is scaled too, so the pulled-in storm keeps its elevation
			// angle.
			poseStack.translate((float) dx * scale, (float) (baseAltitude() - cam.y) * scale, (float) dz * scale);
			poseStack.scale(scale, scale, scale);
			// Seed depends only on the storm's position, so a storm keeps the same noise from
			// frame to frame. The `% 100` keeps the value small, and negative coordinates give a
			// negative seed.
			float seed = (float) ((storm.x() * 0.013 + storm.z() * 0.007) % 100.0);
			// A full-strength flash adds 1.2 to daylight, and the total is capped at 1.6.
			float light = Math.min(1.6F, daylight + flash * 1.2F);
			if (type == StormType.CYCLONE) {
				collector.submitCustomGeometry(poseStack, CLOUD,
						(pose, buffer) -> typhoon(buffer, pose, storm, segments, seed, time, light));
			} else {
				collector.submitCustomGeometry(poseStack, CLOUD,
						(pose, buffer) -> stormCloud(buffer, pose, storm, type, segments, heading, seed, time, light));
			}
			// The glow pass is queued only while some flash lies inside this storm's radius.
			if (flash > 0.0F) {
				collector.submitCustomGeometry(poseStack, GLOW,
						(pose, buffer) -> flashGlow(buffer, pose, storm));
			}
			// Must match the push above, or the pose of each later storm would build on this one.
			poseStack.popPose();
		}
	}

	/**
	 * Returns the strongest flash whose centre lies strictly inside the storm's radius, or 0 when
	 * there is none.
	 */
	private float flashAt(RadarSnapshot.StormMark storm) {
		float best = 0.0F;
		for (Flash f : flashes) {
			double dx = f.x() - storm.x();
			double dz = f.z() - storm.z();
			if (dx * dx + dz * dz < storm.radius() * storm.radius()) {
				best = Math.max(best, f.strength());
			}
		}
		return best;
	}

	private void stormCloud(VertexConsumer buffer, PoseStack.Pose pose, RadarSnapshot.StormMark storm,
			StormType type, int segments, double heading, float seed, float time, float light) {
		float radius = storm.radius();
		float intensity = storm.intensity();
		// Tower height grows linearly from 60 at intensity 0 to 170 at intensity 1.
		float tower = 60.0F + 110.0F * intensity;
		int base = Quads.shade(BASE, light);
		int body = Quads.shade(BODY, light);
		int top = Quads.shade(TOP, light);
		int packed = 15728880;
		// Multiplier from world units to texture coordinates, so the cloud texture repeats once
		// every 48 units.
		float uv = 0.020833334F;

		// Base block + rising bands with independent per-band noise.
		lumpyDisc(buffer, pose, segments, 0.0F, radius * 0.95F, seed, time, uv, base,
				Quads.shade(base, 1.1F), packed);
		// Three stacked bands narrow the tower from 0.95 to 0.88, 0.62 and 0.55 of the radius.
		// Each uses its own seed offset so their outlines differ.
		lumpyBand(buffer, pose, segments, 0.0F, radius * 0.95F, tower * 0.35F, radius * 0.88F, seed,
				time, uv, base, body, packed);
		lumpyBand(buffer, pose, segments, tower * 0.35F, radius * 0.88F, tower * 0.8F, radius * 0.62F,
				seed + 1.0F, time, uv, body, top, packed);
		lumpyBand(buffer, pose, segments, tower * 0.8F, radius * 0.62F, tower, radius * 0.55F,
				seed + 2.0F, time, uv, top, top, packed);
		// The anvil: a wind-shifted, brightly lit overhanging slab.
		float ax = (float) Math.cos(heading) * radius * 0.45F;
		float az = (float) Math.sin(heading) * radius * 0.45F;
		// Works on a copy, so the offset does not move the shelf and wall cloud, which still use
		// `pose`.
		PoseStack.Pose anvil = pose.copy();
		anvil.translate(ax, 0.0F, az);
		// The anvil flares from 0.55 to 1.45 × radius over 6 units of height.
		lumpyBand(buffer, anvil, segments, tower, radius * 0.55F, tower + 6.0F, radius * 1.45F,
				seed + 3.0F, time, uv, top, top, packed);
		lumpyDisc(buffer, anvil, segments, tower + 6.0F, radius * 1.45F, seed + 4.0F, time, uv, top,
				top, packed);
		// Underside sits 0.5 below the tower top in the darker body colour, so the anvil belly is
		// visible from below.
		lumpyDisc(buffer, anvil, segments, tower - 0.5F, radius * 1.45F, seed + 5.0F, time, uv, body,
				body, packed);

		if (type == StormType.THUNDERSTORM || type == StormType.SUPERCELL) {
			shelfCloud(buffer, pose, segments, radius, heading, time, light, packed, uv);
		}
		if (type == StormType.SUPERCELL) {
			wallCloud(buffer, pose, radius, heading, time, light, packed, uv);
		}
		if (intensity > 0.4F) {
			// Uses the anvil pose so the pouches follow the downwind offset.
			mammatus(buffer, anvil, radius, heading, tower, seed, light, packed, uv);
		}
	}

	private void typhoon(VertexConsumer buffer, PoseStack.Pose pose, RadarSnapshot.StormMark storm,
			int segments, float seed, float time, float light) {
		int category = Typhoon.categoryFromIntensity(storm.intensity());
		float radius = storm.radius();
		float eye = Typhoon.eyeRadius(category);
		float wall = Typhoon.wallRadius(category);
		// Continuous rotation; the eye wall and rain bands turn faster than the overcast.
		float spin = -time * 0.0006F;
		int packed = 15728880;
		float uv = 0.020833334F;
		int base = Quads.shade(BASE, light * 0.9F);
		int body = Quads.shade(BODY, light);
		int top = Quads.shade(TOP, light);
		// Same colour as `base` but with zero alpha, used to fade the outer rim.
		int fringe = Quads.fade(base, 0.0F);
		// Cyclones use at least 48 segments whatever the detail setting.
		int ring = Math.max(segments, 48);

		// Dense overcast within the radar disc, fading to nothing at the rim.
		Quads.disc(buffer, pose, ring, 0.0F, wall, radius * 0.85F, spin, uv, base, base, packed);
		// Outer ring fades from opaque at 0.85 × radius to fully transparent at the radar radius.
		Quads.disc(buffer, pose, ring, 0.0F, radius * 0.85F, radius, spin, uv, base, fringe, packed);
		Quads.disc(buffer, pose, ring, 45.0F, wall * 1.2F, radius * 0.9F, spin, uv, top,
				Quads.fade(top, 0.0F), packed);
		// Eye wall: towering ring around the calm eye.
		float wallTop = 110.0F + category * 15.0F;
		// Two stacked bands make up the wall: from -6 to half height it widens from 1.0 to 1.25 ×
		// eye radius, and above that to 1.7.
		Quads.band(buffer, pose, ring, 0.0F, 0.0F, -6.0F, eye, 0.0F, 0.0F, wallTop * 0.5F, eye * 1.25F,
				spin * 3.0F, spin * 3.0F + 0.2F, 6.0F, 0.0F, 1.0F, base, body, packed);
		Quads.band(buffer, pose, ring, 0.0F, 0.0F, wallTop * 0.5F, eye * 1.25F, 0.0F, 0.0F, wallTop,
				eye * 1.7F, spin * 3.0F + 0.2F, spin * 3.0F + 0.4F, 6.0F, 1.0F, 2.0F, body, top, packed);
		// Darker skirt below the eye wall.
		Quads.band(buffer, pose, ring, 0.0F, 0.0F, -12.0F, eye * 1.05F, 0.0F, 0.0F, 0.0F, wall, spin * 3.0F,
				spin * 3.0F, 4.0F, 0.0F, 1.0F, Quads.shade(base, 0.8F), base, packed);

		// Spiral rain bands: four arms, each a curved strip from the eye
		// wall outward, varying height, trailing curvature, still rotating.
		int arms = 4;
		// At least 24 steps per arm, whatever the detail setting.
		int steps = Math.max(24, segments);
		for (int arm = 0; arm < arms; arm++) {
			// The four arms start 90° apart and rotate at twice the overcast rate.
			double start = arm * Math.PI * 2 / arms + spin * 2.0;
			for (int i = 0; i < steps; i++) {
				float s0 = i / (float) steps;
				float s1 = (i + 1) / (float) steps;
				float r0 = wall + (radius - wall) * s0;
				float r1 = wall + (radius - wall) * s1;
				// Each arm sweeps 2.4π (432°) while moving out from the eye wall to the storm
				// radius.
				double a0 = start + s0 * Math.PI * 2.4;
				double a1 = start + s1 * Math.PI * 2.4;
				// Strip half-width grows from 10 at the eye wall to 40 at the rim.
				float w0 = 10.0F + 30.0F * s0;
				float w1 = 10.0F + 30.0F * s1;
				// Alpha scale drops from 1.0 at the eye wall to 0.1 at the rim.
				int c0 = Quads.fade(Quads.shade(base, 0.85F), 1.0F - s0 * 0.9F);
				int c1 = Quads.fade(Quads.shade(base, 0.85F), 1.0F - s1 * 0.9F);
				float cx0 = (float) Math.cos(a0);
				float sz0 = (float) Math.sin(a0);
				float cx1 = (float) Math.cos(a1);
				float sz1 = (float) Math.sin(a1);
				// Height below the cloud base varies along the arm. Both ends of a step use the
				// `s0` height, so each step is flat.
				float y = -8.0F - 4.0F * Quads.wave(s0 * 9.0F + arm, seed);
				// Inner and outer edges at both steps form one downward-facing quad per step.
				Quads.vertex(buffer, pose, cx0 * (r0 - w0), y, sz0 * (r0 - w0), 0.0F, s0 * 4.0F, c0, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, cx0 * (r0 + w0), y, sz0 * (r0 + w0), 1.0F, s0 * 4.0F, c0, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, cx1 * (r1 + w1), y, sz1 * (r1 + w1), 1.0F, s1 * 4.0F, c1, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, cx1 * (r1 - w1), y, sz1 * (r1 - w1), 0.0F, s1 * 4.0F, c1, packed, 0.0F, -1.0F, 0.0F);
			}
		}
	}

	/** Per-angle lumpiness so every layer has its own outline. */
	private static float lump(double angle, float seed, float time) {
		// Radius multiplier around 1.0: a three-lobe term that drifts slowly with time plus a
		// finer nine-lobe term that depends only on the seed.
		return 1.0F + 0.10F * Quads.wave((float) angle * 3.0F + seed, time * 0.002F)
				+ 0.05F * Quads.wave((float) angle * 9.0F - seed, seed);
	}

	/**
	 * Flat fan centred at the origin. The centre vertex is repeated as the fourth corner, so each
	 * quad draws as one triangle facing downward.
	 */
	private static void lumpyDisc(VertexConsumer buffer, PoseStack.Pose pose, int segments, float y,
			float radius, float seed, float time, float uv, int inner, int outer, int light) {
		final double step = Math.PI * 2 / segments;
		for (int i = 0; i < segments; i++) {
			double a0 = i * step;
			double a1 = (i + 1) * step;
			float r0 = radius * lump(a0, seed, time);
			float r1 = radius * lump(a1, seed, time);
			float x0 = (float) Math.cos(a0) * r0;
			float z0 = (float) Math.sin(a0) * r0;
			float x1 = (float) Math.cos(a1) * r1;
			float z1 = (float) Math.sin(a1) * r1;
			Quads.vertex(buffer, pose, 0.0F, y, 0.0F, 0.0F, 0.0F, inner, light, 0.0F, -1.0F, 0.0F);
			Quads.vertex(buffer, pose, x0, y, z0, x0 * uv, z0 * uv, outer, light, 0.0F, -1.0F, 0.0F);
			Quads.vertex(buffer, pose, x1, y, z1, x1 * uv, z1 * uv, outer, light, 0.0F, -1.0F, 0.0F);
			Quads.vertex(buffer, pose, 0.0F, y, 0.0F, 0.0F, 0.0F, inner, light, 0.0F, -1.0F, 0.0F);
		}
	}

	/**
	 * Side wall of a frustum from (y0, r0) to (y1, r1). The same lump factor at each angle scales
	 * both radii, so upper and lower outlines line up.
	 */
	private static void lumpyBand(VertexConsumer buffer, PoseStack.Pose pose, int segments, float y0,
			float r0, float y1, float r1, float seed, float time, float uv, int c0, int c1, int light) {
		final double step = Math.PI * 2 / segments;
		for (int i = 0; i < segments; i++) {
			double a0 = i * step;
			double a1 = (i + 1) * step;
			float l0 = lump(a0, seed, time);
			float l1 = lump(a1, seed, time);
			float cos0 = (float) Math.cos(a0);
			float sin0 = (float) Math.sin(a0);
			float cos1 = (float) Math.cos(a1);
			float sin1 = (float) Math.sin(a1);
			// U wraps a quarter of the segment count around the ring. For example, 32 segments
			// gives 8 repeats.
			float u0 = (float) (a0 / (Math.PI * 2)) * segments * 0.25F;
			float u1 = (float) (a1 / (Math.PI * 2)) * segments * 0.25F;
			float v0 = y0 * uv;
			float v1 = y1 * uv;
			// Outward normal averaged from the two edge angles and tilted up by 0.3.
			float nx = (cos0 + cos1) * 0.5F;
			float nz = (sin0 + sin1) * 0.5F;
			Quads.vertex(buffer, pose, cos0 * r0 * l0, y0, sin0 * r0 * l0, u0, v0, c0, light, nx, 0.3F, nz);
			Quads.vertex(buffer, pose, cos1 * r0 * l1, y0, sin1 * r0 * l1, u1, v0, c0, light, nx, 0.3F, nz);
			Quads.vertex(buffer, pose, cos1 * r1 * l1, y1, sin1 * r1 * l1, u1, v1, c1, light, nx, 0.3F, nz);
			Quads.vertex(buffer, pose, cos0 * r1 * l0, y1, sin0 * r1 * l0, u0, v1, c1, light, nx, 0.3F, nz);
		}
	}

	/** Shelf cloud: four stepped tiers along the arc facing the wind heading. */
	private void shelfCloud(VertexConsumer buffer, PoseStack.Pose pose, int segments, float radius,
			double heading, float time, float light, int packed, float uv) {
		int under = Quads.shade(SHELF_UNDER, light);
		int lip = Quads.shade(SHELF_LIP, light);
		// Roughly a third of the detail segments, with at least 8.
		int arcSegments = Math.max(8, segments / 3);
		// A 115° arc centred on the wind heading.
		double span = Math.toRadians(115.0);
		for (int tier = 0; tier < 4; tier++) {
			float innerR = radius * (0.90F + 0.035F * tier);
			// Each higher tier reaches further out and sits 4 units lower.
			float outerR = radius * (1.0F + 0.04F * tier) + 10.0F;
			float yLow = -6.0F - 4.0F * tier;
			float yHigh = -1.5F - 4.0F * tier;
			for (int i = 0; i < arcSegments; i++) {
				double a0 = heading - span / 2 + span * i / arcSegments;
				double a1 = heading - span / 2 + span * (i + 1) / arcSegments;
				// Tapered to zero depth at both arc ends.
				float e0 = (float) Math.sin(Math.PI * i / arcSegments);
				float e1 = (float) Math.sin(Math.PI * (i + 1) / arcSegments);
				float w0 = 1.0F + 0.06F * Quads.wave((float) a0 * 8.0F + tier, time * 0.003F);
				float w1 = 1.0F + 0.06F * Quads.wave((float) a1 * 8.0F + tier, time * 0.003F);
				float ix0 = (float) Math.cos(a0) * innerR;
				float iz0 = (float) Math.sin(a0) * innerR;
				float ix1 = (float) Math.cos(a1) * innerR;
				float iz1 = (float) Math.sin(a1) * innerR;
				float ox0 = (float) Math.cos(a0) * (innerR + (outerR - innerR) * e0 * w0);
				float oz0 = (float) Math.sin(a0) * (innerR + (outerR - innerR) * e0 * w0);
				float ox1 = (float) Math.cos(a1) * (innerR + (outerR - innerR) * e1 * w1);
				float oz1 = (float) Math.sin(a1) * (innerR + (outerR - innerR) * e1 * w1);
				float yl0 = yLow * e0;
				float yl1 = yLow * e1;
				float yh0 = yHigh * e0;
				float yh1 = yHigh * e1;
				// Underside quad running from the inner ring at cloud-base height down and out to
				// the lip.
				Quads.vertex(buffer, pose, ix0, 0.0F, iz0, ix0 * uv, iz0 * uv, under, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, ix1, 0.0F, iz1, ix1 * uv, iz1 * uv, under, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, ox1, yl1, oz1, ox1 * uv, oz1 * uv, under, packed, 0.0F, -1.0F, 0.0F);
				Quads.vertex(buffer, pose, ox0, yl0, oz0, ox0 * uv, oz0 * uv, under, packed, 0.0F, -1.0F, 0.0F);
				float nx = (float) Math.cos((a0 + a1) * 0.5);
				float nz = (float) Math.sin((a0 + a1) * 0.5);
				// Front face from the lip back up to just inside the inner ring, 6 above the
				// tapered top height, in a slightly darker shade.
				Quads.vertex(buffer, pose, ox0, yl0, oz0, ox0 * uv, yl0 * uv, lip, packed, nx, 0.2F, nz);
				Quads.vertex(buffer, pose, ox1, yl1, oz1, ox1 * uv, yl1 * uv, lip, packed, nx, 0.2F, nz);
				Quads.vertex(buffer, pose, ix1 * 0.98F, yh1 + 6.0F, iz1 * 0.98F, ix1 * uv, (yh1 + 6.0F) * uv,
						Quads.shade(lip, 0.85F), packed, nx, 0.2F, nz);
				Quads.vertex(buffer, pose, ix0 * 0.98F, yh0 + 6.0F, iz0 * 0.98F, ix0 * uv, (yh0 + 6.0F) * uv,
						Quads.shade(lip, 0.85F), packed, nx, 0.2F, nz);
			}
		}
	}

	/** Rotating pendant wall cloud, offset 135 degrees from the wind heading. */
	private void wallCloud(VertexConsumer buffer, PoseStack.Pose pose, float radius, double heading,
			float time, float light, int packed, float uv) {
		// 0.75π, which is 135° from the wind heading.
		double angle = heading + Math.PI * 0.75;
		PoseStack.Pose at = pose.copy();
		at.translate((float) Math.cos(angle) * radius * 0.35F, 0.0F, (float) Math.sin(angle) * radius * 0.35F);
		// Pendant radius is 0.13 × storm radius, but never less than 12.
		float r = Math.max(12.0F, radius * 0.13F);
		int dark = Quads.shade(BASE, light * 0.85F);
		float spin = time * 0.01F;
		// Narrows from 1.3 r at the base to r at 10 below, then to 0.8 r at 18 below, where a disc
		// closes the bottom.
		Quads.band(buffer, at, 24, 0.0F, 0.0F, 0.0F, r * 1.3F, 0.0F, 0.0F, -10.0F, r,
				spin, spin + 0.2F, 3.0F, 0.0F, 0.5F, dark, dark, packed);
		Quads.band(buffer, at, 24, 0.0F, 0.0F, -10.0F, r, 0.0F, 0.0F, -18.0F, r * 0.8F,
				spin + 0.2F, spin + 0.5F, 3.0F, 0.5F, 1.0F, dark, dark, packed);
		Quads.disc(buffer, at, 24, -18.0F, 0.0F, r * 0.8F, spin, uv, dark, dark, packed);
	}

	/** Pouches hanging from the anvil belly, biased to the downwind edge. */
	private void mammatus(VertexConsumer buffer, PoseStack.Pose anvil, float radius, double heading,
			float tower, float seed, float light, int packed, float uv) {
		int colour = Quads.shade(MAMMA, light);
		// 18 pouches times the detail factor, truncated. A factor of 0.5 gives 9.
		int count = (int) (18.0 * FrontConfig.CLIENT.phenomenonDetail.get());
		for (int i = 0; i < count; i++) {
			// Two values in 0 to 1 derived from the seed and index, so every frame gets the same
			// pouch layout without using the random source.
			float h = (float) (Math.abs(Math.sin(seed * 12.9898 + i * 78.233)) * 43758.5453 % 1.0);
			float g = (float) (Math.abs(Math.sin(seed * 39.3468 + i * 11.135)) * 24634.6345 % 1.0);
			// Angles spread ±0.8 radians around the wind heading.
			double angle = heading + (h - 0.5) * 1.6;
			// Pouches lie between 0.95 and 1.35 × radius, and their size grows with `g` from 5 to
			// 10.
			float dist = radius * (0.95F + 0.4F * g);
			float x = (float) Math.cos(angle) * dist;
			float z = (float) Math.sin(angle) * dist;
			float size = 5.0F + 5.0F * g;
			PoseStack.Pose at = anvil.copy();
			// Hung at tower − 0.5, the height of the anvil's underside disc.
			at.translate(x, tower - 0.5F, z);
			Quads.band(buffer, at, 8, 0.0F, 0.0F, 0.0F, size, 0.0F, 0.0F, -size * 0.5F, size * 0.85F,
					0.0F, 0.0F, 1.0F, 0.0F, 0.5F, colour, colour, packed);
			Quads.band(buffer, at, 8, 0.0F, 0.0F, -size * 0.5F, size * 0.85F, 0.0F, 0.0F, -size * 0.85F, size * 0.45F,
					0.0F, 0.0F, 1.0F, 0.5F, 0.9F, colour, colour, packed);
			Quads.disc(buffer, at, 8, -size * 0.85F, 0.0F, size * 0.45F, 0.0F, uv, Quads.shade(colour, 1.1F), colour, packed);
		}
	}

	/** Glowing fan just below the cloud base around each active flash. */
	private void flashGlow(VertexConsumer buffer, PoseStack.Pose pose, RadarSnapshot.StormMark storm) {
		for (Flash f : flashes) {
			double dx = f.x() - storm.x();
			double dz = f.z() - storm.z();
			if (dx * dx + dz * dz >= storm.radius() * storm.radius()) {
				continue;
			}
			float cx = (float) dx;
			float cz = (float) dz;
			float r = storm.radius() * 0.35F;
			// Centre alpha 200 × strength, for example 120 to 200 over the 0.6 to 1.0 range,
			// fading to 0 at the edge.
			int centre = ARGB.color((int) (200.0F * f.strength()), 215, 222, 255);
			int edge = ARGB.color(0, 215, 222, 255);
			int segments = 16;
			for (int i = 0; i < segments; i++) {
				double a0 = i * Math.PI * 2 / segments;
				double a1 = (i + 1) * Math.PI * 2 / segments;
				// Each quad repeats the centre as its fourth corner, giving a triangle fan one
				// unit below the cloud base.
				buffer.addVertex(pose, cx, -1.0F, cz).setColor(centre);
				buffer.addVertex(pose, cx + (float) Math.cos(a0) * r, -1.0F, cz + (float) Math.sin(a0) * r).setColor(edge);
				buffer.addVertex(pose, cx + (float) Math.cos(a1) * r, -1.0F, cz + (float) Math.sin(a1) * r).setColor(edge);
				buffer.addVertex(pose, cx, -1.0F, cz).setColor(centre);
			}
		}
	}
}
