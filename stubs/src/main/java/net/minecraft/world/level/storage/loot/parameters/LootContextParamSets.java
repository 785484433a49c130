// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.
package net.minecraft.world.level.storage.loot.parameters;

/** The kind of a loot table (what rolls it), as written in its "type". */
public final class LootContextParamSets {
    private LootContextParamSets() {}

    public static final String BLOCK = "minecraft:block", CHEST = "minecraft:chest";
}
