// Stand-in for Brigadier (stubs/): written from Permission Manager's calls, not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum, maximum;

    private DoubleArgumentType(double minimum, double maximum) { this.minimum = minimum; this.maximum = maximum; }

    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String input) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble also accepts forms such as 1e3 or Infinity. Brigadier's reader
            // reads only digits, dots and minus signs, so it rejects them.
            value = Double.parseDouble(input);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + input + "'");
        }
        if (value < minimum) throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + value);
        return value;
    }
}
