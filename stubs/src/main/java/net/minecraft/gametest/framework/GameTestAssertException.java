// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestAssertException.
package net.minecraft.gametest.framework;

import net.minecraft.network.chat.Component;

/** A failed game-test assertion: fails the test (or, inside succeedWhen, means "not yet"). */
public class GameTestAssertException extends RuntimeException {
    private final int tick;

    public GameTestAssertException(Component message, int tick) {
        super(message.getString());
        this.tick = tick;
    }

}
