/*
 * Holds a weather station screen's position and its current StationData, with no slots. The buffer
 * constructor decodes position, then data, and delegates to the direct constructor, which also
 * binds a level access at the position. setData swaps in newer data, and stillValid keeps the menu
 * open only while the block there is a weather station core.
 */
package com.torlaria.menu;

import com.torlaria.network.StationData;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/** Weather-station display menu. The station has no inventory: it is a pure display
 *  for the core's snapshot. */
public class WeatherStationMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final ContainerLevelAccess access;
    private StationData data;

    /** Client-side constructor decoding the block pos and initial snapshot. */
    public WeatherStationMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Position is read before the data, matching the order the sender must write them.
        this(id, inv, buf.readBlockPos(), StationData.STREAM_CODEC.decode(buf));
    }

    public WeatherStationMenu(int id, Inventory inv, BlockPos pos, StationData data) {
        super(FrontMenus.WEATHER_STATION_MENU.get(), id);
        this.pos = pos;
        this.data = data;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
    }

    public BlockPos pos() {
        return pos;
    }

    public StationData data() {
        return data;
    }

    public void setData(StationData data) {
        this.data = data;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;               // no slots
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires the block at pos to be the weather station core and the player to be within
        // reach.
        return stillValid(access, player, FrontBlocks.WEATHER_STATION_CORE.get());
    }
}
