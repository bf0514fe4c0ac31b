// Stand-in for Brigadier (stubs/): written from Permission Manager's calls, not Mojang's code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
