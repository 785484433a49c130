// Stand-in for Minecraft's net.minecraft.tags.TimelineTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.timeline.Timeline;

public final class TimelineTags {
    private TimelineTags() {}

    private static TagKey<Timeline> create(String name) { return TagKey.create(Registries.TIMELINE, Identifier.withDefaultNamespace(name)); }

    public static final TagKey<Timeline> IN_OVERWORLD = create("in_overworld");
}
