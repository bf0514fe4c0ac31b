// Stand-in for Brigadier (stubs/): written from Permission Manager's calls, not Mojang's code.
// Parses a command word by word along the tree: a literal first, then an argument that parses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(words, words.length, source, args);
        if (node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** What tab completion offers for the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        List<String> out = new ArrayList<>();
        try {
            String partial = words[words.length - 1];
            for (ArgumentBuilder<S, ?> child : walk(words, words.length - 1, source, args).getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(partial)) out.add(literal.getLiteral());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    @SuppressWarnings("unchecked")
                    SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                    out.addAll(provider.getSuggestions(new CommandContext<>(source, args),
                            new com.mojang.brigadier.suggestion.SuggestionsBuilder(partial)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return out;
    }

    private ArgumentBuilder<S, ?> walk(String[] words, int count, S source, Map<String, Object> args) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count; i++) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[i])
                        && child.getRequirement().test(source)) {
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (next != null) break;
                // The first argument child that parses is taken, with no backtracking if a later
                // word then fails; Brigadier itself parses every relevant child and keeps the best
                // result.
                if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(source)) continue;
                boolean greedy = argument.getType().greedy();
                try {
                    args.put(argument.getName(), argument.getType().parse(greedy ? String.join(" ", Arrays.copyOfRange(words, i, count)) : words[i]));
                    next = child;
                    if (greedy) i = count - 1;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException(UNKNOWN);
            node = next;
        }
        return node;
    }
}
