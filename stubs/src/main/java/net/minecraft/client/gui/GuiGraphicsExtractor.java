// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Collects one frame of GUI: the text drawn, in order, and the number of filled rectangles. Draws nothing. */
public class GuiGraphicsExtractor {
    private final int width, height;
    public final List<String> texts = new ArrayList<>();
    public int fills;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if (x1 != x0 && y1 != y0 && (color >>> 24) != 0) fills++;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color, true);
    }
}
