// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's right-clicks. An item's use runs on the client first, then the use goes to the
 * server (here in memory, to the connected server player's game mode). Block uses run on the
 * server only: the client's level shares the server's chunks, so a client-side copy would place twice.
 */
public class MultiPlayerGameMode {
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = PacketDistributor.connected();
        return sp == null ? InteractionResult.PASS : sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator() || stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.getItem().use(player.level(), player, hand);
        ServerPlayer sp = PacketDistributor.connected();
        if (sp != null) sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
        return result;
    }

    /** Right-click on an entity: the server runs its interact with the player's hand (the entities are the server's). */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ServerPlayer sp = PacketDistributor.connected();
        Entity e = sp == null ? null : sp.level().getEntity(target.getUUID());
        return e == null ? InteractionResult.PASS : e.interact(sp, hand, Vec3.ZERO);
    }
}
