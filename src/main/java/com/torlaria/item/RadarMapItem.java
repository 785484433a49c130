/*
 * Gives access to a RadarSnapshot stored in the RADAR_SNAPSHOT component. Using the map opens the
 * client radar screen for that snapshot. The tooltip summarises where it was taken and how many
 * fronts and storms it holds. A stack without a snapshot is treated as blank in both places.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.client.ClientHooks;
import com.torlaria.registry.FrontDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Radar Map — holds a {@link RadarSnapshot}.
 * Using it opens the client radar map screen for the recorded snapshot.
 */
public class RadarMapItem extends Item {
    public RadarMapItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        RadarSnapshot snap =
                stack.get(FrontDataComponents.RADAR_SNAPSHOT.get());
        // With no snapshot, the server alone sends the blank message to the action bar, and both
        // sides return PASS so the use is not consumed.
        if (snap == null) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("torlaria.tooltip.radar_map.blank"));
            }
            return InteractionResult.PASS;
        }
        // The screen opens only on the client, while both sides return SUCCESS.
        if (level.isClientSide()) {
            ClientHooks.openRadarMap(snap);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components,
                                TooltipFlag flag) {
        RadarSnapshot snap =
                stack.get(FrontDataComponents.RADAR_SNAPSHOT.get());
        if (snap == null) {
            components.accept(Component.translatable("torlaria.tooltip.radar_map.blank")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // The shown centre is centerCx and centerCz each multiplied by cellSize, e.g. 5 with a
            // cellSize of 64 gives 320. The two counts are the sizes of the fronts and storms
            // lists.
            components.accept(Component.translatable("torlaria.tooltip.radar_map.recorded",
                    snap.centerCx() * snap.cellSize(), snap.centerCz() * snap.cellSize(),
                    snap.fronts().size(), snap.storms().size())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
