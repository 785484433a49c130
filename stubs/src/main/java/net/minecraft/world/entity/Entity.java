// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * A thing in a level. The level owning it calls {@link #tick()} once per game tick and drops it once
 * {@link #isRemoved()} is true or {@link #level()} is no longer that level (after a teleport).
 */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public double xo, yo, zo;
    public float yRotO;
    public int tickCount;
    public boolean noPhysics, hurtMarked, horizontalCollision, verticalCollision;
    public double fallDistance;
    private boolean onGround, noGravity;
    private int remainingFireTicks;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /**
     * Only fire is counted down here, without hurting; Minecraft's base tick also deals fire
     * damage once a second and handles lava and water.
     */
    public void tick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public RandomSource getRandom() { return random; }

    // --- position and motion ---

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public int getBlockX() { return Mth.floor(position.x); }

    public int getBlockZ() { return Mth.floor(position.z); }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }

    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    /** Yaw interpolated between last tick's and this tick's. */
    public float getYRot(float partialTick) { return Mth.lerp(partialTick, yRotO, yRot); }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Unit vector the entity faces, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double y = Math.toRadians(-yRot), x = Math.toRadians(xRot);
        return new Vec3(Math.sin(y) * Math.cos(x), -Math.sin(x), Math.cos(y) * Math.cos(x));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() { return boxAt(position); }

    private AABB boxAt(Vec3 p) {
        double w = type.width() / 2.0;
        return new AABB(p.x - w, p.y, p.z - w, p.x + w, p.y + type.height(), p.z + w);
    }

    public boolean onGround() { return onGround; }

    public void resetFallDistance() { fallDistance = 0; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public final double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /**
     * Moves by {@code delta}, stopping at blocks that are neither air nor replaceable, one axis at a
     * time (y, then x, then z); sets onGround and the collision flags. With noPhysics it just moves.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(position.add(delta));
            return;
        }
        double dy = clipAxis(1, delta.y), dx = clipAxis(0, delta.x), dz = clipAxis(2, delta.z);
        horizontalCollision = dx != delta.x || dz != delta.z;
        verticalCollision = dy != delta.y;
        onGround = verticalCollision && delta.y < 0;
        if (onGround) fallDistance = 0;
        else if (dy < 0) fallDistance -= dy;
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
    }

    private double clipAxis(int axis, double d) {
        if (d == 0.0) return 0.0;
        int steps = (int) Math.ceil(Math.abs(d) / 0.25);
        double step = d / steps, moved = 0.0;
        for (int i = 0; i < steps; i++) {
            Vec3 next = position.add(axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0);
            if (collides(boxAt(next))) break;
            setPos(next);
            moved += step;
        }
        return moved;
    }

    private boolean collides(AABB box) {
        for (int x = Mth.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockState s = level.getBlockState(new BlockPos(x, y, z));
                    // Any block that is not air and not replaceable counts as a full cube, and
                    // entities never block; Minecraft collides with each block's real shape, so
                    // slabs and fences differ.
                    if (!s.isAir() && !s.canBeReplaced()) return true;
                }
        return false;
    }

    public boolean isInLava() {
        AABB b = getBoundingBox();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ),
                BlockPos.containing(b.maxX, b.maxY, b.maxZ)))
            if (level.getBlockState(p).is(net.minecraft.world.level.block.Blocks.LAVA)) return true;
        return false;
    }

    // --- fire ---

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    // --- damage and interaction ---

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Only removal makes an entity invulnerable here; Minecraft also checks the invulnerable
        // flag and immunity to fire or fall damage.
        return isRemoved();
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public boolean isAttackable() { return true; }

    public boolean ignoreExplosion(Explosion explosion) { return false; }

    public PushReaction getPistonPushReaction() { return PushReaction.NORMAL; }

    public boolean isIgnoringBlockTriggers() { return false; }

    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        double d = getBoundingBox().getXsize() * 64.0;
        return distanceSq < d * d;
    }

    public boolean shouldBeSaved() { return !isRemoved(); }

    /**
     * Any number of passengers is allowed and isPassenger below returns false; Minecraft allows
     * one passenger by default.
     */
    protected boolean canAddPassenger(Entity passenger) { return true; }

    public boolean isPassenger() { return false; }

    public boolean isSpectator() { return false; }

    public boolean isAlive() { return !isRemoved(); }

    /** Drops {@code stack} as an item entity at this entity's position; null when the stack is empty. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set, unlike Minecraft, which gives a spawned item the default pickup
        // delay, so a player standing here can take it on the next tick.
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Moves to the transition's level and position (adding itself to a different level). */
    public Entity teleport(TeleportTransition t) {
        Level target = t.newLevel();
        snapTo(t.position().x, t.position().y, t.position().z, t.yRot(), t.xRot());
        setDeltaMovement(t.deltaMovement());
        // This same object moves to the new level, unlike Minecraft, which creates a copy there
        // and removes this one; the old level is not told here.
        if (target != level) {
            level = target;
            target.addFreshEntity(this);
        }
        return this;
    }

    // --- removal ---

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + position;
    }

    public enum RemovalReason {
        /**
         * Only two reasons exist; Minecraft also has reasons for unloading and changing dimension.
         */
        KILLED, DISCARDED
    }
}
