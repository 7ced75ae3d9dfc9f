// Stand-in for Brigadier's command: what a node runs; returns its result count.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    /**
     * No CommandSyntaxException here, unlike Brigadier.
     */
    int run(CommandContext<S> context);
}
