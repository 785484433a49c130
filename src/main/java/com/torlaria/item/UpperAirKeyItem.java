package com.torlaria.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The Upper Air key. It does nothing on its own: UpperAirPortalFrameBlock checks for it when a
 * frame is used, charges the ring and takes the durability.
 */
public class UpperAirKeyItem extends Item {
    public UpperAirKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        components.accept(Component.translatable("torlaria.tooltip.upper_air_key")
                .withStyle(ChatFormatting.GRAY));
    }
}
