// Stand-in for Mojang's com.mojang.brigadier.ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A parsed line: the context to run, or the syntax error that stopped the parse. */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, CommandSyntaxException error) {
        this.context = context;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getError() { return error; }
}
