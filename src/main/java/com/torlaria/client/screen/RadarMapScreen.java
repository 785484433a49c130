/*
 * Shows a fixed radar snapshot in a 160 px square centred on screen, with its title above and its
 * centre position below. The snapshot and position stay the same between frames, so the view's
 * cached rects are reused until the screen is resized.
 */
package com.torlaria.client.screen;

import com.torlaria.atmosphere.RadarSnapshot;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shows a radar map's snapshot with the same {@link RadarView} as the console. */
public class RadarMapScreen extends Screen {

    private static final int SIZE = 160;

    private final RadarSnapshot snapshot;
    private final RadarView view = new RadarView();

    public RadarMapScreen(RadarSnapshot snapshot) {
        super(Component.translatable("item.torlaria.radar_map"));
        this.snapshot = snapshot;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int x = (width - SIZE) / 2;
        int y = (height - SIZE) / 2;
        graphics.fill(x - 6, y - 20, x + SIZE + 6, y + SIZE + 20, 0xF0101812);
        // A sweep angle of 0 keeps the sweep line still, pointing straight up.
        view.draw(graphics, snapshot, x, y, SIZE, 0f);
        graphics.centeredText(font, title, width / 2, y - 14, 0xFF9FFF9F);
        // The centre shown is the centre cell index times the cell size: cell 5 with size 64 reads
        // 320.
        graphics.centeredText(font, Component.translatable("torlaria.radar.map_centre",
                snapshot.centerCx() * snapshot.cellSize(), snapshot.centerCz() * snapshot.cellSize()),
                width / 2, y + SIZE + 6, 0xFFB0C0B0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
