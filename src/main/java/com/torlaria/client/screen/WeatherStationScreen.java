/*
 * Renders a station panel in two bands split by a divider: current readings from the menu's
 * station data on top, and a thinned hourly forecast table below. All values are read from the
 * menu on each frame. The only input is a print button, which sends the menu's block position to
 * the server in a print payload.
 */
package com.torlaria.client.screen;

import com.torlaria.atmosphere.AirMass;
import com.torlaria.atmosphere.ForecastEntry;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.Season;
import com.torlaria.block.InstrumentType;
import com.torlaria.menu.WeatherStationMenu;
import com.torlaria.network.PrintForecastPayload;
import com.torlaria.network.StationData;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Shows a weather station's current readings and forecast, with a button that asks the server to
 * print the forecast.
 */
public class WeatherStationScreen extends AbstractContainerScreen<WeatherStationMenu> {

    private static final int PANEL = 0xF01A2230;
    private static final int BORDER = 0xFF8FA3B8;
    private static final int TEXT = 0xFFE6EDF3;
    private static final int DIM = 0xFF9AA8B6;
    private static final int ACCENT = 0xFF7FD1FF;

    public WeatherStationScreen(WeatherStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 280, 214);
    }

    @Override
    protected void init() {
        super.init();
        // The bounds use leftPos and topPos, which super.init computes, so that call must come
        // first. The button sits inside the panel's top-right corner.
        addRenderableWidget(Button.builder(Component.translatable("torlaria.screen.print_forecast"),
                        button -> ClientPacketDistributor.sendToServer(new PrintForecastPayload(menu.pos())))
                .bounds(leftPos + imageWidth - 96, topPos + 6, 88, 16)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        graphics.fill(x - 1, y - 1, x + imageWidth + 1, y + imageHeight + 1, BORDER);
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        // Draws a one-pixel divider at panel y 88, just above the forecast section at y 94.
        graphics.fill(x + 6, y + 88, x + imageWidth - 6, y + 89, BORDER);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        StationData d = menu.data();
        graphics.text(font, title, 8, 10, ACCENT, false);

        int y = 28;
        graphics.text(font, Component.translatable("torlaria.screen.current_conditions"), 8, y, TEXT, false);
        y += 12;
        // The trend compares the current pressure with the previous reading and picks the arrow
        // appended after the value.
        int trend = InstrumentType.BAROMETER.trend(d.pressure(), d.prevPressure());
        graphics.text(font, Component.translatable("torlaria.readout.barometer",
                        InstrumentType.BAROMETER.formatValue(d.pressure())).append(" ")
                .append(InstrumentType.arrow(trend)), 8, y, DIM, false);
        graphics.text(font, Component.translatable("torlaria.readout.thermometer",
                InstrumentType.THERMOMETER.formatValue(d.temperature())), 140, y, DIM, false);
        y += 11;
        graphics.text(font, Component.translatable("torlaria.readout.hygrometer",
                InstrumentType.HYGROMETER.formatValue(d.humidity())), 8, y, DIM, false);
        graphics.text(font, Component.translatable("torlaria.readout.wind_vane",
                        InstrumentType.WIND_VANE.formatValue(d.windSpeed())).append(" ")
                .append(InstrumentType.compass(d.windHeading())), 140, y, DIM, false);
        y += 11;
        graphics.text(font, Component.translatable("torlaria.screen.cloud_cover",
                Math.round(d.cloudCover())), 8, y, DIM, false);
        graphics.text(font, Component.translatable(PrecipType.byId(d.precip()).translationKey()), 140, y, DIM, false);
        y += 11;
        // floorMod maps any air mass id, negative ones too, into 0..3: -1 becomes 3 and 6 becomes
        // 2.
        graphics.text(font, Component.translatable(Season.byId(d.season()).translationKey()).append(" / ")
                        .append(Component.translatable(AirMass.values()[Math.floorMod(d.airMass(), 4)].translationKey())),
                8, y, DIM, false);
        List<Integer> instruments = d.instruments();
        Component list = Component.translatable("torlaria.screen.instruments", instruments.size(),
                InstrumentType.values().length);
        // Uses the accent colour only when the station has as many instruments as there are
        // instrument types.
        graphics.text(font, list, 140, y,
                instruments.size() == InstrumentType.values().length ? ACCENT : DIM, false);

        y = 94;
        // Confidence is shown as a whole percentage, so 0.734 rounds to 73.
        int confidence = Math.round(d.forecast().confidence() * 100f);
        graphics.text(font, Component.translatable("torlaria.screen.forecast", confidence), 8, y, TEXT, false);
        // Marks beside the heading that a forecast is being computed; the current forecast data is
        // still drawn below.
        if (d.computing()) {
            graphics.text(font, Component.translatable("torlaria.screen.computing"), 180, y, DIM, false);
        }
        y += 12;
        // An empty forecast ends the labels early with a placeholder, skipping the header and
        // rows.
        if (d.forecast().isEmpty()) {
            graphics.text(font, Component.translatable("torlaria.screen.no_forecast"), 8, y, DIM, false);
            return;
        }
        graphics.text(font, Component.translatable("torlaria.screen.forecast_header"), 8, y, ACCENT, false);
        y += 11;
        int shown = 0;
        for (ForecastEntry e : d.forecast().entries()) {
            // Thins the list to about eight rows: 24 entries give step 3, so only hours 0, 3, ...,
            // 21 pass. Fewer than 16 entries give step 1, and every hour passes.
            int step = Math.max(1, d.forecast().entries().size() / 8);
            if (e.hour() % step != 0) {
                continue;
            }
            // Locale.ROOT keeps a dot as the decimal separator. Hour 6, 12.34 C, pressure 1013.2,
            // humidity 65 and wind 3.2 give "+ 6h   12.3C  1013.2   65%   3.2".
            String row = String.format(Locale.ROOT, "+%2dh  %5.1fC  %6.1f  %3.0f%%  %4.1f",
                    e.hour(), e.temperature(), e.pressure(),
                    e.humidity(), e.windSpeed());
            graphics.text(font, row, 8, y, DIM, false);
            graphics.text(font, Component.translatable(e.precip().translationKey()), 176, y, TEXT, false);
            // Precipitation chance and storm risk are fractions, shown as rounded percentages in
            // narrow columns at x 238 and 258.
            graphics.text(font, Math.round(e.precipChance() * 100f) + "%", 238, y, DIM, false);
            // A storm risk above 50 % is drawn in red.
            graphics.text(font, Math.round(e.stormRisk() * 100f) + "%", 258, y, e.stormRisk() > 0.5f ? 0xFFFF7060 : DIM, false);
            y += 11;
            shown++;
            // Caps the table at eight rows, which end at panel y 205, inside the 214 px height.
            if (shown >= 8) {
                break;
            }
        }
    }
}
