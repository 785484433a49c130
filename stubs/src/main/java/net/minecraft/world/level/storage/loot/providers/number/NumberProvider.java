// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.NumberProvider.
package net.minecraft.world.level.storage.loot.providers.number;

/** A number drawn when a loot table is rolled (a count or a number of rolls). */
public interface NumberProvider {
}
