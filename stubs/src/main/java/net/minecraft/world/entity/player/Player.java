// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player. Game mode (isCreative/isSpectator) and message delivery belong to the server or client
 * player that extends this; here they are survival and silent.
 */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE =
            EntityType.Builder.<Player>of((t, l) -> null, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(0.6f, 1.8f).build(null);
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns(this);
    private boolean shiftKeyDown;
    /** The menu the player has open, or null. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean isCreative() { return false; }

    @Override
    public boolean isSpectator() { return false; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** A chat line for this player. */
    public void sendSystemMessage(Component message) {
    }

    /** A line over the hotbar for this player. */
    public void sendOverlayMessage(Component message) {
    }

    /** Also fires the tick trigger for this player's advancement criteria (server side). */
    @Override
    public void tick() {
        super.tick();
        // Each carried stack ticks with its item (server side), as the game's inventory tick does.
        if (level() instanceof net.minecraft.server.level.ServerLevel sl)
            for (int i = 0; i < inventory.getContainerSize(); i++)
                if (!inventory.getItem(i).isEmpty()) inventory.getItem(i).getItem().inventoryTick(inventory.getItem(i), sl, this, null);
        if (this instanceof ServerPlayer sp && sp.getServer() != null) {
            CriteriaTriggers.check(sp, CriteriaTriggers.TICK);
        }
    }

    /** A dead player stays in the level (dead) until respawned. */
    @Override
    protected void die(DamageSource source) {
    }

    @Override
    public boolean isInvulnerableToBase(DamageSource source) {
        return super.isInvulnerableToBase(source) || abilities.invulnerable;
    }

    @Override
    protected void travel() {
        if (abilities.flying) {
            setDeltaMovement(getDeltaMovement().scale(0.91));
            setPos(position().add(getDeltaMovement()));
        } else {
            super.travel();
        }
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /** Throws the stack out in front of the player; the item entity remembers the player as its owner. */
    public ItemEntity drop(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        item.setPickUpDelay(40);
        item.setThrower(this);
        level().addFreshEntity(item);
        return item;
    }

    /** Per-item use cooldowns, counted in this player's ticks. (Minecraft keeps this class in world.item.) */
    public static class ItemCooldowns {
        private final Player player;
        private final java.util.Map<net.minecraft.world.item.Item, Integer> until = new java.util.HashMap<>();

        ItemCooldowns(Player player) {
            this.player = player;
        }

        public void addCooldown(ItemStack stack, int ticks) {
            until.put(stack.getItem(), player.tickCount + ticks);
        }

        public boolean isOnCooldown(ItemStack stack) {
            return until.getOrDefault(stack.getItem(), 0) > player.tickCount;
        }
    }
}
