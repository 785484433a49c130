// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;

    /**
     * Drops the piece type and generation depth, which Minecraft's piece keeps for getType and
     * getGenDepth.
     */
    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) { this.boundingBox = boundingBox; }

    /** Reads the box from a saved piece. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) { this(type, 0, box(tag.getIntArray("BB").orElse(new int[6]))); }

    private static BoundingBox box(int[] a) { return new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]); }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos);

    public BoundingBox getBoundingBox() { return boundingBox; }

    /**
     * Empty here; Minecraft's piece stores the facing and sets its mirror and rotation from it.
     */
    public void setOrientation(Direction orientation) {}

    /** Places a chest (or the given state) at pos inside box, its block entity taking the loot table; false when outside or already there. */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> lootTable, BlockState state) {
        if (state == null) state = Blocks.CHEST.defaultBlockState();
        if (!box.isInside(pos) || level.getBlockState(pos).is(state.getBlock()) || !level.setBlock(pos, state, 2)) return false;
        // No seed is passed with the loot table, unlike Minecraft, which also draws
        // random.nextLong() for it.
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) chest.setLootTable(lootTable);
        return true;
    }
}
