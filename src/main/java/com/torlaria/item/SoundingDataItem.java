/*
 * Shows a SoundingReport stored in the SOUNDING data component. On use, the server sends a header
 * with the launch X and Z, then one chat line per level in the order levels() returns them. The
 * tooltip repeats the header but lists only the levels at altitude 1500 and 5500. line builds the
 * per-level text for both, so chat and tooltip format a level the same way.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.SoundingReport;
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
 * Sounding Data — holds a recorded sounding profile.
 * Right-click lists the levels in chat.
 */
public class SoundingDataItem extends Item {
    public SoundingDataItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        SoundingReport report = player.getItemInHand(hand).get(FrontDataComponents.SOUNDING.get());
        // No report means PASS, so nothing is printed and the use is not consumed.
        if (report == null) return InteractionResult.PASS;
        // Chat output is sent only from the server side; the client side just returns SUCCESS.
        if (!level.isClientSide()) {
            player.sendSystemMessage(Component.translatable("torlaria.sounding.header",
                    report.launchX(), report.launchZ()).withStyle(ChatFormatting.AQUA));
            for (SoundingReport.Level l : report.levels()) {
                player.sendSystemMessage(line(l).withStyle(ChatFormatting.GRAY));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Pressure and humidity are rounded to whole numbers and temperature and wind speed to one
     * decimal, all with Locale.ROOT. The wind heading is rounded to an integer, and altitude is
     * passed as it is. For example, pressure 849.6, temperature -3.27 and heading 271.4 show as
     * 850, -3.3 and 271.
     */
    private static MutableComponent line(SoundingReport.Level l) {
        return Component.translatable("torlaria.sounding.level",
                l.altitude(),
                String.format(Locale.ROOT, "%.0f", l.pressure()),
                String.format(Locale.ROOT, "%.1f", l.temperature()),
                String.format(Locale.ROOT, "%.0f", l.humidity()),
                String.format(Locale.ROOT, "%.1f", l.windSpeed()),
                Math.round(l.windHeading()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        SoundingReport report = stack.get(FrontDataComponents.SOUNDING.get());
        if (report == null) {
            components.accept(Component.translatable("torlaria.tooltip.sounding_data.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        components.accept(Component.translatable("torlaria.sounding.header",
                report.launchX(), report.launchZ()).withStyle(ChatFormatting.GRAY));
        // Tooltip shows just the 1500 and 5500 levels; the chat list has the rest.
        for (SoundingReport.Level l : report.levels()) {
            // The match is exact equality on altitude. A report with no level at exactly 1500 or
            // 5500 shows only the header, and a repeated altitude is listed once per occurrence.
            if (l.altitude() != 1500 && l.altitude() != 5500) continue;
            components.accept(line(l).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
