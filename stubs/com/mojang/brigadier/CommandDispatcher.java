// Stand-in for Brigadier: holds the registered commands and runs a command line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the nodes word by word, a greedy argument taking the rest of the line, and runs the
     * deepest node's command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        String rest = input.strip();
        while (!rest.isEmpty()) {
            String word = rest.split(" ", 2)[0];
            ArgumentBuilder<S, ?> next = null;
            // Children are tried in registration order and the first match wins, so an argument
            // child added before a literal swallows its word; Brigadier prefers a matching
            // literal.
            for (ArgumentBuilder<S, ?> child : options) {
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    rest = rest.substring(word.length()).strip();
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    arguments.put(argument.getName(), rest);
                    rest = "";
                } else {
                    continue;
                }
                next = child;
                break;
            }
            if (next == null || !next.getRequirement().test(source)) {
                throw new CommandSyntaxException("Unknown or refused command: " + input);
            }
            node = next;
            options = next.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
