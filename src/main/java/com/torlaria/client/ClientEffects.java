/*
 * Keeps two pieces of client state: a fading white flash set by meteor impacts, and whether the
 * local player is thrusting with a worn jetpack. Each client tick, tick fades the flash and pushes
 * the player's own motion while jump is held with fuel. It sends a packet to the server only when
 * the thrusting flag changes. renderHud draws a fuel bar and the flash overlay from the same
 * state, and reset clears both fields.
 */
package com.torlaria.client;

import com.torlaria.FrontConfig;
import com.torlaria.item.JetpackItem;
import com.torlaria.network.JetpackPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Meteor impact flash and jetpack thrust (via a tiny serverbound packet). */
public final class ClientEffects {
    /**
     * Per-tick velocity steps and caps: CLIMB is added to vertical speed and PUSH along the
     * flattened look direction, while MAX_CLIMB and MAX_HORIZONTAL bound the result.
     */
    private static final double CLIMB = 0.14, MAX_CLIMB = 0.6, PUSH = 0.05, MAX_HORIZONTAL = 0.9;

    private static float flash;
    private static boolean thrusting;

    private ClientEffects() {}

    /** Meteor explosion at (x,y,z): a falloff-by-distance whiteout plus a screen shake. */
    public static void meteorImpact(float x, float y, float z, int radius) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        double dist = player.position().distanceTo(new Vec3(x, y, z));
        // Strength falls linearly to zero at 60 + 18·radius blocks; radius 5 gives a 150-block
        // reach, so a player 75 blocks away gets 0.5, a flash of 0.575 and a shake of 0.5·3.0 =
        // 1.5.
        float strength = (float) Mth.clamp(1.0 - dist / (60.0 + radius * 18.0), 0.0, 1.0);
        if (FrontConfig.CLIENT.impactFlash.get()) {
            // Math.max keeps a weaker, later impact from dimming a flash already showing; even a
            // distant impact flashes at 0.25.
            flash = Math.max(flash, 0.25f + 0.65f * strength);
        }
        CameraShake.impulse(strength * (1.5f + radius * 0.3f));
    }

    public static void tick(Minecraft mc) {
        // The flash decays by 14% per tick and snaps to zero below 0.01, so renderHud's flash > 0
        // check eventually stops drawing the overlay.
        flash *= 0.86f;
        if (flash < 0.01f) flash = 0;

        LocalPlayer player = mc.player;
        if (player == null) {
            thrusting = false;
            return;
        }
        ItemStack pack = JetpackItem.worn(player);
        boolean want = !pack.isEmpty() && JetpackItem.fuel(pack) > 0
            && player.input.keyPresses.jump()
            && !player.getAbilities().flying && !player.isPassenger() && !player.isSpectator();

        if (want) thrust(player);
        // Sending only on transitions means the server gets one start and one stop message rather
        // than one per tick.
        if (want != thrusting) {
            thrusting = want;
            ClientPacketDistributor.sendToServer(new JetpackPayload(want));
        }
    }

    private static void thrust(LocalPlayer player) {
        Vec3 v = player.getDeltaMovement();
        double vy;
        if (player.input.keyPresses.shift()) {
            // Holding sneak clamps vertical speed to ±0.04, so thrust settles the player into a
            // near hover instead of a climb.
            vy = Mth.clamp(v.y + CLIMB, -0.04, 0.04);   // brake into a hover
        } else {
            vy = Math.min(v.y + CLIMB, MAX_CLIMB);      // climb, capped
        }
        double vx = v.x;
        double vz = v.z;
        if (player.input.keyPresses.forward()) {
            // The look vector is flattened and renormalised so looking up or down does not shrink
            // the forward push.
            Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
            vx += look.x * PUSH;
            vz += look.z * PUSH;
            double h = Math.sqrt(vx * vx + vz * vz);
            if (h > MAX_HORIZONTAL) {        // cap horizontal speed
                vx *= MAX_HORIZONTAL / h;
                vz *= MAX_HORIZONTAL / h;
            }
        }
        player.setDeltaMovement(vx, vy, vz);
        // Fall distance is cleared on every thrusting tick, so height lost before the jetpack
        // caught the player is not counted on landing.
        player.resetFallDistance();
    }

    public static void reset() {
        flash = 0;
        thrusting = false;
    }

    /** Impact flash overlay + jetpack fuel bar. */
    public static void renderHud(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();

        if (mc.player != null && !mc.options.hideGui) {
            ItemStack pack = JetpackItem.worn(mc.player);
            if (!pack.isEmpty()) {
                // Math.max(1, …) keeps the division defined if max fuel is zero.
                float level = JetpackItem.fuel(pack) / (float) Math.max(1, JetpackItem.maxFuel());
                int x = w / 2 + 96;
                int bottom = h - 3;
                int height = 18;
                graphics.fill(x - 1, bottom - height - 1, x + 5, bottom + 1, 0xC0101010);
                // The bar is 18 px tall, so half fuel fills 9 px; it switches to red at 25% fuel
                // or less.
                int filled = Math.round(height * level);
                int color = level > 0.25f ? 0xFFFF8A20 : 0xFFE03020;
                graphics.fill(x, bottom - filled, x + 4, bottom, color);
            }
        }

        if (flash > 0) {
            graphics.fill(0, 0, w, h, ARGB.color((int) (Math.min(1f, flash) * 255), 255, 250, 235));
        }
    }
}
