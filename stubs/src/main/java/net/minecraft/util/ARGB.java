// Stand-in for Minecraft's net.minecraft.util.ARGB.
package net.minecraft.util;

/** Packed 0xAARRGGBB colours. */
public final class ARGB {
    private ARGB() {}

    public static int alpha(int c) { return c >>> 24; }
    public static int red(int c) { return c >> 16 & 0xFF; }
    public static int green(int c) { return c >> 8 & 0xFF; }
    public static int blue(int c) { return c & 0xFF; }
    public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }
    public static int white(float alpha) { return color(Math.round(alpha * 255.0F), 255, 255, 255); }
}
