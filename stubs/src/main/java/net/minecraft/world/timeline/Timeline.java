// Stand-in for Minecraft's net.minecraft.world.timeline.Timeline.
package net.minecraft.world.timeline;

/** A schedule of environment changes over a clock's day; none are played back here. */
public record Timeline() {
}
