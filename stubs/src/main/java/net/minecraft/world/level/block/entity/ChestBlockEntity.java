// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

/** A chest; one placed by a structure holds the loot table it is filled from when first opened. */
public class ChestBlockEntity extends BlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, Blocks.CHEST);
    private @Nullable ResourceKey<LootTable> lootTable;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public @Nullable ResourceKey<LootTable> getLootTable() { return lootTable; }
    public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }
}
