// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    LEFT_RIGHT, FRONT_BACK;

    /** The rotation that carries the given facing to its mirror image. */
    public Rotation getRotation(Direction d) {
        boolean z = d == Direction.NORTH || d == Direction.SOUTH, x = d == Direction.EAST || d == Direction.WEST;
        return (this == LEFT_RIGHT && z) || (this == FRONT_BACK && x) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
