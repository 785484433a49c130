// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** An entity with health, equipment and effects, moved by gravity and its motion each tick. */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    /**
     * Max health is a fixed 20 here, where Minecraft reads it from the max-health attribute.
     */
    private float health = getMaxHealth();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    @Override
    public void tick() {
        super.tick();
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        travel();
    }

    /** Gravity, movement and drag for one tick. */
    protected void travel() {
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Drag ignores the block underneath and fluids; Minecraft uses the block's friction, 0.546
        // being its value for ordinary blocks.
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(v.x * drag, v.y * 0.98, v.z * drag);
    }

    @Override
    protected double getDefaultGravity() {
        return hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y <= 0 ? 0.01 : 0.08;
    }

    // --- health ---

    public float getMaxHealth() { return 20f; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }

    public boolean isDeadOrDying() { return health <= 0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0f; }

    /** Takes {@code amount} off the health; at 0 the entity dies. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No armor, effects or hurt cooldown apply; Minecraft ignores further hits for a short
        // while and reduces damage by armor and resistance.
        if (isInvulnerableToBase(source) || isDeadOrDying() || amount <= 0) return false;
        setHealth(health - amount);
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        // Removed at once with no drops or experience; Minecraft plays a death animation first and
        // drops loot.
        remove(RemovalReason.KILLED);
    }

    // --- effects ---

    /** Adds the effect, replacing a weaker or shorter one of the same kind; true when it took effect. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
}
