// Stand-in for Minecraft 1.21.1 (stubs/): written from Permission Manager's calls, not Mojang's code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.IllegalFormatException;

public class Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, false, new Object[0]); }

    public static Component translatable(String key, Object... args) { return new Component(key, true, args); }

    public static Component empty() { return literal(""); }

    /** The stand-in draws no colours: the text stays as it is. */
    public Component withStyle(ChatFormatting style) { return this; }

    /** The text as a player reads it: a key is looked up in the lang files and its %s filled in order. */
    public String getString() {
        if (!translatable) return text;
        String template = Language.getOrDefault(text);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) strings[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(template, strings);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public String toString() { return getString(); }
}
