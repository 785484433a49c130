/*
 * Lets a player read a forecast stored in the item's FORECAST data component. Using the slip
 * passes that Forecast to ClientHooks, and only on the client side. The tooltip shows the
 * forecast's confidence, a short teaser of entries and a closing prompt line. Both use and
 * appendHoverText read the same component and treat a missing one as a blank slip. summary formats
 * one entry and is public static, so it can be called without an item instance.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.ForecastEntry;
import com.torlaria.client.ClientHooks;
import com.torlaria.registry.FrontDataComponents;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Forecast Slip — opens the client forecast screen;
 * shows a teaser of the next few hours on its tooltip.
 */
public class ForecastSlipItem extends Item {
    public ForecastSlipItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Forecast forecast = stack.get(FrontDataComponents.FORECAST.get());
        // A stack without the component returns PASS, so nothing opens. A present but empty
        // forecast still opens the screen, even though the tooltip shows it as blank.
        if (forecast == null) return InteractionResult.PASS;
        // use runs on both logical sides, but the screen is opened only on the client, and both
        // sides return SUCCESS.
        if (level.isClientSide()) {
            ClientHooks.openForecastSlip(forecast);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        Forecast forecast = stack.get(FrontDataComponents.FORECAST.get());
        if (forecast == null || forecast.isEmpty()) {
            components.accept(Component.translatable("torlaria.tooltip.forecast_slip.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Confidence is a fraction shown as a whole percentage, e.g. 0.734 becomes
        // Math.round(73.4) = 73.
        components.accept(Component.translatable("torlaria.forecast.confidence",
                Math.round(forecast.confidence() * 100))
                .withStyle(ChatFormatting.AQUA));
        // A teaser of up to four 6-hour marks.
        int shown = 0;
        for (ForecastEntry e : forecast.entries()) {
            // Only entries whose hour is a multiple of 6 are listed, e.g. 0, 6 and 12 pass while 3
            // is skipped. The counter rises only after a line is emitted, so the loop stops right
            // after the fourth listed entry, in the order entries() returns them.
            if (e.hour() % 6 != 0) continue;
            components.accept(summary(e).withStyle(ChatFormatting.GRAY));
            if (++shown >= 4) break;
        }
        components.accept(Component.translatable("torlaria.tooltip.forecast_slip.read")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Temperature and pressure are rounded to whole numbers with Locale.ROOT, so the text does not
     * depend on the JVM's default locale. The precipitation type becomes its own translated
     * component. precipChance and stormRisk are fractions turned into percentages, e.g. 0.25 gives
     * 25.
     */
    public static MutableComponent summary(ForecastEntry e) {
        return Component.translatable("torlaria.forecast.line",
                e.hour(),
                String.format(Locale.ROOT, "%.0f", e.temperature()),
                String.format(Locale.ROOT, "%.0f", e.pressure()),
                Component.translatable(e.precip().translationKey()),
                Math.round(e.precipChance() * 100),
                Math.round(e.stormRisk() * 100));
    }
}
