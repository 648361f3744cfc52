// Stand-in for brigadier's RequiredArgumentBuilder: only what this project calls, written from its callers.
package com.mojang.brigadier.builder;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.ArgumentCommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    // Covariant overrides: on the raw type these erase to RequiredArgumentBuilder, not ArgumentBuilder.
    @Override
    public RequiredArgumentBuilder<S, T> then(ArgumentBuilder<S, ?> argument) {
        return super.then(argument);
    }

    @Override
    public RequiredArgumentBuilder<S, T> executes(Command<S> command) {
        return super.executes(command);
    }

    @Override
    public RequiredArgumentBuilder<S, T> requires(Predicate<S> requirement) {
        return super.requires(requirement);
    }

    @Override
    public ArgumentCommandNode<S, T> build() {
        // Here a later child replaces an earlier one with the same name but another kind, whereas
        // brigadier merges it into the existing node.
        return withChildren(new ArgumentCommandNode<>(name, type, getCommand(), getRequirement()));
    }
}
