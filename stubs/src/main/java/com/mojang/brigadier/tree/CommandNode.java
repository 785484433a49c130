// Stand-in for Mojang's com.mojang.brigadier.tree.CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** One node of the command tree: a literal word when {@code type} is null, else a typed argument. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getChildren() { return children; }
    public boolean canUse(S source) { return requirement.test(source); }

    /** Adds a child, literals ahead of arguments; a child of the same name replaces the old one. */
    public void addChild(CommandNode<S> child) {
        children.removeIf(c -> c.name.equals(child.name));
        children.add(child);
        children.sort((a, b) -> Boolean.compare(a.type != null, b.type != null));
    }

    /**
     * Reads this node's token: false when a literal does not match, an exception when an
     * argument does not parse.
     */
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) return reader.readUnquotedString().equals(name);
        arguments.put(name, type.parse(reader));
        return true;
    }
}
