// Stand-in for brigadier's CommandDispatcher: only what this project calls, written from its callers.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the input (without a leading slash) against the tree and runs the command it reaches.
     * A literal child that matches the next word is the only path tried; otherwise the argument
     * children are tried in order. Nodes whose requirement fails for the source are invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parseChildren(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /** Parses what follows node; fills arguments and returns the command of the last node reached. */
    private Command<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) {
                return node.getCommand();
            }
            // Brigadier's built-in text for this error is "Unknown command"; this stub uses
            // different wording.
            throw reader.error("Unknown or incomplete command");
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw reader.error("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String word = nextWord(reader);
        LiteralCommandNode<S> literal = node.getLiteralChild(word);
        if (literal != null) {
            if (!literal.canUse(source)) {
                throw reader.error("Unknown or incomplete command");
            }
            reader.setCursor(start + word.length());
            return parseChildren(literal, reader, source, arguments);
        }
        CommandSyntaxException firstError = null;
        for (ArgumentCommandNode<S, ?> argument : node.getArgumentChildren()) {
            if (!argument.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                attempt.put(argument.getName(), value);
                Command<S> command = parseChildren(argument, reader, source, attempt);
                arguments.clear();
                arguments.putAll(attempt);
                return command;
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        // When several argument children fail, this rethrows the first one's error. Brigadier
        // rethrows a child's error only when exactly one child failed, and otherwise reports a
        // generic unknown-command or incorrect-argument error.
        if (firstError != null) {
            throw firstError;
        }
        reader.setCursor(start);
        throw reader.error(node.getArgumentChildren().isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command");
    }

    private static String nextWord(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        return space < 0 ? rest : rest.substring(0, space);
    }
}
