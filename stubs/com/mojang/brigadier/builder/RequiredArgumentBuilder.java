// Stand-in for Brigadier: a node that takes the rest of the line as a named greedy string.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;

    public RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> self() {
        return this;
    }
}
