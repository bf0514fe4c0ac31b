// Stand-in for Brigadier (stubs/): written from Permission Manager's calls, not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String input) { return input; }

    @Override
    public boolean greedy() { return greedy; }
}
