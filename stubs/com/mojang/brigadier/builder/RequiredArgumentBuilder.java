// Stand-in for Brigadier's RequiredArgumentBuilder: only what the canjuanzhi mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    @Override
    public ArgumentCommandNode<S, T> build() {
        // Brigadier's build also passes a redirect modifier, a fork flag and a suggestion
        // provider; this stub drops all three.
        ArgumentCommandNode<S, T> node = new ArgumentCommandNode<>(name, type, command, requirement, target);
        for (CommandNode<S> child : arguments) node.addChild(child);
        return node;
    }
}
