// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * One running test in its own area (origin = relative 0,0,0; its chunks are forced while it runs).
 * The runner calls {@link #start} once, then after each world tick {@link #tick()} until the state is
 * no longer RUNNING, then {@link #cleanup()}. A failed assertion in the body or a scheduled task fails the
 * test; inside succeedWhen it only means "not yet" until maxTicks pass.
 */
public class GameTestHelper {
    public enum State { RUNNING, SUCCEEDED, FAILED }

    private record Scheduled(long tick, Runnable task) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final int maxTicks, areaChunks;
    private final List<ServerPlayer> mockPlayers = new ArrayList<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private Runnable successCondition;
    private RuntimeException lastFailure, error;
    private State state = State.RUNNING;
    private int tick;

    public GameTestHelper(ServerLevel level, BlockPos origin, int maxTicks, int areaChunks) {
        this.level = level;
        this.origin = origin;
        this.maxTicks = maxTicks;
        this.areaChunks = areaChunks;
        forceArea(true);
    }

    private void forceArea(boolean forced) {
        for (int dx = -areaChunks; dx <= areaChunks; dx++)
            for (int dz = -areaChunks; dz <= areaChunks; dz++)
                level.setChunkForced((origin.getX() >> 4) + dx, (origin.getZ() >> 4) + dz, forced);
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative.getX(), relative.getY(), relative.getZ()); }

    /** A player without a client (no payload channels) standing at the area's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, "test-mock-player");
        player.connection = new ServerGamePacketListenerImpl(Set.of());
        player.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0, 0);
        level.addNewPlayer(player);
        mockPlayers.add(player);
        return player;
    }

    public GameTestAssertException assertionException(Component message) { return new GameTestAssertException(message, tick); }

    public void assertTrue(boolean condition, Component message) {
        if (!condition) throw assertionException(message);
    }

    public void assertFalse(boolean condition, Component message) { assertTrue(!condition, message); }

    public <T> void assertValueEqual(T actual, T expected, Component name) {
        if (!Objects.equals(actual, expected))
            throw assertionException(Component.literal("Expected " + name.getString() + " to be " + expected + ", but was " + actual));
    }

    public void succeed() {
        if (state == State.RUNNING) state = State.SUCCEEDED;
    }

    /** The test succeeds on the first tick the condition runs without a failed assertion. */
    public void succeedWhen(Runnable condition) { successCondition = condition; }

    /** Runs the task when the test's tick count reaches tickTime. */
    public void runAtTickTime(long tickTime, Runnable task) { scheduled.add(new Scheduled(tickTime, task)); }

    public State state() { return state; }

    public int getTick() { return tick; }

    /** Why the test failed (null unless FAILED). */
    public RuntimeException error() { return error; }

    /** Fails the test (if still running) with this error. */
    public void fail(RuntimeException e) {
        if (state == State.RUNNING) {
            state = State.FAILED;
            error = e;
        }
    }

    public void start(Consumer<GameTestHelper> body) {
        try {
            body.accept(this);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /** Advances the test by one tick (call after the world ticked) and returns its state. */
    public State tick() {
        if (state != State.RUNNING) return state;
        tick++;
        try {
            for (Scheduled s : new ArrayList<>(scheduled))
                if (s.tick() <= tick) {
                    scheduled.remove(s);
                    s.task().run();
                }
        } catch (RuntimeException e) {
            fail(e);
            return state;
        }
        if (successCondition != null && state == State.RUNNING) {
            try {
                successCondition.run();
                state = State.SUCCEEDED;
            } catch (GameTestAssertException e) {
                lastFailure = e;
            } catch (RuntimeException e) {
                fail(e);
            }
        }
        if (state == State.RUNNING && tick >= maxTicks)
            fail(lastFailure != null ? lastFailure : assertionException(Component.literal("Test timed out after " + maxTicks + " ticks")));
        return state;
    }

    /** Removes the mock players and releases the area's chunks. */
    public void cleanup() {
        for (ServerPlayer p : mockPlayers) level.removePlayer(p);
        forceArea(false);
    }
}
