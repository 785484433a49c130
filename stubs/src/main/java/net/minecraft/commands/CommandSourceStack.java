// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/** Who runs a command, where, with which permission level; feedback goes to {@code output}. */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final ServerLevel level;
    private final Vec3 position;
    private final @Nullable Entity entity;
    private final int permission;

    public CommandSourceStack(Consumer<Component> output, ServerLevel level, Vec3 position,
            @Nullable Entity entity, int permission) {
        this.output = output;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permission = permission;
    }

    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public @Nullable Entity getEntity() { return entity; }
    public @Nullable ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        ServerPlayer player = getPlayer();
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here", "", 0);
        return player;
    }

    public boolean hasPermission(int level) { return permission >= level; }

    /**
     * broadcastToOps is ignored here, so the message only reaches the output, while Minecraft also
     * relays it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }

    /**
     * This forwards the message unstyled, where Minecraft colours failures red.
     */
    public void sendFailure(Component message) {
        output.accept(message);
    }
}
