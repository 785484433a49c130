/*
 * Draws the radar console: a bordered panel holding the shared radar view, fed from the menu's
 * snapshot. A legend column and the range and front/storm counts sit to the right of the map.
 * Without a connected dish, the map square is left blank and a notice replaces the legend.
 */
package com.torlaria.client.screen;

import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.menu.RadarConsoleMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class RadarConsoleScreen extends AbstractContainerScreen<RadarConsoleMenu> {

    private static final int MAP_SIZE = 180;

    private final RadarView view = new RadarView();

    public RadarConsoleScreen(RadarConsoleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 280, 206);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        graphics.fill(x - 1, y - 1, x + imageWidth + 1, y + imageHeight + 1, 0xFF6F8F6F);
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF0101812);

        RadarSnapshot snapshot = menu.snapshot();
        if (menu.dishConnected()) {
            // The sweep turns 9 degrees per tick, so one revolution takes 40 ticks. At tick
            // remainder 10 with partial tick 0.5 it points at 94.5 degrees. It stays at 0 when no
            // client level is loaded.
            float sweep = minecraft != null && minecraft.level != null
                    ? (minecraft.level.getGameTime() % 40L + partialTick) * 9f % 360f : 0f;
            view.draw(graphics, snapshot, x + 8, y + 18, MAP_SIZE, sweep);
        } else {
            // Fills a blank square in the radar view's background colour, so the layout matches
            // the connected case.
            graphics.fill(x + 8, y + 18, x + 8 + MAP_SIZE, y + 18 + MAP_SIZE, 0xFF06120A);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, 0xFF9FFF9F, false);

        if (!menu.dishConnected()) {
            // The point 98,108 is the middle of the 180 px map square, which starts at 8,18.
            graphics.centeredText(font, Component.translatable("torlaria.radar.no_dish"), 98, 108, 0xFFFF8060);
            return;
        }

        RadarSnapshot s = menu.snapshot();
        // The legend column starts 8 px to the right of the map square, at x 196.
        int lx = 8 + MAP_SIZE + 8;
        int ly = 20;
        // The range is the snapshot radius in cells times the cell size.
        graphics.text(font, Component.translatable("torlaria.radar.range",
                s.radius() * s.cellSize()), lx, ly, 0xFFB0FFB0, false);
        ly += 14;

        // These swatches use the colours that RadarView.colorFor paints precipitation cells with.
        // Its pale light-snow colour has no entry here.
        ly = legend(graphics, lx, ly, 0xFF4FA84F, "torlaria.precip.drizzle");
        ly = legend(graphics, lx, ly, 0xFF2FC02F, "torlaria.radar.light_rain");
        ly = legend(graphics, lx, ly, 0xFFE0E020, "torlaria.radar.moderate_rain");
        ly = legend(graphics, lx, ly, 0xFFE03020, "torlaria.radar.heavy_rain");
        ly = legend(graphics, lx, ly, 0xFFFFFFFF, "torlaria.precip.snow");
        ly = legend(graphics, lx, ly, 0xFFFF80C0, "torlaria.precip.freezing_rain");
        ly = legend(graphics, lx, ly, 0xFFD040FF, "torlaria.precip.hail");
        // 6 px gaps separate the precipitation group, the front types and the counts line.
        ly += 6;
        ly = legend(graphics, lx, ly, 0xFF3060E0, "torlaria.front_type.cold");
        ly = legend(graphics, lx, ly, 0xFFE04030, "torlaria.front_type.warm");
        ly = legend(graphics, lx, ly, 0xFFA040C0, "torlaria.front_type.occluded");
        ly = legend(graphics, lx, ly, 0xFF40A040, "torlaria.front_type.stationary");
        ly += 6;
        graphics.text(font, Component.translatable("torlaria.radar.fronts_storms",
                s.fronts().size(), s.storms().size()), lx, ly, 0xFFB0FFB0, false);
    }

    /**
     * Draws a 7 px square swatch with its label beside it and returns the y of the next row, 10 px
     * lower.
     */
    private int legend(GuiGraphicsExtractor graphics, int x, int y, int color, String key) {
        graphics.fill(x, y + 1, x + 7, y + 8, color);
        graphics.text(font, Component.translatable(key), x + 10, y, 0xFFD0E0D0, false);
        return y + 10;
    }
}
