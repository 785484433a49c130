/*
 * Drives items through a started host as a player would: each test starts its own world in a fresh
 * temporary directory, and the after-each hook stops it. The use helper puts a stack in the main
 * hand and has the client use it, returning that same stack so a test can read the components the
 * use wrote onto it. Readings are checked through the printed log, the stacks' data components and
 * a tooltip.
 */
package com.torlaria.item;

import static com.torlaria.block.UseBlocksTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items as a player uses them, in the launcher's world. */
class UseItemsTest {
    @TempDir Path dir;
    Host h;

    /**
     * Guarded because h stays null if a test fails before Host.start returns.
     */
    @AfterEach
    void quit() { if (h != null) h.stop(); }

    /** Right-clicks in the air holding stack. */
    private ItemStack use(ItemStack stack) {
        h.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        h.tick(1);
        h.client.gameMode.useItem(h.client.player, InteractionHand.MAIN_HAND);
        return stack;
    }

    @Test
    void handheldInstrumentsAndIceCoresShowTheirReadings() {
        h = Host.start(dir);
        use(new ItemStack(FrontItems.HANDHELD_BAROMETER.get()));
        assertTrue(printed(h).matches("(?s).*\\[overlay] Pressure \\d+\\.\\d hPa.*"), printed(h));
        // The first use of a blank core writes its ICE_CORE reading onto the stack; using the
        // now-filled core again adds exactly one printed line.
        ItemStack core = use(new ItemStack(FrontItems.ICE_CORE_SAMPLE.get()));
        assertTrue(core.has(FrontDataComponents.ICE_CORE.get()), printed(h));
        int before = h.printed.size();
        use(core);
        assertEquals(before + 1, h.printed.size(), printed(h));
        ItemStack sounding = new ItemStack(FrontItems.SOUNDING_DATA.get());
        before = h.printed.size();
        use(sounding);
        assertEquals(before, h.printed.size(), "a blank sounding prints nothing");
        // The level's values show the printed rounding: 4.25 prints as 4.3, 12.34 as 12.3 and a
        // heading of 89.6 as 90.
        sounding.set(FrontDataComponents.SOUNDING.get(), new com.torlaria.atmosphere.SoundingReport(5, -7, 0L,
                List.of(new com.torlaria.atmosphere.SoundingReport.Level(1500, 850f, 4.25f, 60f, 12.34f, 89.6f))));
        use(sounding);
        assertTrue(printed(h).contains("Sounding launched at 5, -7"), printed(h));
        assertTrue(printed(h).contains("1500 m: 850 hPa, 4.3°C, 60%, wind 12.3 m/s toward 90°"), printed(h));
        h.player.getInventory().add(new ItemStack(FrontItems.STORM_GLASS.get()));
        // Ticks pass with the glass in the inventory so it can gain its PRESSURE_TREND component;
        // the scan below then finds whichever slot add placed it in.
        h.tick(41);
        int slot = 0;
        while (!h.player.getInventory().getItem(slot).is(FrontItems.STORM_GLASS.get())) slot++;
        ItemStack glass = h.player.getInventory().getItem(slot);
        List<Component> lines = new ArrayList<>();
        glass.getItem().appendHoverText(glass, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        assertTrue(glass.has(FrontDataComponents.PRESSURE_TREND.get()));
        assertTrue(lines.get(0).getString().matches(".*pressure (falling|rising|steady)"), lines.get(0).getString());
    }

    @Test
    void wornJetpackBurnsFuelOnThrustAndLightningRefuelsIt() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Raises the lightning strike rate and rod radius so a storm can strike the mast built
        // below within the test's tick limit.
        Files.writeString(dir.resolve("config/torlaria-common.toml"), "[lightning]\nlightningStrikeRate = 600.0\nlightningRodRadius = 256\n");
        h = Host.start(dir);
        // Using the jetpack from the hand puts it on the chest slot, which is read back here.
        use(new ItemStack(FrontItems.METEORIC_JETPACK.get()));
        ItemStack pack = h.player.getItemBySlot(EquipmentSlot.CHEST);
        assertInstanceOf(JetpackItem.class, pack.getItem());
        int full = JetpackItem.fuel(pack);
        // Holds the key state with only its second flag set for 20 ticks, then releases it; more
        // than 10 fuel must be gone by then.
        h.client.player.input.keyPresses = new net.minecraft.client.player.ClientInput.Keys(false, true, false);
        h.tick(20);
        h.client.player.input.keyPresses = net.minecraft.client.player.ClientInput.Keys.NONE;
        h.tick(2);
        int left = JetpackItem.fuel(pack);
        assertTrue(left < full - 10, "fuel " + left);
        h.tick(10);
        assertEquals(left, JetpackItem.fuel(pack), "thrust stops when the key is let go");
        BlockPos base = ground(h, 3, 0);
        // A column of ten mast blocks on the ground three blocks away; the hand is emptied
        // afterwards.
        for (int i = 0; i < 10; i++) click(h, FrontItems.LIGHTNING_ROD_MAST.get(), base.above(i));
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        h.type("/front storm thunderstorm");
        // Waits in 20-tick steps, at most 100 of them, stopping early once the pack is full again.
        for (int i = 0; i < 100 && JetpackItem.fuel(pack) < full; i++) h.tick(20);
        assertEquals(full, JetpackItem.fuel(pack), printed(h));
        assertTrue(printed(h).contains("[overlay] Lightning surges through the jetpack"), printed(h));
    }

    @Test
    void radarMapUsedOnADroneRecordsItsSweep() {
        h = Host.start(dir);
        // Built by the entity type and added to the level by hand; the client's interact call must
        // then write a RADAR_SNAPSHOT onto the held map stack itself.
        var drone = FrontEntities.RADAR_DRONE.get().create(h.overworld, EntitySpawnReason.STRUCTURE);
        drone.setPos(h.player.position().add(2, 3, 0));
        h.overworld.addFreshEntity(drone);
        ItemStack map = new ItemStack(FrontItems.RADAR_MAP.get());
        h.player.setItemInHand(InteractionHand.MAIN_HAND, map);
        h.tick(1);
        h.client.gameMode.interact(h.client.player, drone, InteractionHand.MAIN_HAND);
        assertTrue(map.has(FrontDataComponents.RADAR_SNAPSHOT.get()), printed(h));
    }
}
