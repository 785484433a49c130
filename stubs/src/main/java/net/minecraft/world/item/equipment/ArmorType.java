// Stand-in for Minecraft's net.minecraft.world.item.equipment.ArmorType.
package net.minecraft.world.item.equipment;

public enum ArmorType {
    HELMET(11), CHESTPLATE(16), LEGGINGS(15), BOOTS(13), BODY(16);

    private final int durability;
    ArmorType(int durability) { this.durability = durability; }
    public int getDurability(int multiplier) { return durability * multiplier; }
}
