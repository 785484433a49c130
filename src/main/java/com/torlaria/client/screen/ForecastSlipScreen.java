/*
 * Draws a centred card for a forecast: a title, the confidence as a whole percentage, and up to
 * twelve summary rows. The rows are picked by keeping only every n-th hour of the entries. The
 * screen keeps only the forecast it was built with.
 */
package com.torlaria.client.screen;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.ForecastEntry;
import com.torlaria.item.ForecastSlipItem;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows the forecast carried on a forecast slip: its confidence and up to twelve hourly summary
 * rows.
 */
public class ForecastSlipScreen extends Screen {

    private static final int WIDTH = 250;

    private final Forecast forecast;

    public ForecastSlipScreen(Forecast forecast) {
        super(Component.translatable("item.torlaria.forecast_slip"));
        this.forecast = forecast;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The panel height follows the row count: 12 rows give 40 + 12 * 11 = 172 px, which is a
        // 32 px header plus 11 px per row.
        int rows = Math.min(12, forecast.entries().size());
        int height = 40 + rows * 11;
        int x = (width - WIDTH) / 2;
        int y = (this.height - height) / 2;
        graphics.fill(x, y, x + WIDTH, y + height, 0xFFF4F1E6);
        graphics.fill(x, y, x + WIDTH, y + 2, 0xFF9A9486);

        graphics.centeredText(font, title, width / 2, y + 6, 0xFF303030);
        graphics.centeredText(font, Component.translatable("torlaria.forecast.confidence", Math.round(forecast.confidence() * 100)),
                width / 2, y + 18, 0xFF505050);

        // With 48 entries the step is 4, so only entries whose hour is a multiple of 4 are listed.
        // Fewer than 24 entries give a step of 1, and every hour passes.
        int step = Math.max(1, forecast.entries().size() / 12);
        int line = y + 32;
        int shown = 0;
        for (ForecastEntry e : forecast.entries()) {
            if (e.hour() % step != 0) {
                continue;
            }
            graphics.text(font, ForecastSlipItem.summary(e), x + 8, line, 0xFF303030, false);
            line += 11;
            shown++;
            // Stops once the row count used to size the panel is reached.
            if (shown >= rows) {
                break;
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
