package com.torlaria.client.screen;

import com.torlaria.atmosphere.FrontType;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.atmosphere.StormType;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Paints a {@link RadarSnapshot} top-down: precipitation cells (colour by type and intensity),
 * front lines, storm markers, and a rotating scope sweep.
 *
 * The base map is cached as a list of packed rects and rebuilt only when the snapshot changes or
 * the panel moves. The sweep line is drawn fresh on top every frame.
 */
public final class RadarView {

    private static final int BG = 0xFF06120A;
    private static final int FRAME = 0xFF3A4A3A;

    /** Upper bound on fills per rebuild. */
    public static final int MAX_RECTS = 6000;

    /** Packed quads: [x0, y0, x1, y1, color] per rect. */
    private final IntArrayList rects = new IntArrayList();
    /**
     * The snapshot is compared by reference, so a snapshot must not change after it has been
     * drawn. A new snapshot object always triggers a rebuild.
     */
    private RadarSnapshot built;
    private int builtX, builtY, builtSize;

    /** @param sweepAngle sweep direction in degrees */
    public void draw(GuiGraphicsExtractor graphics, RadarSnapshot s, int x, int y, int size, float sweepAngle) {
        if (s != built || x != builtX || y != builtY || size != builtSize) {
            rebuild(s, x, y, size);
        }
        graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, FRAME);
        graphics.fill(x, y, x + size, y + size, BG);
        int[] data = rects.elements();
        // The loop is bounded by rects.size(), not by the backing array, which can be longer. The
        // i + 4 test keeps a whole quad in range.
        for (int i = 0; i + 4 < rects.size(); i += 5) {
            graphics.fill(data[i], data[i + 1], data[i + 2], data[i + 3], data[i + 4]);
        }

        // The sweep: a dotted radial line from the centre.
        int cx = x + size / 2;
        int cy = y + size / 2;
        double a = Math.toRadians(sweepAngle);
        for (int r = 0; r < size / 2; r += 2) {
            // Angle 0 points up and the angle grows clockwise, because screen y runs downward. 90
            // degrees points right.
            int px = cx + (int) Math.round(Math.sin(a) * r);
            int py = cy - (int) Math.round(Math.cos(a) * r);
            graphics.fill(px, py, px + 1, py + 1, 0x8060FF60);
        }
        graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFFFFF);
    }

    private void rebuild(RadarSnapshot s, int x, int y, int size) {
        built = s;
        builtX = x;
        builtY = y;
        builtSize = size;
        rects.clear();

        int samples = s.size();
        // Cell width is fractional. Both edges of a cell come from the same rounding, so
        // neighbouring cells meet without gaps. For example, 180 px over 64 samples is 2.8125 px,
        // so cell 1 spans 3 to 6.
        float px = (float) size / samples;
        for (int iz = 0; iz < samples; iz++) {
            for (int ix = 0; ix < samples; ix++) {
                int index = iz * samples + ix;
                int color = colorFor(s, index);
                if (color == 0) {
                    continue;
                }
                add(x + Math.round(ix * px), y + Math.round(iz * px),
                        x + Math.round((ix + 1) * px), y + Math.round((iz + 1) * px), color);
            }
        }

        // Fronts and storms are drawn in world coordinates scaled onto the panel; dots outside the
        // frame are skipped.
        double originX = (double) (s.centerCx() - s.radius()) * s.cellSize();
        double originZ = (double) (s.centerCz() - s.radius()) * s.cellSize();
        double span = (double) (samples * s.step()) * s.cellSize();
        double scale = size / span;
        for (RadarSnapshot.FrontLine f : s.fronts()) {
            int color = FrontType.byId(f.type()).mapColor();
            // Sample along the segment in 2 px dots.
            double steps = Math.max(1, Math.hypot(f.x1() - f.x0(), f.z1() - f.z0()) * scale);
            for (int i = 0; i <= steps; i++) {
                double t = i / steps;
                int mx = x + (int) Math.round((f.x0() + (f.x1() - f.x0()) * t - originX) * scale);
                int mz = y + (int) Math.round((f.z0() + (f.z1() - f.z0()) * t - originZ) * scale);
                // The bound stops 1 px short so that a 2 px dot stays inside the frame.
                if (mx >= x && mz >= y && mx < x + size - 1 && mz < y + size - 1) {
                    add(mx, mz, mx + 2, mz + 2, color);
                }
            }
        }

        for (RadarSnapshot.StormMark m : s.storms()) {
            int color = StormType.byId(m.type()).mapColor();
            int mx = x + (int) Math.round((m.x() - originX) * scale);
            int my = y + (int) Math.round((m.z() - originZ) * scale);
            // A ring of 32 one-pixel dots. The radius is at least 2 px so that small storms stay
            // visible.
            int r = Math.max(2, (int) Math.round(m.radius() * scale));
            for (int k = 0; k < 32; k++) {
                double ang = k / 32.0 * Math.PI * 2;
                int ox = mx + (int) Math.round(Math.cos(ang) * r);
                int oy = my + (int) Math.round(Math.sin(ang) * r);
                if (ox >= x && oy >= y && ox < x + size && oy < y + size) {
                    add(ox, oy, ox + 1, oy + 1, color);
                }
            }
            if (mx >= x && my >= y && mx < x + size - 2 && my < y + size - 2) {
                add(mx - 1, my - 1, mx + 2, my + 2, color);
            }
        }
    }

    private void add(int x0, int y0, int x1, int y1, int color) {
        // Adds past MAX_RECTS are dropped silently. Cells go in first, then fronts, then storms,
        // so storm markers are the first to be lost.
        if (rects.size() / 5 < MAX_RECTS) {
            rects.add(x0);
            rects.add(y0);
            rects.add(x1);
            rects.add(y1);
            rects.add(color);
        }
    }

    /**
     * Returns packed ARGB for one sample. A cloud value of 255 returns 0, and rebuild skips
     * samples whose colour is 0.
     */
    public static int colorFor(RadarSnapshot s, int index) {
        int cloud = s.cloudAt(index);
        if (cloud == 255) {
            return 0;
        }
        PrecipType type = s.precipAt(index);
        float intensity = s.intensityAt(index);
        // This is a switch expression over an enum with no default. A new PrecipType constant
        // fails to compile until it gets a case here.
        return switch (type) {
            case NONE -> {
                // No precipitation: dim green-grey, brightening with cloud cover.
                int g = 20 + cloud * 60 / 100;
                yield 0xFF000000 | (g / 2) << 16 | (g) << 8 | (g / 2);
            }
            case RAIN -> {
                if (intensity < 0.4f) {
                    yield 0xFF2FC02F; // light rain
                } else if (intensity < 0.7f) {
                    yield 0xFFE0E020; // moderate
                } else {
                    yield 0xFFE03020; // heavy
                }
            }
            case SNOW -> intensity < 0.5f ? 0xFFB0D0FF : 0xFFFFFFFF;
            case FREEZING_RAIN -> 0xFFFF80C0;
            case HAIL -> 0xFFD040FF;
            case DRIZZLE -> 0xFF4FA84F;
        };
    }
}
