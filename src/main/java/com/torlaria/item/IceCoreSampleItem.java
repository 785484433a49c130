/*
 * Records a single snapshot of the local atmosphere onto the item and reads it back afterwards. On
 * the server, the first use on a stack with no ICE_CORE component captures the player's block X
 * and Z. It stores them with the cell's base temperature, base humidity and current temperature in
 * an IceCore record. Every later use prints that record to chat instead of recording again.
 * describe builds the text for both chat and tooltip, so the two show the same values.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.world.WeatherQuery;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Ice Core Sample — right-click anywhere: the first use records the local atmosphere onto the
 * item; later uses read out the record, including how far the recorded temperature sat from the
 * baseline.
 */
public class IceCoreSampleItem extends Item {
    public IceCoreSampleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            FrontDataComponents.IceCore core = stack.get(FrontDataComponents.ICE_CORE.get());
            // A missing component is the only trigger for recording, so use never overwrites an
            // existing record.
            if (core == null) {
                AtmosCell cell = WeatherQuery.cellAt(sp.level(), sp.blockPosition());
                // Only block X and Z are stored; the player's Y level is not part of the record.
                core = new FrontDataComponents.IceCore(sp.getBlockX(), sp.getBlockZ(),
                        cell.baseTemperature, cell.baseHumidity, cell.temperature);
                // Setting the component on the held stack makes it a recorded sample, so the next
                // use takes the else branch.
                stack.set(FrontDataComponents.ICE_CORE.get(), core);
                sp.sendOverlayMessage(Component.translatable("torlaria.ice_core.recorded"));
            } else {
                sp.sendSystemMessage(describe(core));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The last argument is current minus base temperature, with a forced sign. Base 12.0 and
     * current 9.6 give -2.4, and base 12.0 with current 14.0 gives +2.0. Temperatures get one
     * decimal and humidity none, all with Locale.ROOT.
     */
    private static Component describe(FrontDataComponents.IceCore c) {
        return Component.translatable("torlaria.ice_core.reading",
                c.x(), c.z(),
                String.format(Locale.ROOT, "%.1f", c.baseTemperature()),
                String.format(Locale.ROOT, "%.0f", c.baseHumidity()),
                String.format(Locale.ROOT, "%+.1f", c.currentTemperature() - c.baseTemperature()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        FrontDataComponents.IceCore core = stack.get(FrontDataComponents.ICE_CORE.get());
        // describe returns a plain Component, so copy() is needed to get a MutableComponent that
        // withStyle can style. The blank key goes through the same copy.
        components.accept((core == null
                ? Component.translatable("torlaria.tooltip.ice_core.blank")
                : describe(core)).copy().withStyle(ChatFormatting.GRAY));
    }
}
