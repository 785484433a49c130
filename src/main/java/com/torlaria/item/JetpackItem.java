package com.torlaria.item;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Meteoric jetpack, worn in the chest slot. Fuel is stored on the item as a tick count in a
 * component, capped by the configured maximum.
 *
 * <p>Recharges by holding shift and right-clicking with it in hand, consuming one Charged Crystal
 * from inventory for half a tank of fuel.
 */
public class JetpackItem extends Item {
    public JetpackItem(Properties properties) {
        super(properties);
    }

    /**
     * Read from config on every call, so a changed maximum applies to existing jetpacks.
     */
    public static int maxFuel() {
        return FrontConfig.COMMON.jetpackFuelTicks.get();
    }

    public static int fuel(ItemStack stack) {
        // A jetpack with no fuel component counts as a full tank. The clamp also cuts stored fuel
        // down after the configured maximum is lowered.
        return Mth.clamp(stack.getOrDefault(FrontDataComponents.JETPACK_FUEL.get(), maxFuel()),
                0, maxFuel());
    }

    public static void setFuel(ItemStack stack, int value) {
        // Overshoot is capped. For example, with max 1200, fuel 900 + 600 is stored as 1200.
        stack.set(FrontDataComponents.JETPACK_FUEL.get(), Mth.clamp(value, 0, maxFuel()));
    }

    /** The worn jetpack, or empty if the player isn't wearing one in the chest slot. */
    public static ItemStack worn(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Returns EMPTY rather than null, so callers can query the result directly.
        return chest.getItem() instanceof JetpackItem ? chest : ItemStack.EMPTY;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift-right-click refuels by consuming a Charged Crystal from the player's inventory.
        if (!player.isShiftKeyDown()) {
            return super.use(level, player, hand);
        }
        // A full tank fails before the search, so no crystal is used.
        if (fuel(stack) >= maxFuel()) {
            return InteractionResult.FAIL;
        }
        int crystalSlot = findCrystal(player);
        // Creative players (instabuild) refuel without a crystal. This check runs on both sides,
        // so the client also returns FAIL.
        if (crystalSlot < 0 && !player.getAbilities().instabuild) {
            player.sendOverlayMessage(Component.translatable("torlaria.jetpack.need_crystal"));
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            // The crystal is used and fuel added only on the server. The client only reports
            // SUCCESS.
            if (crystalSlot >= 0 && !player.getAbilities().instabuild) {
                player.getInventory().getItem(crystalSlot).shrink(1);
            }
            // Integer division: half of 1201 is 600.
            setFuel(stack, fuel(stack) + maxFuel() / 2);
            // A null player means everyone nearby hears the sound, including the user.
            level.playSound(null, player.blockPosition(), FrontSounds.JETPACK_CHARGE.get(),
                    SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the first matching slot in the inventory's own slot order, or -1 when there is none.
     */
    private static int findCrystal(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(FrontItems.CHARGED_CRYSTAL.get())) {
                return i;
            }
        }
        return -1;
    }

    // Durability bar doubles as the fuel gauge (full = fresh, empty = spent).
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // 13 is the full bar width. For example, 600 of 1200 gives 6.5, which rounds to 7.
        // Math.max avoids dividing by zero when the maximum is 0.
        return Math.round(13.0F * fuel(stack) / Math.max(1, maxFuel()));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The color is constant and does not follow the fuel level.
        return 0xFF8A20;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> components, TooltipFlag flag) {
        // Same ratio as the bar, shown as a percent. For example, 300 of 1200 gives 25.
        int pct = Math.round(100.0F * fuel(stack) / Math.max(1, maxFuel()));
        components.accept(Component.translatable("torlaria.tooltip.jetpack.fuel", pct)
                .withStyle(ChatFormatting.GOLD));
        components.accept(Component.translatable("torlaria.tooltip.jetpack.controls")
                .withStyle(ChatFormatting.GRAY));
        components.accept(Component.translatable("torlaria.tooltip.jetpack.refuel")
                .withStyle(ChatFormatting.GRAY));
    }
}
