// Stand-in for Brigadier's LiteralArgumentBuilder: only what the canjuanzhi mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) { this.literal = literal; }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public LiteralCommandNode<S> build() {
        // Brigadier's build also passes a redirect modifier and a fork flag; this stub has
        // neither.
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, command, requirement, target);
        for (CommandNode<S> child : arguments) node.addChild(child);
        return node;
    }
}
