// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count, damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? Items.AIR : item.asItem(); this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }
    /**
     * Any custom name is ignored; Minecraft shows a custom name component first.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v == null ? fallback : v; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public int getMaxDamage() { return item.getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    /**
     * Clamped only below; Minecraft also caps damage at the max damage.
     */
    public void setDamageValue(int d) { damage = Math.max(0, d); }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }

    /** Wears the stack; a worn-out stack loses one item. Creative players wear nothing. */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        // Unbreaking is not applied and no break event is sent, unlike Minecraft.
        if (!isDamageableItem() || (owner instanceof Player p && p.getAbilities().instabuild)) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) { shrink(1); damage = 0; }
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.components.putAll(components);
        return c;
    }

    /** Takes up to n items off into a new stack. */
    public ItemStack split(int n) { ItemStack c = copy(); if (c.isEmpty()) return EMPTY; c.setCount(Math.min(n, count)); shrink(c.count); return c; }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
