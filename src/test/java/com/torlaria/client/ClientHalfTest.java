/*
 * Checks what the client half draws and shows, using a fresh launcher per test. Tests act through
 * clicks, held-item use and typed commands. They then read the last frame's vertex buffers by
 * texture, the text drawn in the frame or on screen, the fog end, the GUI fill count and the
 * printed log. Conditions that need time are polled with waitFor in 10-tick batches.
 */
package com.torlaria.client;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.FrontConfig;
import com.torlaria.client.screen.*;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client half of the launcher: each tick renders a frame of the mod's renderers, visuals and screens. */
class ClientHalfTest {
    @TempDir Path dir;
    Host h;

    @AfterEach
    void stop() { if (h != null) h.stop(); }

    /** Vertices the last frame submitted with the given texture (path under textures/). */
    int vertices(String texture) {
        // Sums vertex counts over every buffer whose render key's texture path is
        // textures/<texture>.png, skipping keys without a texture. The namespace is not compared,
        // and a texture drawn nowhere gives 0.
        return h.client.frame.buffers().buffers().entrySet().stream()
                .filter(e -> e.getKey().texture() != null && e.getKey().texture().getPath().equals("textures/" + texture + ".png"))
                .mapToInt(e -> e.getValue().vertexCount()).sum();
    }

    /** Right-clicks the top of pos holding item (empty hand when null), as the client does. */
    void click(ItemLike item, BlockPos pos) {
        h.player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        h.tick(1);
        h.client.gameMode.useItemOn(h.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // A tick after the use, as well as before it, lets the click's effects land before the
        // caller looks.
        h.tick(1);
    }

    String printed() { return String.join("\n", h.printed); }

    /** Ticks until the condition holds, for at most max ticks; true when it did. */
    boolean waitFor(java.util.function.BooleanSupplier condition, int max) {
        // The condition is checked before each 10-tick batch, so at most max ticks run (600 gives
        // 60 batches). The final check counts a condition that became true on the last batch.
        for (int t = 0; t < max && !condition.getAsBoolean(); t += 10) h.tick(10);
        return condition.getAsBoolean();
    }

    @Test
    void tornadoAndInstrumentGoThroughTheirRenderers() {
        h = Host.start(dir);
        // The block under the player's feet, two blocks east; clicking its top places the item
        // above it.
        BlockPos ground = h.player.blockPosition().below().offset(2, 0, 0);
        click(FrontItems.WIND_VANE.get(), ground);
        h.type("/front storm tornado");
        assertTrue(waitFor(() -> vertices("entity/tornado") > 100, 600), "funnel");
        assertTrue(vertices("entity/instrument_needle") > 0, "vane arrow");
        // Some text drawn in the frame carries a wind-speed unit.
        assertTrue(h.client.frame.texts.stream().anyMatch(t -> t.contains("m/s")), h.client.frame.texts.toString());
    }

    @Test
    void stormSkyCloudsRainAndFogUnderAStorm() {
        h = Host.start(dir);
        // One tick renders a first frame, giving the clear-sky fog end and a baseline with no
        // storm cloud vertices.
        h.tick(1);
        float clearFog = h.client.fog.environmentalEnd;
        assertEquals(0, vertices("environment/storm_cloud") + vertices("environment/cloud_puff"));
        h.type("/front apocalypse");
        h.tick(60);
        assertTrue(vertices("environment/storm_cloud") > 0, "storm sky");
        assertTrue(vertices("environment/cloud_puff") > 0, "cloud layers");
        assertTrue(vertices("environment/cell_hail") > 0, "precipitation columns");
        // Under the storm, the fog end must fall below half its clear value.
        assertTrue(h.client.fog.environmentalEnd < clearFog / 2, "fog pulled in");
    }

    @Test
    void stationScreenShowsItsForecastAndPrintsASlipThatOpensItsScreen() {
        h = Host.start(dir);
        BlockPos ground = h.player.blockPosition().below().offset(2, 0, 0);
        click(FrontItems.WEATHER_STATION_CORE.get(), ground);
        click(FrontItems.WIND_VANE.get(), ground.east());
        // The empty-handed click hits the station core itself, at ground.above(), and opens its
        // screen.
        click(null, ground.above());
        assertInstanceOf(WeatherStationScreen.class, h.client.screen);
        assertTrue(printed().contains("Weather Station\nCurrent conditions\nPressure "), printed());
        // The forecast takes time, so up to 1200 ticks are allowed for it to show one of five
        // instruments at 36% confidence.
        assertTrue(waitFor(() -> String.join("\n", h.client.screenText()).contains("Instruments 1/5\nForecast, confidence 36%\nLead"), 1200),
                h.client.screenText().toString());
        // Paper is given first; the assertion below shows printing the slip uses it up.
        h.player.getInventory().add(new ItemStack(Items.PAPER));
        // The screen's first renderable is the print button.
        h.client.screen.renderables().get(0).onPress();
        assertFalse(h.player.getInventory().contains(s -> s.is(Items.PAPER)), "the slip uses the paper");
        useHeld(FrontItems.FORECAST_SLIP.get());
        assertInstanceOf(ForecastSlipScreen.class, h.client.screen);
        assertTrue(printed().contains("Forecast Slip\nForecast confidence 36%\n+2h "), printed());
        // An instrument added by the open screen's rescan brings a forecast at the new confidence.
        click(FrontItems.BAROMETER_BLOCK.get(), ground.south());
        click(null, ground.above());
        assertTrue(waitFor(() -> String.join("\n", h.client.screenText()).contains("Instruments 2/5\nForecast, confidence 52%"), 400),
                h.client.screenText().toString());
    }

    @Test
    void radarConsoleScreenShowsTheSweepAndItsMapOpensTheMapScreen() {
        h = Host.start(dir);
        BlockPos ground = h.player.blockPosition().below().offset(2, 0, 0);
        click(FrontItems.RADAR_CONSOLE.get(), ground);
        click(FrontItems.RADAR_MAP.get(), ground.above());
        assertTrue(printed().contains("[overlay] No radar dish connected"), printed());
        // Sneaking makes the click place the dish on the console instead of using the console.
        h.player.setShiftKeyDown(true);
        click(FrontItems.RADAR_DISH.get(), ground.above());
        h.player.setShiftKeyDown(false);
        click(null, ground.above());
        assertInstanceOf(RadarConsoleScreen.class, h.client.screen);
        // With a dish connected, the empty-handed click opens the console screen, which reports
        // its range.
        assertTrue(printed().contains("Radar Console\nRange 768 blocks"), printed());
        h.type("/front storm supercell");
        h.tick(200);
        String swept = String.join("\n", h.client.screenText());
        // After 200 ticks of a supercell, the sweep must list a storm count of 1 to 9.
        assertTrue(swept.matches("(?s).*Fronts \\d+, storms [1-9].*"), swept);
        // Clicking the connected console with a map, then using the map in the air, opens the map
        // screen.
        click(FrontItems.RADAR_MAP.get(), ground.above());
        useHeld(FrontItems.RADAR_MAP.get());
        assertInstanceOf(RadarMapScreen.class, h.client.screen);
        assertTrue(printed().endsWith("Radar Map\nCentred on 0, 0"), printed());
        // More than 100 filled rectangles mean the map cells were drawn.
        assertTrue(h.client.gui.fills > 100, "map cells drawn");
    }

    /** Selects the hotbar slot holding item and right-clicks in the air with it. */
    void useHeld(ItemLike item) {
        var inv = h.player.getInventory();
        // Searches hotbar slots 0-8; the last match is held, and with no match the hand is left as
        // it was.
        for (int i = 0; i < 9; i++) if (inv.getItem(i).is(item.asItem())) h.player.setItemInHand(InteractionHand.MAIN_HAND, inv.getItem(i));
        h.tick(1);
        h.client.gameMode.useItem(h.client.player, InteractionHand.MAIN_HAND);
        h.tick(1);
    }

    @Test
    void registeredConfigScreenIsOverTheModsTwoSpecs() {
        h = Host.start(dir);
        // The registered factory builds NeoForge's ConfigurationScreen.
        assertInstanceOf(ConfigurationScreen.class, h.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(h.container, null));
        // The container holds exactly two configs, common then client, in that order.
        assertEquals(List.of(FrontConfig.COMMON_SPEC, FrontConfig.CLIENT_SPEC), h.container.getConfigs().stream().map(ModConfig::spec).toList());
    }
}
