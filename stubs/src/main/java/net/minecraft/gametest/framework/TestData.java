// Stand-in for Minecraft's net.minecraft.gametest.framework.TestData.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

public record TestData<E>(E environment, Identifier structure, int maxTicks, int setupTicks, boolean required,
        Rotation rotation, boolean manualOnly, int maxAttempts, int requiredSuccesses, boolean skyAccess, int padding) {
}
