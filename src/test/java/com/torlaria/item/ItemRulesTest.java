/*
 * Checks display rules that need no running world: instrument trends and compass sectors through
 * InstrumentType directly, and the forecast slip's tooltip through a helper that renders a bare
 * slip stack's hover text into plain strings, so whole lines can be compared.
 */
package com.torlaria.item;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.ForecastEntry;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.block.InstrumentType;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import org.junit.jupiter.api.Test;

/** What instruments and forecast slips show: trend bands, compass sectors, the slip's teaser. */
class ItemRulesTest {

    @Test
    void trendsUseEachInstrumentsBandAndTheCompassWraps() {
        // A rise of 0.02 stays steady and 0.05 counts as rising, so the barometer's band edge lies
        // between them; swapping the arguments gives falling.
        assertEquals(0, InstrumentType.BAROMETER.trend(0.02f, 0f));
        assertEquals(1, InstrumentType.BAROMETER.trend(0.05f, 0f));
        assertEquals(-1, InstrumentType.BAROMETER.trend(0f, 0.05f));
        assertEquals(0, InstrumentType.HYGROMETER.trend(0.05f, 0f), "the hygrometer's band is wider");
        // Paired with heading by index: 22 is still north and 23 is north-east, so the north
        // sector ends between them; -45 and 315 both give north-west, so negative headings wrap.
        String[] want = {"n", "n", "ne", "e", "nw", "nw", "s"};
        float[] heading = {350f, 22f, 23f, 90f, -45f, 315f, 180f};
        for (int i = 0; i < want.length; i++)
            assertEquals(Component.translatable("torlaria.compass." + want[i]).getString(),
                    InstrumentType.compass(heading[i]).getString(), heading[i] + " degrees");
    }

    static List<String> tooltip(Forecast forecast) {
        ItemStack slip = new ItemStack(FrontItems.FORECAST_SLIP.get());
        // A null forecast leaves the stack without the component, which the last assertion
        // compares with Forecast.EMPTY.
        if (forecast != null) slip.set(FrontDataComponents.FORECAST.get(), forecast);
        List<String> lines = new ArrayList<>();
        slip.getItem().appendHoverText(slip, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, c -> lines.add(c.getString()),
                TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void aSlipTeasesTheFirstFourSixHourMarks() {
        Host.load();
        List<ForecastEntry> entries = new ArrayList<>();
        // Entries for hours 1 to 36; indices 5, 11, 17 and 23 are hours 6, 12, 18 and 24, which
        // the four summary lines must match in order after a first line carrying 0.734 as 73.
        for (int h = 1; h <= 36; h++) entries.add(new ForecastEntry(h, h, 1000 + h, 10, 20, PrecipType.NONE, 0.1f, 0.2f, 3f));
        List<String> lines = tooltip(new Forecast(entries, 0.734f, 0L));
        assertEquals(6, lines.size(), lines.toString());
        assertTrue(lines.get(0).contains("73"), lines.get(0));
        for (int i = 0; i < 4; i++)
            assertEquals(ForecastSlipItem.summary(entries.get(6 * i + 5)).getString(), lines.get(i + 1));
        assertEquals(1, tooltip(new Forecast(List.of(), 0.5f, 0L)).size(), "an empty forecast is a blank slip");
        assertEquals(tooltip(null), tooltip(Forecast.EMPTY));
    }
}
