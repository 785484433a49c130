// Stand-in for Minecraft's net.minecraft.world.clock.WorldClock.
package net.minecraft.world.clock;

/** A named clock levels can follow (days run on the overworld's). */
public record WorldClock() {
}
