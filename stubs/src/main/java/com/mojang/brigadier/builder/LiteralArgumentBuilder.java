// Stand-in for brigadier's LiteralArgumentBuilder: only what this project calls, written from its callers.
package com.mojang.brigadier.builder;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    // Covariant overrides: on the raw type these erase to LiteralArgumentBuilder, not ArgumentBuilder.
    @Override
    public LiteralArgumentBuilder<S> then(ArgumentBuilder<S, ?> argument) {
        return super.then(argument);
    }

    @Override
    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        return super.executes(command);
    }

    @Override
    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        return super.requires(requirement);
    }

    @Override
    public LiteralCommandNode<S> build() {
        // A same-named child of another kind replaces the earlier one here, while brigadier merges
        // any same-named child into the existing one.
        return withChildren(new LiteralCommandNode<>(literal, getCommand(), getRequirement()));
    }
}
