// Stand-in for Mojang's com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single word, up to the next space; or, greedy, the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String word = greedy ? reader.getString().substring(reader.getCursor()) : reader.readUnquotedString();
        if (greedy) reader.setCursor(reader.getString().length());
        // Empty input throws here for both kinds, where Brigadier returns an empty string.
        if (word.isEmpty()) throw reader.error("Expected a word");
        return word;
    }
}
