// Stand-in for Minecraft's net.minecraft.world.item.equipment.EquipmentAsset.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {}
