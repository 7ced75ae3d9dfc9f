// Stand-in for Brigadier's literal node: one fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S> {

    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public String parse(String input, Map<String, Object> arguments) {
        if (input.equals(literal)) return "";
        return input.startsWith(literal + " ") ? input.substring(literal.length() + 1) : null;
    }
}
