// Stand-in for Minecraft's net.minecraft.gametest.framework.TestEnvironmentDefinition.
package net.minecraft.gametest.framework;

import net.minecraft.server.level.ServerLevel;

/** World conditions a batch of tests runs under; set up before and torn down after (none change anything by default). */
public interface TestEnvironmentDefinition<T> {
    default void setup(ServerLevel level) {}

    default void teardown(ServerLevel level) {}
}
