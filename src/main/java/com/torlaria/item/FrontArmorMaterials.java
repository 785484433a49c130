package com.torlaria.item;

import com.torlaria.Front;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * Armor materials, each with its own repair tag and equipment asset.
 *
 * <ul>
 *   <li>{@link #RAIN_CLOAK} — a light rain cloak.</li>
 *   <li>{@link #INSULATED} — insulated layers.</li>
 *   <li>{@link #METEORIC} — heavyweight durable set, used by the {@link JetpackItem} asset.</li>
 * </ul>
 */
public final class FrontArmorMaterials {
    /**
     * Holds only constants and is never instantiated.
     */
    private FrontArmorMaterials() {}

    /**
     * Repair tags are only keys here. Which items repair each material is defined by the tag's
     * data files under the Front.id namespace.
     */
    public static final TagKey<Item> REPAIRS_RAIN_CLOAK = TagKey.create(Registries.ITEM, Front.id("repairs_rain_cloak"));
    public static final TagKey<Item> REPAIRS_INSULATED = TagKey.create(Registries.ITEM, Front.id("repairs_insulated"));

    /**
     * Each material's last argument picks one of these assets, which is how the worn piece is
     * drawn.
     */
    public static final ResourceKey<EquipmentAsset> RAIN_CLOAK_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Front.id("rain_cloak"));
    public static final ResourceKey<EquipmentAsset> INSULATED_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Front.id("insulated"));
    public static final TagKey<Item> REPAIRS_METEORIC = TagKey.create(Registries.ITEM, Front.id("repairs_meteoric"));
    /**
     * METEORIC points at this jetpack asset rather than its own. Every METEORIC piece therefore
     * uses the jetpack's look.
     */
    public static final ResourceKey<EquipmentAsset> JETPACK_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Front.id("meteoric_jetpack"));

    /** Light — armor comparable to leather. No toughness, no knockback resist. */
    public static final ArmorMaterial RAIN_CLOAK = new ArmorMaterial(
            9, defense(1, 2, 3, 1, 2), 12, SoundEvents.ARMOR_EQUIP_LEATHER,
            0.0F, 0.0F, REPAIRS_RAIN_CLOAK, RAIN_CLOAK_ASSET);

    /** Bulky — leather-grade armor; the real payoff is the insulation, this is just the bonus plate. */
    public static final ArmorMaterial INSULATED = new ArmorMaterial(
            8, defense(1, 2, 3, 1, 2), 10, SoundEvents.ARMOR_EQUIP_LEATHER,
            0.0F, 0.0F, REPAIRS_INSULATED, INSULATED_ASSET);

    /** Heavyweight — strong, with some toughness and no knockback resistance. */
    public static final ArmorMaterial METEORIC = new ArmorMaterial(
            20, defense(2, 5, 6, 2, 6), 14, SoundEvents.ARMOR_EQUIP_NETHERITE,
            1.0F, 0.0F, REPAIRS_METEORIC, JETPACK_ASSET);

    /**
     * Arguments run boots, leggings, chestplate, helmet, body. This is not the usual helmet-first
     * order, so a swapped call silently moves defense between pieces. For example, METEORIC gives
     * the chestplate 6 and the helmet 2. Durability works the same way: the first ArmorMaterial
     * argument multiplies each piece's base durability, so a METEORIC chestplate has 20 × 16 =
     * 320.
     */
    private static Map<ArmorType, Integer> defense(int boots, int leggings, int chestplate,
                                                   int helmet, int body) {
        // EnumMap iterates in ArmorType order, whatever order the entries are put in. Every type
        // gets an entry, so no piece lacks a defense value.
        EnumMap<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        map.put(ArmorType.BOOTS, boots);
        map.put(ArmorType.LEGGINGS, leggings);
        map.put(ArmorType.CHESTPLATE, chestplate);
        map.put(ArmorType.HELMET, helmet);
        map.put(ArmorType.BODY, body);
        return map;
    }
}
