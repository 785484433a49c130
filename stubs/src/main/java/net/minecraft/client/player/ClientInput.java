// Stand-in for Minecraft's net.minecraft.client.player.ClientInput.
package net.minecraft.client.player;

/** The movement keys held this tick. */
public class ClientInput {
    public Keys keyPresses = Keys.NONE;

    public record Keys(boolean forward, boolean jump, boolean shift) {
        public static final Keys NONE = new Keys(false, false, false);
    }
}
