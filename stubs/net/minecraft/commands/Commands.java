// Stand-in for Minecraft: builds the nodes of a server command.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private Commands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /**
     * The type is ignored: every argument takes the rest.
     */
    public static RequiredArgumentBuilder<CommandSourceStack, String> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name);
    }
}
