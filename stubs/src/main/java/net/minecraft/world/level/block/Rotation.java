// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;

/**
 * Lacks Minecraft's getRotated and its integer rotate.
 */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    static final List<Direction> HORIZONTAL = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public Direction rotate(Direction d) {
        int i = HORIZONTAL.indexOf(d);
        int steps = this == COUNTERCLOCKWISE_90 ? 3 : ordinal();
        return i < 0 ? d : HORIZONTAL.get((i + steps) % 4);
    }
}
