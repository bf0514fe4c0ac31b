// Stand-in for Brigadier (stubs/): written from Permission Manager's calls, not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses one word, or with {@link #greedy()} the rest of the input. */
    T parse(String input) throws CommandSyntaxException;

    default boolean greedy() { return false; }
}
