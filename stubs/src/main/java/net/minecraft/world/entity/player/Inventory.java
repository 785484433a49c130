// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 item slots; slot {@link #getSelectedSlot()} is the main hand. */
public class Inventory {
    public static final int SIZE = 36;
    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return SIZE; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        changed();
    }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public ItemStack getSelectedItem() { return items[selected]; }

    /** Splits up to {@code count} items off the stack in {@code slot}. */
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = items[slot];
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) items[slot] = ItemStack.EMPTY;
        changed();
        return taken;
    }

    /** First slot holding the same item with the same components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) {
            if (!items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)) return i;
        }
        return -1;
    }

    /**
     * Puts the stack in: first onto matching stacks, then into empty slots. The stack shrinks by what
     * was taken; true when all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (n > 0) {
                    s.grow(n);
                    stack.shrink(n);
                }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        changed();
        return stack.isEmpty();
    }

    /** A server player's inventory changed: its inventory_changed criteria are checked. */
    private void changed() {
        if (player instanceof ServerPlayer sp && sp.getServer() != null) CriteriaTriggers.check(sp, CriteriaTriggers.INVENTORY_CHANGED);
    }

    public boolean contains(java.util.function.Predicate<ItemStack> test) {
        for (ItemStack s : items) if (!s.isEmpty() && test.test(s)) return true;
        return false;
    }
}
