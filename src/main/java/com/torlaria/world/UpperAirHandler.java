package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Per-entity handling for the upper-air dimension: a constant one-directional wind, and the
 *  return to the Overworld when an entity falls near the bottom of the dimension. */
public final class UpperAirHandler {

    private UpperAirHandler() {
    }

    /** True when the entity is currently in the upper-air dimension. */
    public static boolean isUpperAir(Entity entity) {
        return entity.level().dimension().equals(FrontDimensions.UPPER_AIR_LEVEL);
    }

    /** Called from the entity tick on both sides; applies the wind only on the side that simulates
     *  the entity, and sends entities that fall too low back to the Overworld on the server. */
    public static void onEntityTick(Entity entity) {
        if (!isUpperAir(entity) || entity.isSpectator()) return;
        // Flying players get no wind.
        if (entity instanceof Player pl && pl.getAbilities().flying) return;
        // Each entity is pushed only on the side that moves it, so the wind is never applied
        // twice.
        boolean simulatedHere = entity instanceof Player ? entity.level().isClientSide()   // players move on their client
                : !entity.level().isClientSide();                          // everything else on the server
        double strength = FrontConfig.COMMON.upperAirWindStrength.get();
        // Non-player entities without gravity are not pushed; players are pushed even when flagged
        // no-gravity.
        if (simulatedHere && strength > 0 && !(entity.isNoGravity() && !(entity instanceof Player))) {
            // Constant gust in one direction; grounded entities feel less of it.
            double factor = entity.onGround() ? 0.35D : 1D;
            // With strength 0.02, an airborne entity gets 0.02 on x and 0.003 on z per tick; on
            // the ground it gets 0.35 of that.
            entity.push(strength * factor, 0D, strength * 0.15D * factor);
        }
        // Falling near the bottom of the dimension returns to the Overworld (server side).
        if (entity.level() instanceof ServerLevel level && entity.getY() < level.getMinY() + 4) {
            if (entity instanceof ServerPlayer sp) {
                UpperAirTravel.toOverworld(sp, true);
            } else {
                UpperAirTravel.entityFellOut(entity);
            }
        }
    }
}
