package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.client.render.Quads;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

/**
 * Large-scale cloud layers: three layers of puff boxes on a grid, drifting
 * with the wind. Nothing is drawn unless {@link ClientWeatherState} is active.
 *
 * <p>The grid centres on a drifting "weather origin", so it slides over the
 * world like the clouds do instead of appearing glued to the player. It only
 * rebuilds when the cloud cover changes past the configured threshold, the
 * altitudes change, or the player moves a few grid cells, keeping the
 * per-frame cost to one geometry submission.
 */
public final class CloudLayerRenderer {

    public static final CloudLayerRenderer INSTANCE = new CloudLayerRenderer();

    private static final Identifier TEXTURE = Front.id("textures/environment/cloud_puff.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    /**
     * Size of one grid cell in blocks; puffs are placed at cell centres, so neighbouring puffs are
     * about 32 blocks apart.
     */
    private static final int GRID = 32;
    /**
     * The field spans 25 by 25 cells per layer, 625 cells, so three layers can reach 1875 puffs
     * before the quad budget cuts in.
     */
    private static final int GRID_RADIUS = 12;
    private static final int FLOATS_PER_PUFF = 7; // x, y, z, hx, hy, hz, layerColor-index

    private final FloatArrayList puffs = new FloatArrayList();
    /**
     * Far outside the 0 to 100 cover range, so the first call sees a cover change above any
     * threshold under 1000 and builds.
     */
    private float builtCover = -1000f;
    private int builtAnchorX = Integer.MIN_VALUE;
    private int builtAnchorZ = Integer.MIN_VALUE;
    private int builtAltitudes;
    private int rebuilds;
    private int shadedColor = 0xFFFFFFFF;

    private double driftX;
    private double driftZ;
    private long lastDriftTick = Long.MIN_VALUE;

    private CloudLayerRenderer() {}

    /** How many times the puff field was rebuilt. */
    public int rebuilds() {return rebuilds;}

    /** Sets the base colour the cloud layers are tinted with. */
    public void setShadedColor(int color) {shadedColor = color;}

    /** The base colour last set through {@link #setShadedColor(int)}. */
    public int shadedColor() {return shadedColor;}

    /** Drifts the weather origin with the wind, at most once per game tick. */
    public void tick(Minecraft mc) {
        if (mc.level == null) return;
        long tick = mc.level.getGameTime();
        // tick may be called more than once in the same game tick; the wind must be applied only
        // once per tick.
        if (lastDriftTick == tick) return; // already drifted this tick
        lastDriftTick = tick;
        // A wind component of 5 moves the origin 0.1 blocks per tick, 2 blocks per second at 20
        // ticks per second.
        driftX += ClientWeatherState.current().windX() * 0.02;
        driftZ += ClientWeatherState.current().windZ() * 0.02;
        // Keep the offset bounded.
        driftX %= 2048;
        // The remainder keeps the sign, so each offset stays inside (-2048, 2048), which is 64
        // grid cells.
        driftZ %= 2048;
    }

    private void rebuildIfNeeded(Vec3 cam) {
        float cover = ClientWeatherState.current().cloudCover();
        // Cell coordinates are measured from the drifting origin. floor rounds down for negatives,
        // so -10 maps to cell -1, not 0.
        int anchorX = (int) Math.floor((cam.x - driftX) / GRID);
        int anchorZ = (int) Math.floor((cam.z - driftZ) / GRID);
        FrontConfig.Client c = FrontConfig.CLIENT;
        // One number stands in for all three altitudes; a rebuild happens when this number differs
        // from the one stored at the last build.
        int altitudes = c.lowCloudAltitude.get() * 31 + c.midCloudAltitude.get() * 17
                + c.highCloudAltitude.get();
        boolean coverChanged = Math.abs(cover - builtCover) > c.cloudRebuildThreshold.get();
        // A rebuild needs more than 4 cells (128 blocks) of movement, so at least 8 cells of the
        // 12-cell radius are still built ahead of the camera.
        boolean moved = Math.abs(anchorX - builtAnchorX) > 4 || Math.abs(anchorZ - builtAnchorZ) > 4;
        if (!coverChanged && !moved && altitudes == builtAltitudes) return;

        // The state is stored before the puffs are generated, so a build cut short by the budget
        // still counts as built.
        builtCover = cover;
        builtAnchorX = anchorX;
        builtAnchorZ = anchorZ;
        builtAltitudes = altitudes;
        rebuilds++;
        puffs.clear();

        int budget = c.cloudQuadBudget.get();
        int[] altitude = {c.lowCloudAltitude.get(), c.midCloudAltitude.get(), c.highCloudAltitude.get()};
        // Higher layers are sparser. At cover 80 the fractions are 0.8, 0.6 and 0.4.
        float[] coverage = {cover / 100f, cover / 100f * 0.75f, cover / 100f * 0.5f};
        for (int layer = 0; layer < 3; layer++) {
            for (int gx = anchorX - GRID_RADIUS; gx <= anchorX + GRID_RADIUS; gx++) {
                for (int gz = anchorZ - GRID_RADIUS; gz <= anchorZ + GRID_RADIUS; gz++) {
                    // Layers are filled low to high, so a small budget drops the high layer first.
                    // A budget of 0 or less gives no puffs.
                    if (puffs.size() / FLOATS_PER_PUFF >= budget) return;
                    // Cells repeat every 2048 blocks, matching the drift wrap, so wrapping keeps
                    // every puff in place.
                    long h = hash(Math.floorMod(gx, 2048 / GRID), Math.floorMod(gz, 2048 / GRID), layer);
                    // roll runs from 0 to 1. A cell keeps its puff when roll is at most the
                    // layer's coverage, so cover 100 fills every low-layer cell.
                    float roll = (h & 0xFFFF) / 65535f;
                    if (roll > coverage[layer]) continue;

                    // Jitter keeps the grid from being obviously regular.
                    float jitterX = ((h >>> 16) & 0xFF) / 255f * 12f - 6f;
                    float jitterZ = ((h >>> 24) & 0xFF) / 255f * 12f - 6f;
                    // Gives a scale of 0.6 to 1.4.
                    float scale = 0.6f + ((h >>> 32) & 0xFF) / 255f * 0.8f;

                    // Broad and thick for the low layer, flat for the middle,
                    // long and thin for the high streaks.
                    float halfX;
                    float halfZ;
                    float height;
                    switch (layer) {
                        case 0 -> {
                            halfX = 12f * scale;
                            halfZ = 10f * scale;
                            // At cover 100 and scale 1.4, the low puff is 4 + 5.6 = 9.6 blocks
                            // tall.
                            height = 4f + 4f * scale * (cover / 100f);
                        }
                        case 1 -> {
                            halfX = 16f * scale;
                            halfZ = 16f * scale;
                            height = 2f;
                        }
                        default -> {
                            halfX = 20f * scale;
                            halfZ = 5f * scale;
                            height = 0.5f;
                        }
                    }
                    // The cell centre plus a jitter of -6 to +6 blocks. The position is stored
                    // relative to the drift origin, not the world.
                    puffs.add(gx * (float) GRID + GRID / 2f + jitterX);
                    // Four hash bits move the puff 8 blocks below to 7 blocks above the configured
                    // altitude.
                    puffs.add(altitude[layer] + (((h >>> 40) & 0xF) - 8f));
                    puffs.add(gz * (float) GRID + GRID / 2f + jitterZ);
                    puffs.add(halfX);
                    puffs.add(height);
                    puffs.add(halfZ);
                    // The layer is stored as a float and cast back to an index when the colour is
                    // picked.
                    puffs.add(layer);
                }
            }
        }
    }

    /**
     * This hash depends only on cell and layer, so rebuilding over the same cells recreates the
     * same puffs. The layer + 1 term keeps layer 0 mixed in.
     */
    private static long hash(int x, int z, int layer) {
        long h = x * -7046029254386353131L ^ z * -4417276706812531889L
                ^ ((layer + 1) * 1609587929392839161L);
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        return h;
    }

    /** True if (x, z) lies inside one of the eyes, given as (x, z, radius) triples. */
    private static boolean insideEye(float[] eyes, float x, float z) {
        // A trailing incomplete triple is ignored. An empty array never matches.
        for (int e = 0; e + 2 < eyes.length; e += 3) {
            float dx = x - eyes[e];
            float dz = z - eyes[e + 1];
            // The test is strict, so a point exactly on the radius is outside.
            if (dx * dx + dz * dz < eyes[e + 2] * eyes[e + 2]) return true;
        }
        return false;
    }

    public void submit(SubmitNodeCollector collector, PoseStack poseStack, Vec3 cam) {
        // While disabled or inactive, nothing is rebuilt or drawn.
        if (!FrontConfig.CLIENT.cloudLayersEnabled.get() || !ClientWeatherState.active()) return;
        rebuildIfNeeded(cam);
        if (puffs.isEmpty()) return;

        float cover = ClientWeatherState.current().cloudCover();
        // Heavier cover darkens the low layer -- thick overcast reads grey.
        float grey = cover > 60 ? 1f - (cover - 60f) / 100f : 1f;
        int base = shadedColor;
        int[] layerColor = new int[3];
        int[] layerAlpha = {200, 150, 110};
        for (int i = 0; i < 3; i++) {
            float g = i == 0 ? grey : 1f;
            layerColor[i] = ARGB.color(layerAlpha[i],
                    (int) (ARGB.red(base) * g), (int) (ARGB.green(base) * g), (int) (ARGB.blue(base) * g));
        }

        // A puff's world position is its stored position plus the drift. Subtracting the camera
        // gives camera-relative coordinates.
        double localX = driftX - cam.x;
        double localZ = driftZ - cam.z;
        // This is the list's backing array and may be longer than size, so count bounds the loop.
        float[] data = puffs.elements();
        int count = puffs.size();
        // The grid was built in drifted world space; shift it to the camera.
        poseStack.pushPose();
        poseStack.translate((float) localX, (float) -cam.y, (float) localZ);
        float[] eyes = ClientWeatherState.eyes();
        // Float copies for the lambda. The eye test needs world coordinates, so the drift is added
        // back.
        float driftX = (float) this.driftX;
        float driftZ = (float) this.driftZ;
        collector.submitCustomGeometry(poseStack, TYPE, (pose, builder) -> {
            for (int i = 0; i + FLOATS_PER_PUFF <= count; i += FLOATS_PER_PUFF) {
                float x = data[i];
                float y = data[i + 1];
                float z = data[i + 2];
                // An eye over this patch of sky means no cloud.
                if (insideEye(eyes, x + driftX, z + driftZ)) continue;
                float hx = data[i + 3];
                float h = data[i + 4];
                float hz = data[i + 5];
                int color = layerColor[(int) data[i + 6]];
                // The packed full-bright light value is used for every puff.
                Quads.box(builder, pose, x - hx, y, z - hz, x + hx, y + h, z + hz, color, 15728880);
            }
        });
        poseStack.popPose();
    }
}
