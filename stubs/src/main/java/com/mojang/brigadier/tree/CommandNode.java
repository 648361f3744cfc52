// Stand-in for brigadier's CommandNode: only what this project calls, written from its callers.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; a child of the same name and kind is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null && existing.getClass() == node.getClass()) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandChild : node.getChildren()) {
                existing.addChild(grandChild);
            }
        } else {
            children.put(node.getName(), node);
        }
    }

    /** The literal child whose text is exactly this word, or null. */
    public LiteralCommandNode<S> getLiteralChild(String word) {
        CommandNode<S> child = children.get(word);
        return child instanceof LiteralCommandNode<S> literal ? literal : null;
    }

    /** Argument children in the order they were added. */
    public List<ArgumentCommandNode<S, ?>> getArgumentChildren() {
        List<ArgumentCommandNode<S, ?>> result = new ArrayList<>();
        for (CommandNode<S> child : children.values()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                result.add(argument);
            }
        }
        return result;
    }
}
