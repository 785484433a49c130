// Stand-in for Minecraft's net.minecraft.world.level.portal.TeleportTransition.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
        PostTeleportTransition postTeleportTransition) {
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }

    public static final PostTeleportTransition DO_NOTHING = e -> {};
    /** Portal sounds are client-side effects; the server-side stand-in has nothing to play them to. */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = DO_NOTHING;
}
