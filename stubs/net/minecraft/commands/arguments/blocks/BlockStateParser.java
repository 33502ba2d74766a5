// Stand-in for Minecraft: block states to and from text such as minecraft:oak_door[facing=north,open=false].
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    public record BlockResult(BlockState blockState) {
    }

    public static String serialize(BlockState state) {
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // Only the properties given at parse time are written; Minecraft writes every property of
        // the state.
        if (state.properties().isEmpty()) return id;
        return id + state.properties().entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String text, boolean allowNbt) throws CommandSyntaxException {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        Block block = lookup.get(id).orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + id + "'"));
        Map<String, String> properties = new LinkedHashMap<>();
        if (open >= 0) {
            if (!text.endsWith("]")) throw new CommandSyntaxException("Expected ']' in " + text);
            // Any key=value pair is kept; Minecraft throws when the block has no such property or
            // value.
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] keyValue = pair.split("=", -1);
                if (keyValue.length != 2 || keyValue[0].isEmpty() || keyValue[1].isEmpty()) {
                    throw new CommandSyntaxException("Expected key=value in " + text);
                }
                properties.put(keyValue[0], keyValue[1]);
            }
        }
        return new BlockResult(new BlockState(block, properties));
    }
}
