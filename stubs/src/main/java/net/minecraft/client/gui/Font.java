// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

/** A fixed-pitch font: every character is 6 units wide and a line is 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }

    public int width(FormattedCharSequence text) { return width(text.text()); }

    public enum DisplayMode { POLYGON_OFFSET }
}
