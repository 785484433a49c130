// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState.
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;

/** The world seed's random streams: one positional factory per name. */
public record RandomState(long seed) {
    public PositionalRandomFactory getOrCreateRandomFactory(Identifier name) {
        return new PositionalRandomFactory(seed * 6364136223846793005L + name.toString().hashCode());
    }
}
