/*
 * Stands in for vanilla precipitation while a weather front is active, through three hooks that
 * all read ClientWeatherState. renderSnowAndRain draws one wind-slanted, camera-facing quad per
 * chosen block column each frame. tickRain reports whether vanilla rain ticking should be
 * replaced. tickParticles spawns surface particles around the camera and plays a throttled patter
 * sound. The only state that lasts between calls is soundCooldown; the render pass keeps nothing
 * between frames.
 */
package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.client.render.Quads;
import com.torlaria.registry.FrontParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;

/**
 * A camera-relative, texture-mapped precipitation renderer for cell-driven storms.
 *
 * <p>Replaces vanilla rain and snow while a front owns the sky. Like vanilla it draws one column
 * per block around the camera, but with its own textures, per-type tint and fall speed, a
 * distance fade, and columns slanted by the wind. It also spawns precipitation particles and
 * plays its own rain sound.
 */
public final class CellWeatherRenderer implements CustomWeatherEffectRenderer {
    /**
     * A single shared instance; because soundCooldown lives on it, every caller shares one sound
     * throttle.
     */
    public static final CellWeatherRenderer INSTANCE = new CellWeatherRenderer();

    /**
     * Drizzle, freezing rain and every other liquid type share this rain texture and differ only
     * in tint, density and fall speed.
     */
    private static final RenderType RAIN = RenderTypes.entityTranslucent(Front.id("textures/environment/cell_rain.png"));
    private static final RenderType SNOW = RenderTypes.entityTranslucent(Front.id("textures/environment/cell_snow.png"));
    private static final RenderType HAIL = RenderTypes.entityTranslucent(Front.id("textures/environment/cell_hail.png"));

    /**
     * Starts at zero, so the first qualifying splash plays sound at once, since decrementing zero
     * gives -1. It only counts down on ticks that spawned a splash, because the && short-circuits.
     */
    private int soundCooldown;

    private CellWeatherRenderer() {
    }

    @Override
    public boolean renderSnowAndRain(LevelRenderState state, WeatherRenderState weather, MultiBufferSource bufferSource, Vec3 camPos) {
        // Only take over while a front owns the sky.
        if (!ClientWeatherState.active() || !ClientWeatherState.current().override()) {
            // Returning false leaves vanilla to draw its own rain and snow.
            return false;
        }
        PrecipType type = ClientWeatherState.precip();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (!type.isFalling() || level == null || ClientWeatherState.inEye()) {
            // Nothing falling, or inside the eye: draw nothing but still suppress vanilla weather.
            return true;
        }

        float intensity = ClientWeatherState.current().precipIntensity();
        int radius = mc.options.weatherRadius().get();

        RenderType renderType;
        int tint;
        float downfall;
        // Tint alpha grows with intensity. For example, default rain at intensity 0.3 gets alpha
        // (int)(150 × 0.7) = 105, while hail keeps a fixed 230. downfall later sets how fast the
        // texture scrolls.
        switch (type) {
            case SNOW -> {
                renderType = SNOW;
                tint = ARGB.color((int) (220 * Math.min(1.0F, 0.4F + intensity)), 255, 255, 255);
                downfall = 0.12F;
            }
            case HAIL -> {
                renderType = HAIL;
                tint = ARGB.color(230, 240, 248, 255);
                downfall = 2.2F;
            }
            case DRIZZLE -> {
                renderType = RAIN;
                tint = ARGB.color((int) (90 * Math.min(1.0F, 0.4F + intensity)), 205, 215, 230);
                downfall = 0.6F;
            }
            case FREEZING_RAIN -> {
                renderType = RAIN;
                tint = ARGB.color((int) (180 * Math.min(1.0F, 0.5F + intensity)), 200, 230, 255);
                downfall = 1.4F;
            }
            default -> {
                renderType = RAIN;
                tint = ARGB.color((int) (150 * Math.min(1.0F, 0.4F + intensity)), 210, 220, 235);
                downfall = 1.4F;
            }
        }

        // Gives sideways offset per block of column height; windX 4 becomes 0.2, so a 20-block
        // column leans 4 blocks downwind.
        float windX = ClientWeatherState.current().windX() * 0.05F;
        float windZ = ClientWeatherState.current().windZ() * 0.05F;
        // The modulo keeps the float small enough to hold the partial-tick fraction. Large game
        // times would otherwise lose sub-tick precision and make the scroll stutter.
        float timeTicks = level.getGameTime() % 100000L + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

        int camX = Mth.floor(camPos.x), camY = Mth.floor(camPos.y), camZ = Mth.floor(camPos.z);
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        // The identity pose is enough because every vertex below is already expressed relative to
        // the camera.
        PoseStack poseStack = new PoseStack();
        PoseStack.Pose pose = poseStack.last();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Per-column hash test, with the share of filled columns weighted by storm intensity.
        float density = type == PrecipType.DRIZZLE ? 0.4F : Math.min(0.85F, 0.3F + intensity * 0.6F);
        for (int z = camZ - radius; z <= camZ + radius; ++z) {
            for (int x = camX - radius; x <= camX + radius; ++x) {
                // ^ binds looser than +, so this is (x-terms) XOR (z-terms), wrapping on overflow.
                // It is deterministic per column, so the same columns stay filled from frame to
                // frame.
                int h = x * 3121 + x * x * 45238971 ^ z * 418711 + z * z * 13761;
                // Bits 0–7 decide whether the column is filled. At intensity 0.5, density is
                // min(0.85, 0.6) = 0.6, so about 60% of columns pass.
                if (!((h & 255) / 255.0F <= density)) continue;
                // Precipitation never extends below the topmost motion-blocking surface of the
                // column.
                int tHeight = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                int yMin = Math.max(camY - radius, tHeight);
                int yMax = Math.max(camY + radius, tHeight);
                // When the ground is at or above camY + radius, yMax equals yMin and the column is
                // skipped.
                if (yMax <= yMin) continue;

                float ox = (float) (x + 0.5 - camPos.x);
                float oz = (float) (z + 0.5 - camPos.z);
                float dist = Mth.sqrt(ox * ox + oz * oz);
                // Clamping avoids dividing by zero when the camera stands exactly on a column
                // centre.
                if (dist < 0.01F) dist = 0.01F;
                // Half-width of the column, turned to face the camera.
                float span = 0.5F;
                // (-oz, ox)/dist is the horizontal perpendicular to the line of sight, so the quad
                // is one block wide and faces the camera.
                float ex = (-oz / dist) * span;
                float ez = (ox / dist) * span;
                float y1 = (float) (yMin - camPos.y);
                float y2 = (float) (yMax - camPos.y);
                // Slant by the wind so precip visibly streams downwind.
                float slantX = windX * (yMax - yMin);
                float slantZ = windZ * (yMax - yMin);

                // Bits 8–15 give a per-column phase, so neighbouring columns do not scroll in
                // lockstep.
                float s = ((h >>> 8) & 255) / 255.0F;
                // Scrolling "fall" coordinate — the downfall speed lives here, distance-independent.
                float scroll = -(timeTicks * downfall / 8.0F + s * 4.0F);
                // Only snow sways sideways, by up to 0.3 of the texture width.
                float uOff = type == PrecipType.SNOW ? (float) Math.sin(timeTicks * 0.01F + s * 6.0F) * 0.3F : 0.0F;
                // Fades toward the edge of the radius. For example, with radius 10, a column 5.5
                // blocks away gets 1 − 5.5/11 = 0.5, and distant columns never drop below 0.25.
                float alphaFade = Mth.clamp(1.0F - dist / (radius + 1.0F), 0.25F, 1.0F);
                int a = (int) (ARGB.alpha(tint) * alphaFade);
                int color = ARGB.color(a, ARGB.red(tint), ARGB.green(tint), ARGB.blue(tint));
                // Light is sampled at camera height, or at the surface if the surface is higher,
                // so columns below the camera take the camera's light level.
                int light = LevelRenderer.getLightCoords(level, cursor.set(x, Math.max(camY, tHeight), z));

                // V advances a quarter of the texture per world block, anchored to world height.
                float v1 = scroll + yMax * 0.25F;
                // v1 exceeds v2 because yMax > yMin. Tying V to world height keeps the streaks
                // fixed in the world when the camera moves vertically.
                float v2 = scroll + yMin * 0.25F;
                float u1 = uOff, u2 = uOff + 1.0F;
                // c1 and c2 form the bottom edge at y1; c3 and c4 form the top edge at y2, shifted
                // by the wind slant.
                float[] c1 = {ox - ex, y1, oz - ez};
                float[] c2 = {ox + ex, y1, oz + ez};
                float[] c3 = {ox + ex + slantX, y2, oz + ez + slantZ};
                float[] c4 = {ox - ex + slantX, y2, oz - ez + slantZ};
                Quads.quad(buffer, pose, c1, c2, c3, c4, u1, v1, u2, v2, color, light, 0.0F, 1.0F, 0.0F);
            }
        }
        // Flushes this render type immediately when the source supports batching, so the quads are
        // drawn in this pass.
        if (bufferSource instanceof MultiBufferSource.BufferSource source) {
            source.endBatch(renderType);
        }
        return true;
    }

    @Override
    public boolean tickRain(ClientLevel level, int rainSoundTime, Camera camera) {
        // True exactly when renderSnowAndRain takes over, so both hooks switch over together.
        return ClientWeatherState.active() && ClientWeatherState.current().override();
    }

    @Override
    public void tickParticles(Minecraft mc) {
        ClientLevel level = mc.level;
        // Particles depend only on an active front and falling precipitation, not on override().
        if (level == null || mc.player == null || !ClientWeatherState.active()) return;
        PrecipType type = ClientWeatherState.precip();
        if (!type.isFalling()) return;

        float intensity = ClientWeatherState.current().precipIntensity();
        RandomSource random = level.getRandom();
        Vec3 cam = mc.gameRenderer.getMainCamera().position();

        // Skip our own splashes for liquid precipitation where the biome at the camera rains anyway.
        boolean vanillaSplashes = type.isLiquid()
            && level.getBiome(BlockPos.containing(cam)).value().getPrecipitationAt(BlockPos.containing(cam), level.getSeaLevel())
                == Biome.Precipitation.RAIN;

        // The +1 guarantees at least one attempt. For example, rain at intensity 0.5 makes 13
        // attempts and snow makes 7.
        int count = (int) (intensity * (type == PrecipType.SNOW ? 12 : 24)) + 1;
        BlockPos camPos = BlockPos.containing(cam);
        BlockPos lastSplash = null;
        for (int i = 0; i < count; i++) {
            // Picks offsets of −10 to 10, so attempts fall anywhere in a 21×21 area around the
            // camera.
            int px = camPos.getX() + random.nextInt(21) - 10;
            int pz = camPos.getZ() + random.nextInt(21) - 10;
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(px, 0, pz));
            // Surfaces more than 12 blocks above or below the camera get no particle.
            if (Math.abs(top.getY() - camPos.getY()) > 12) continue;
            double x = px + random.nextDouble();
            double z = pz + random.nextDouble();
            switch (type) {
                // Flakes start 4–10 blocks above the surface and drift with a hundredth of the
                // wind.
                case SNOW -> level.addParticle(FrontParticles.SNOW_FLAKE.get(), x, top.getY() + 4.0 + random.nextDouble() * 6.0,
                    z, ClientWeatherState.current().windX() * 0.01, -0.05, ClientWeatherState.current().windZ() * 0.01);
                // Hail stones start just above the surface with an upward initial speed.
                case HAIL -> level.addParticle(FrontParticles.HAIL_STONE.get(), x, top.getY() + 0.1, z, 0.0, 0.25, 0.0);
                default -> {
                    // Streaks are the visual; splashes are the impact cue.
                    if (random.nextInt(3) == 0) {
                        // Only one attempt in three also gets a falling streak.
                        level.addParticle(FrontParticles.RAIN_STREAK.get(), x, top.getY() + 3.0 + random.nextDouble() * 4.0,
                            z, 0.0, -1.2, 0.0);
                    }
                    if (!vanillaSplashes) {
                        level.addParticle(ParticleTypes.RAIN, x, top.getY() + 0.05, z, 0.0, 0.0, 0.0);
                        // Only our own splashes set a sound position, so when vanilla splashes
                        // this patter stays silent.
                        lastSplash = top;
                    }
                }
            }
        }

        // Our own rain patter, throttled, and switched to the muffled sound at lower pitch when
        // the surface column above the camera is higher than the camera.
        if (lastSplash != null && --soundCooldown <= 0) {
            // Waits 2–4 more splash-producing ticks before the next sound.
            soundCooldown = 2 + random.nextInt(3);
            // The camera counts as sheltered when the surface of its own column is higher than it.
            boolean sheltered = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, camPos).getY() > camPos.getY();
            // For example, drizzle at intensity 0.5 plays at 0.08, and rain at intensity 1 at 0.3.
            float volume = (type == PrecipType.DRIZZLE ? 0.08F : 0.2F) * (0.5F + intensity);
            level.playLocalSound(lastSplash,
                sheltered ? SoundEvents.WEATHER_RAIN_ABOVE : SoundEvents.WEATHER_RAIN,
                SoundSource.WEATHER, volume, sheltered ? 0.5F : 1.0F, false);
        }
    }
}
