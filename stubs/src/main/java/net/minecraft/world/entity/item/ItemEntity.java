// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, slides, is picked up by a nearby player, despawns after 5 minutes. */
public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE =
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).build(null);
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;
    private Entity thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    public void setNeverPickUp() { pickupDelay = Short.MAX_VALUE; }

    public void setThrower(Entity thrower) { this.thrower = thrower; }

    /** The entity that threw this item, if any. */
    public Entity getOwner() { return thrower; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Ground drag is fixed rather than taken from the block's friction as in Minecraft.
        double drag = onGround() ? 0.588 : 0.98;
        setDeltaMovement(v.x * drag, v.y * 0.98, v.z * drag);
        if (level().isClientSide()) return;
        if (item.isEmpty() || ++age >= LIFETIME) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (pickupDelay == 0) {
            // Picked up straight into the inventory here; Minecraft does this when the player
            // touches the item, and also merges nearby stacks of the same item, which never
            // happens here.
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    e -> e instanceof Player p && p.isAlive() && !p.isSpectator())) {
                ((Player) e).getInventory().add(item);
                if (item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
    }
}
