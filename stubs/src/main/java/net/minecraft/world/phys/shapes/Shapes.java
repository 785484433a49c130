// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}
    public static VoxelShape empty() { return VoxelShape.EMPTY; }
    public static VoxelShape block() { return VoxelShape.BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Inverted bounds give an empty shape here; Minecraft's Shapes.box throws instead.
        return x1 >= x2 || y1 >= y2 || z1 >= z2 ? VoxelShape.EMPTY : new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2));
    }
}
