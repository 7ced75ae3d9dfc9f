// Stand-in for Brigadier's dispatcher: walks the typed line through the registered command tree
// and runs the command of the node where the line ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(ArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Throws IllegalArgumentException for an unknown or incomplete command. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S>> nodes = roots;
        ArgumentBuilder<S> node = null;
        String rest = input;
        do {
            String left = null;
            for (ArgumentBuilder<S> child : nodes) {
                left = child.parse(rest, arguments);
                if (left != null) {
                    node = child;
                    break;
                }
            }
            // Brigadier throws CommandSyntaxException here instead.
            if (left == null) throw new IllegalArgumentException("Unknown command: " + input);
            rest = left;
            nodes = node.getChildren();
        } while (!rest.isEmpty());
        if (node.getCommand() == null) throw new IllegalArgumentException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
