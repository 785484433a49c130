/*
 * Keeps a three-state pressure trend on the item while it sits in an inventory, and shows it in
 * the tooltip. On the server, inventoryTick reads the weather cell at the owner's position every
 * 40 game ticks. It compares pressure minus previous pressure against THRESHOLD to get -1, 0 or 1,
 * and stores the result in the PRESSURE_TREND component. appendHoverText only reads that stored
 * value.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.world.WeatherQuery;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * Storm Glass — reads the pressure field right where the carrier stands and shows whether
 * pressure is falling, rising or steady.
 */
public class StormGlassItem extends Item {
    /**
     * The band is exclusive at both ends, so a change of exactly 0.15 either way still counts as
     * steady.
     */
    private static final float THRESHOLD = 0.15F; // pressure change that flips the reading

    public StormGlassItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        // A slow 2-second glance is plenty for a pressure trend.
        if (level.getGameTime() % 40 != 0L) return;
        AtmosCell cell = WeatherQuery.cellAt(level, owner.blockPosition());
        // Example: pressure 1008.0 after 1008.4 gives dp = -0.4, below -0.15, so the trend is -1
        // (falling). A dp of 0.1 gives 0.
        float dp = cell.pressure - cell.prevPressure;
        int trend = dp < -THRESHOLD ? -1 : dp > THRESHOLD ? 1 : 0;
        Integer current = stack.get(FrontDataComponents.PRESSURE_TREND.get());
        // The component is written only when there is none yet or the trend has changed, so an
        // unchanged reading leaves the stack as it is.
        if (current == null || current != trend) {
            stack.set(FrontDataComponents.PRESSURE_TREND.get(), trend);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        // A stack that has not yet been ticked has no component, so it reads as 0 and shows the
        // steady key.
        int trend = stack.getOrDefault(FrontDataComponents.PRESSURE_TREND.get(), 0);
        String key = trend < 0 ? "torlaria.storm_glass.falling"
                : trend > 0 ? "torlaria.storm_glass.rising"
                : "torlaria.storm_glass.steady";
        components.accept(Component.translatable(key).withStyle(ChatFormatting.GRAY));
    }
}
