package com.torlaria.world;

import com.torlaria.entity.PhenomenonEntity;
import com.torlaria.item.JetpackItem;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the jetpack: thrust while the key is held, fuel use, and
 * recharging from nearby lightning.
 */
public final class JetpackHandler {

    /**
     * Keyed by UUID rather than by player object. Entries go on release, logout, an empty pack, a
     * missing pack or spectator mode.
     */
    private static final Set<UUID> THRUSTING = new HashSet<>();

    private JetpackHandler() {
    }

    public static void clear() {
        THRUSTING.clear();
    }

    public static void setThrusting(ServerPlayer player, boolean thrusting) {
        // Only record thrust while the pack is actually being worn: a stray
        // packet from a stale keybinding must not grant an advancement.
        if (thrusting && !JetpackItem.worn(player).isEmpty()) {
            // add is true only when the player was not already thrusting, so the award is tried
            // once per press, not once per tick.
            if (THRUSTING.add(player.getUUID())) {
                FrontAdvancements.award(player, FrontAdvancements.LIFTOFF);
            }
        } else {
            THRUSTING.remove(player.getUUID());
        }
    }

    public static void forget(ServerPlayer player) {
        THRUSTING.remove(player.getUUID());
    }

    /**
     * Keeps an airborne player near a weather phenomenon from being kicked for
     * flying.
     */
    public static void carriedByWeather(ServerPlayer player) {
        // Players on the ground, players allowed to fly and passengers are left alone.
        if (player.onGround() || player.getAbilities().mayfly || player.isPassenger()) return;
        // Checked every tenth tick to limit the entity search. The box is widened by 48 blocks on
        // every side.
        if (player.tickCount % 10 != 0) return;
        List<PhenomenonEntity> nearby =
                player.level().getEntitiesOfClass(PhenomenonEntity.class,
                        player.getBoundingBox().inflate(48.0));
        if (nearby.isEmpty()) return;
        player.connection.resetFlyingTicks();
    }

    public static void tick(ServerPlayer player) {
        if (!THRUSTING.contains(player.getUUID())) return;
        ItemStack pack = JetpackItem.worn(player);
        if (pack.isEmpty() || player.isSpectator()) {
            THRUSTING.remove(player.getUUID());
            return;
        }

        int fuel = JetpackItem.fuel(pack);
        // One fuel is spent per tick, so fuel counts ticks of thrust. At zero, thrust ends and the
        // key must be pressed again.
        if (fuel <= 0) {
            THRUSTING.remove(player.getUUID());
            player.sendOverlayMessage(Component.translatable("torlaria.jetpack.empty"));
            return;
        }
        // Creative players fly for free.
        if (!player.getAbilities().instabuild) {
            JetpackItem.setFuel(pack, fuel - 1);
        }

        // No fall damage and no flying kick while thrusting.
        player.resetFallDistance();
        player.connection.resetFlyingTicks();

        ServerLevel level = player.level();
        // At yaw 0 the player faces +Z. The back offset is then (0, -0.35), and the two exhausts
        // sit 0.18 blocks to each side along x.
        float yaw = (float) Math.toRadians(player.getYRot());
        double bx = Math.sin(yaw) * 0.35;
        double bz = -Math.cos(yaw) * 0.35;
        double px = Math.cos(yaw) * 0.18;
        double pz = Math.sin(yaw) * 0.18;
        // One exhaust on each side of the back.
        for (int side = -1; side <= 1; side += 2) {
            double x = player.getX() + bx + px * side;
            double y = player.getY() + 0.7;
            double z = player.getZ() + bz + pz * side;
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 2, 0.03, 0.05, 0.03, 0.02);
            level.sendParticles(ParticleTypes.SMOKE, x, y - 0.3, z, 1, 0.05, 0.05, 0.05, 0.01);
        }
        // Thrust sound every five ticks.
        if (player.tickCount % 5 == 0) {
            level.playSound(null, player.blockPosition(), FrontSounds.JETPACK_THRUST.get(),
                    SoundSource.PLAYERS, 0.6f, 0.9f + player.getRandom().nextFloat() * 0.2f);
        }
    }

    /** Fuels worn jetpacks near a lightning strike. */
    public static void lightningNear(ServerLevel level, Vec3 strike) {
        for (ServerPlayer player : level.players()) {
            // 256 is 16 squared, so packs recharge within 16 blocks of the strike.
            if (player.position().distanceToSqr(strike) > 256) continue;
            ItemStack pack = JetpackItem.worn(player);
            // Full packs are skipped, so they get no message or sound.
            if (pack.isEmpty() || JetpackItem.fuel(pack) >= JetpackItem.maxFuel()) continue;
            JetpackItem.setFuel(pack, JetpackItem.maxFuel());
            player.sendOverlayMessage(Component.translatable("torlaria.jetpack.lightning"));
            level.playSound(null, player.blockPosition(), FrontSounds.JETPACK_CHARGE.get(),
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }
}
