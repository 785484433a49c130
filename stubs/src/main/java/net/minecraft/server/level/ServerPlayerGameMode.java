// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** What the server does when its player right-clicks (the client's use packets land here). */
public class ServerPlayerGameMode {
    /** Right-click in the air: the held item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.getItem().use(level, player, hand);
    }

    /** Right-click on a block: the block's use with the item, then without it, then the item's use on the block (placing). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator()) return InteractionResult.PASS;
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        if (!(player.isShiftKeyDown() && holding)) {
            InteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r;
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack) || !(stack.getItem() instanceof BlockItem item))
            return InteractionResult.PASS;
        return item.place(new BlockPlaceContext(level, player, hand, stack, hit));
    }
}
