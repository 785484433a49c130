// Stand-in host launcher: the console lines for what a player's hands do (vanilla /give, /tp, /fill; /use, /sneak, /jump, /press, /close, /hover).
package host;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.ClientInput;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Registered by the host on the server's dispatcher; the mouse and key lines act through the client, as the player's input does. */
final class PlayerCommands {
    private static final IntegerArgumentType BLOCK = integer(-30_000_000, 30_000_000);

    private PlayerCommands() {}

    static void register(Host h, CommandDispatcher<CommandSourceStack> d) {
        // Targets take only @s, @p or this player's own name. The item is a Brigadier word, which
        // cannot hold a colon, so only ids without a namespace, such as stone, parse. Vanilla
        // /give takes any entity selector and namespaced ids with components.
        d.register(literal("give").then(argument("targets", word()).then(argument("item", word()).executes(c -> give(h, c, 1))
                .then(argument("count", integer(1, 6400)).executes(c -> give(h, c, getInteger(c, "count")))))));
        FloatArgumentType angle = FloatArgumentType.floatArg(-360F, 360F);
        // Coordinates are plain numbers with no ~ or ^ forms, and the command always moves this
        // one player, where vanilla /tp takes targets and relative positions.
        d.register(literal("tp").then(xyz("", FloatArgumentType.floatArg(-3.0E7F, 3.0E7F),
                z -> z.executes(c -> tp(h, c, h.player.getYRot(), h.player.getXRot()))
                .then(argument("yaw", angle).then(argument("pitch", angle)
                        .executes(c -> tp(h, c, FloatArgumentType.getFloat(c, "yaw"), FloatArgumentType.getFloat(c, "pitch"))))))));
        // The block is a bare id, as for /give, with no block-state properties and none of vanilla
        // /fill's modes such as replace or hollow.
        d.register(literal("fill").then(xyz("1", BLOCK, z1 -> z1.then(xyz("2", BLOCK,
                z2 -> z2.then(argument("block", word()).executes(c -> fill(h, c))))))));
        d.register(literal("use").executes(c -> result(h.client.gameMode.useItem(h.client.player, InteractionHand.MAIN_HAND)))
                .then(xyz("", BLOCK, z -> z.executes(c -> useOn(h, c, "up"))
                        .then(argument("face", word()).executes(c -> useOn(h, c, getString(c, "face"))))))
                .then(argument("entity", word()).executes(c -> useEntity(h, c))));
        d.register(literal("sneak").then(literal("on").executes(c -> sneak(h, true))).then(literal("off").executes(c -> sneak(h, false))));
        d.register(literal("jump").then(argument("ticks", integer(1, 1_000_000)).executes(c -> {
            ClientInput.Keys held = h.client.player.input.keyPresses;
            h.client.player.input.keyPresses = new ClientInput.Keys(held.forward(), true, held.shift());
            h.tick(getInteger(c, "ticks"));
            h.client.player.input.keyPresses = held;
            Vec3 p = h.player.position(); // where the player sees themselves now
            c.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "%s is at %.1f, %.1f, %.1f",
                    h.player.getScoreboardName(), p.x, p.y, p.z)), false);
            return 1;
        })));
        d.register(literal("press").then(argument("label", StringArgumentType.greedyString()).executes(c -> {
            String label = getString(c, "label");
            if (h.client.screen == null) throw fail("No screen is open");
            Button b = h.client.screen.renderables().stream().filter(x -> x.getMessage().getString().equals(label)).findFirst()
                    .orElseThrow(() -> fail("No button '" + label + "'; the screen has "
                            + h.client.screen.renderables().stream().map(x -> x.getMessage().getString()).toList()));
            b.onPress();
            return 1;
        })));
        d.register(literal("close").executes(c -> {
            h.client.setScreen(null);
            h.client.player.containerMenu = h.player.containerMenu = null;
            return 1;
        }));
        d.register(literal("hover").executes(c -> hover(h, c, "mainhand"))
                .then(argument("slot", word()).executes(c -> hover(h, c, getString(c, "slot")))));
    }

    private static CommandSyntaxException fail(String message) { return new CommandSyntaxException(message, "", 0); }

    private static int result(net.minecraft.world.InteractionResult r) { return r.consumesAction() ? 1 : 0; }

    /** Arguments x, y, z (each name ending in n); {@code z} adds what follows the z argument. */
    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> xyz(String n, ArgumentType<T> type,
            UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, T>> z) {
        return argument("x" + n, type).then(argument("y" + n, type).then(z.apply(argument("z" + n, type))));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c, String n) {
        return new BlockPos(getInteger(c, "x" + n), getInteger(c, "y" + n), getInteger(c, "z" + n));
    }

    private static <T> T lookup(Registry<T> registry, String id, String kind) throws CommandSyntaxException {
        T value = registry.getValue(Identifier.parse(id));
        if (value == null) throw fail("Unknown " + kind + " '" + id + "'");
        return value;
    }

    /** Into the inventory, stack by stack; the slot holding it becomes the selected one (the main hand). */
    private static int give(Host h, CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String who = getString(c, "targets");
        if (!who.equals("@s") && !who.equals("@p") && !who.equals(h.player.getScoreboardName())) throw fail("No player was found");
        Item item = lookup(BuiltInRegistries.ITEM, getString(c, "item"), "item");
        for (int left = count; left > 0; left -= item.getDefaultMaxStackSize())
            h.player.getInventory().add(new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize())));
        int slot = h.player.getInventory().findSlotMatchingItem(new ItemStack(item)); // the given stack, not a recorded one
        // Vanilla /give leaves the selected slot as it was; here the first slot holding the item
        // becomes the selected one.
        if (slot >= 0) h.player.getInventory().setSelectedSlot(slot);
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [").append(new ItemStack(item).getHoverName())
                .append("] to " + h.player.getScoreboardName()), false);
        return count;
    }

    private static int tp(Host h, CommandContext<CommandSourceStack> c, float yaw, float pitch) {
        Vec3 to = new Vec3(FloatArgumentType.getFloat(c, "x"), FloatArgumentType.getFloat(c, "y"), FloatArgumentType.getFloat(c, "z"));
        h.player.teleport(new TeleportTransition(h.player.level(), to, Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING));
        c.getSource().sendSuccess(() -> Component.literal("Teleported " + h.player.getScoreboardName() + " to "
                + to.x + ", " + to.y + ", " + to.z), false);
        return 1;
    }

    private static int fill(Host h, CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Block block = lookup(BuiltInRegistries.BLOCK, getString(c, "block"), "block");
        BlockPos a = pos(c, "1"), b = pos(c, "2");
        long volume = (long) (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
        if (volume > 32768) throw fail("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(a, b)) if (h.player.level().setBlock(p, block.defaultBlockState(), Block.UPDATE_ALL)) n++;
        int filled = n;
        if (n == 0) throw fail("No blocks were filled");
        c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + filled + " block(s)"), false);
        return n;
    }

    /** On the block's face; prints the blocks there that changed (the clicked one, the one before its face). */
    private static int useOn(Host h, CommandContext<CommandSourceStack> c, String face) throws CommandSyntaxException {
        Direction d = Arrays.stream(Direction.values()).filter(x -> x.getName().equals(face)).findFirst()
                .orElseThrow(() -> fail("Unknown face '" + face + "' (up, down, north, south, east, west)"));
        List<BlockPos> seen = List.of(pos(c, ""), pos(c, "").relative(d));
        Level level = h.player.level();
        List<BlockState> before = seen.stream().map(level::getBlockState).toList();
        int r = result(h.client.gameMode.useItemOn(h.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(seen.get(0)), d, seen.get(0), false)));
        for (int i = 0; i < 2; i++) {
            BlockPos at = seen.get(i);
            BlockState now = level.getBlockState(at);
            if (now != before.get(i)) c.getSource().sendSuccess(() -> Component.literal(at.toShortString() + ": " + now), false);
        }
        return r;
    }

    /** The nearest entity of the type in sight (64 blocks), when it is within reach (3 blocks of the player). */
    private static int useEntity(Host h, CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String id = getString(c, "entity");
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, id, "entity");
        Entity e = h.player.level().getEntities(h.player, h.player.getBoundingBox().inflate(64), x -> x.getType() == type).stream()
                .min(Comparator.comparingDouble(x -> x.distanceToSqr(h.player))).orElseThrow(() -> fail("No " + id + " in sight"));
        if (!h.player.getBoundingBox().inflate(3).intersects(e.getBoundingBox()))
            throw fail("The nearest " + id + " is out of reach, at " + e.blockPosition().toShortString());
        return result(h.client.gameMode.interact(h.client.player, e, InteractionHand.MAIN_HAND));
    }

    /** The sneak key: held on the client, and the server told, as the game's input packet does. */
    private static int sneak(Host h, boolean on) {
        ClientInput.Keys held = h.client.player.input.keyPresses;
        h.client.player.input.keyPresses = new ClientInput.Keys(held.forward(), held.jump(), on);
        h.client.player.setShiftKeyDown(on);
        h.player.setShiftKeyDown(on);
        return 1;
    }

    /** The item's name and tooltip lines, as hovering it in the inventory shows them. */
    private static int hover(Host h, CommandContext<CommandSourceStack> c, String slot) throws CommandSyntaxException {
        EquipmentSlot s;
        try {
            s = EquipmentSlot.valueOf(slot.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw fail("Unknown slot '" + slot + "'");
        }
        ItemStack stack = h.client.player.getItemBySlot(s);
        if (stack.isEmpty()) throw fail("Nothing in " + slot);
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        for (Component l : lines) c.getSource().sendSuccess(() -> l, false);
        return lines.size();
    }
}
