package com.torlaria.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.client.CameraShake;
import com.torlaria.client.ClientWeatherState;
import com.torlaria.client.EarthquakeClient;
import com.torlaria.client.VolcanoClient;
import com.torlaria.client.WildfireClient;
import com.torlaria.menu.WeatherStationMenu;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The payload jobs through the host launcher: sent on one side, through the codec, handled on the other. */
class NetworkJobsTest {
    @TempDir Path dir;
    private Host host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private boolean tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        return done.getAsBoolean();
    }

    /** Right-clicks the top of the block at pos holding item (null: empty hand), as the client does. */
    private void click(BlockPos pos, Item item) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        host.client.gameMode.useItemOn(host.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    /** A station placed 2 blocks east of the player and opened; its first forecast reaches the screen by payload. */
    private void openStation() {
        host = Host.start(dir);
        BlockPos ground = host.overworld.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, host.player.blockPosition().offset(2, 0, 0)).below();
        click(ground, FrontItems.WEATHER_STATION_CORE.get());
        click(ground.above(), null);
        WeatherStationMenu menu = (WeatherStationMenu) host.client.player.containerMenu;
        assertTrue(tickUntil(() -> !menu.data().forecast().isEmpty(), 400), "the forecast reaches the open screen");
    }

    @Test
    void localWeatherReachesTheClient() {
        host = Host.start(dir);
        assertTrue(tickUntil(ClientWeatherState::active, 3000));
        LocalWeatherPayload seen = ClientWeatherState.current();
        AtmosCell cell = AtmosphereManager.peekCell(host.overworld, host.player.blockPosition());
        assertEquals(cell.cx, seen.cx());
        assertEquals(cell.pressure, seen.pressure(), 0.05f);
    }

    @Test
    void noticesReachTheClientEffects() {
        host = Host.start(dir);
        host.tick(20);
        host.type("/front wildfire");
        // A fire in thin fuel can die before its first notice (about 1 in 30): then the player tries a few blocks on.
        for (int i = 0; i < 3 && !tickUntil(() -> WildfireClient.haze() > 0, 100); i++) {
            host.player.snapTo(host.player.position().add(8, 0, 0));
            host.type("/front wildfire");
        }
        assertTrue(WildfireClient.haze() > 0);
        host.type("/front meteor 2");
        // Far above what the falling meteor itself shakes (0.23): the impact payload's kick.
        assertTrue(tickUntil(() -> CameraShake.amplitude() > 1.5f, 600));
        host.type("/front earthquake");
        assertTrue(tickUntil(() -> EarthquakeClient.shaking() > 0, 40));
        host.type("/front volcano build");
        host.tick(200);
        host.type("/front volcano erupt");
        assertTrue(tickUntil(() -> VolcanoClient.ash() > 0, 400));
    }

    @Test
    void printForecastIsRefusedBeyondEightBlocks() {
        openStation();
        host.player.snapTo(host.player.position().add(-8, 0, 0));
        host.player.getInventory().add(new ItemStack(Items.PAPER));
        host.client.screen.renderables().get(0).onPress();
        assertFalse(host.player.getInventory().contains(s -> s.is(FrontItems.FORECAST_SLIP.get())));
    }
}
