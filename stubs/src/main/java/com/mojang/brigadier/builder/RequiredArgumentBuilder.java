// Stand-in for Brigadier's argument node, for a greedy string: its value is the rest of the line.
package com.mojang.brigadier.builder;

import java.util.Map;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S> {

    private final String name;

    public RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    @Override
    public String parse(String input, Map<String, Object> arguments) {
        if (input.isEmpty()) return null;
        arguments.put(name, input);
        return "";
    }
}
