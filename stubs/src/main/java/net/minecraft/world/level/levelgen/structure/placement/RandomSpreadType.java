// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;

/**
 * Only LINEAR exists here; Minecraft also has TRIANGULAR.
 */
public enum RandomSpreadType {
    LINEAR;

    public int evaluate(RandomSource random, int limit) { return random.nextInt(limit); }
}
