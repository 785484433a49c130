// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A single box in block-local units (0..1), or empty. */
public final class VoxelShape {
    static final VoxelShape EMPTY = new VoxelShape(null), BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }
    public boolean isEmpty() { return box == null; }
    public AABB bounds() { if (box == null) throw new UnsupportedOperationException("empty shape"); return box; }
}
