// Stand-in for Brigadier's command builders; each builder is also its node in the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S> {

    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public List<ArgumentBuilder<S>> getChildren() {
        return children;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Reads this node at the start of input, keeping any argument value, and returns the input
     * after it and its separating space, or null when the input doesn't start with this node.
     */
    public abstract String parse(String input, Map<String, Object> arguments);
}
