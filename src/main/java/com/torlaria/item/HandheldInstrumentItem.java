/*
 * Gives a one-shot reading of the atmosphere where the player stands. On the server, use looks up
 * the weather cell at the player's block, turns it into text through the instrument type's readout
 * and sends it to the action bar. It then awards an advancement and puts the held stack on
 * cooldown. The InstrumentType fixed at construction picks the readout. For thermometers, the cell
 * is first copied and its current and previous temperatures are replaced with room-adjusted
 * values.
 */
package com.torlaria.item;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.block.InstrumentType;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.world.RoomInsulation;
import com.torlaria.world.WeatherQuery;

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

/** A handheld instrument. Right-click shows a transient action-bar
 * readout of the matching instrument, with a short cooldown after each read. */
public class HandheldInstrumentItem extends Item {
    /**
     * Set once in the constructor; it decides both the readout text and whether the
     * room-insulation adjustment applies.
     */
    private final InstrumentType type;

    public HandheldInstrumentItem(InstrumentType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public InstrumentType type() {
        return type;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // All work happens only on the server with a ServerPlayer. After each read a 10-tick
        // cooldown, half a second at the standard 20 ticks per second, is put on the held stack.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            AtmosCell cell = WeatherQuery.cellAt(sp.level(), sp.blockPosition());
            // Handheld thermometers follow the room insulation rule too.
            if (type == InstrumentType.THERMOMETER) {
                // The copy is edited instead of the cell returned by cellAt, so that cell is left
                // unchanged and the adjustment stays local to this reading.
                AtmosCell read = cell.copy();
                read.temperature = RoomInsulation.effectiveTemperature(
                        sp.level(), sp.blockPosition(), cell.temperature);
                // The previous temperature gets the same adjustment, so a readout comparing the
                // two sees both on the same footing.
                read.prevTemperature = RoomInsulation.effectiveTemperature(
                        sp.level(), sp.blockPosition(), cell.prevTemperature);
                cell = read;
            }
            sp.sendOverlayMessage(type.readout(cell));
            FrontAdvancements.award(sp, FrontAdvancements.READ_THE_SKY);
            // A small cooldown stops button-mashing reads.
            player.getCooldowns().addCooldown(player.getItemInHand(hand), 10);
        }
        // SUCCESS is returned on both sides, though the readout, advancement and cooldown happen
        // only on the server.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        components.accept(Component.translatable("torlaria.tooltip.handheld_instrument")
                .withStyle(ChatFormatting.GRAY));
    }
}
