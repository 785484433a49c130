// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What saving and loading pieces may consult; nothing is needed beyond the tag here. */
public record StructurePieceSerializationContext() {
}
