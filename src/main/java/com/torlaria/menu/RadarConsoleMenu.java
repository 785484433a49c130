/*
 * Holds what a radar console screen shows: the console position, whether a dish is connected, the
 * latest radar snapshot and when it arrived. One constructor reads these from a buffer. The other
 * takes them directly and binds a level access at the position. update later replaces the shown
 * state in one step, and stillValid ties the menu's life to the console block.
 */
package com.torlaria.menu;

import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/** Radar display. Holds the latest snapshot. No slots. */
public class RadarConsoleMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final ContainerLevelAccess access;
    private boolean dishConnected;
    private RadarSnapshot snapshot;
    /**
     * Stays 0 until update is first called, since neither constructor sets it.
     */
    private long receivedAt;

    public RadarConsoleMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Reads position, dish flag, then snapshot, so the writing side must put them in exactly
        // this order.
        this(id, inv, buf.readBlockPos(), buf.readBoolean(),
                RadarSnapshot.STREAM_CODEC.decode(buf));
    }

    public RadarConsoleMenu(int id, Inventory inv, BlockPos pos, boolean dishConnected,
                            RadarSnapshot snapshot) {
        super(FrontMenus.RADAR_CONSOLE_MENU.get(), id);
        this.pos = pos;
        this.dishConnected = dishConnected;
        this.snapshot = snapshot;
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);
    }

    public BlockPos pos() {
        return pos;
    }

    public boolean dishConnected() {
        return dishConnected;
    }

    public RadarSnapshot snapshot() {
        return snapshot;
    }

    public long receivedAt() {
        return receivedAt;
    }

    public void update(boolean dishConnected, RadarSnapshot snapshot, long now) {
        this.dishConnected = dishConnected;
        this.snapshot = snapshot;
        this.receivedAt = now;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while the block at pos is still a radar console and the player
        // stays within reach.
        return stillValid(access, player, FrontBlocks.RADAR_CONSOLE.get());
    }
}
