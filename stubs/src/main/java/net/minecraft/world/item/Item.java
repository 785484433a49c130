// Stand-in for Minecraft's net.minecraft.world.item.Item.
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    private final Properties properties;

    /**
     * Accepts properties without an id; Minecraft throws when an item's id is not set.
     */
    public Item(Properties properties) { this.properties = properties; }

    @Override public Item asItem() { return this; }
    public Holder.Reference<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public int getMaxDamage() { return properties.maxDamage; }
    public String getDescriptionId() { return "item." + properties.id.identifier().toString().replace(':', '.'); }

    /** Armour is put on by using it: it swaps places with what is worn in its slot. Other items do nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (properties.armorType == null) return InteractionResult.PASS;
        EquipmentSlot slot = switch (properties.armorType) {
            case HELMET -> EquipmentSlot.HEAD; case CHESTPLATE, BODY -> EquipmentSlot.CHEST;
            case LEGGINGS -> EquipmentSlot.LEGS; case BOOTS -> EquipmentSlot.FEET;
        };
        ItemStack held = player.getItemInHand(hand);
        player.setItemInHand(hand, player.getItemBySlot(slot));
        player.setItemSlot(slot, held);
        return InteractionResult.SUCCESS;
    }
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {}
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> components, TooltipFlag flag) {}
    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }
    public int getBarWidth(ItemStack stack) { return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage()); }
    /**
     * Always green here; Minecraft shifts the bar from green toward red as damage grows.
     */
    public int getBarColor(ItemStack stack) { return 0x00FF00; }

    @Override public String toString() { return properties.id == null ? "Item{?}" : properties.id.identifier().toString(); }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64, maxDamage;
        ArmorType armorType;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        /**
         * The rarity is ignored; Minecraft keeps it on the item.
         */
        public Properties rarity(Rarity r) { return this; }
        /**
         * Only type and durability are kept; Minecraft also adds armour attributes, equip sound
         * and repair items.
         */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            armorType = type;
            return durability(type.getDurability(material.durability()));
        }
    }
}
