package fr.garrirel.evoprotect.log;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One logged change. The states are kept whole, so rollback and restore bring back their
 * properties too.
 */
public record EvoLogEntry(
        long time,
        String player,
        String dimension,
        BlockPos pos,
        String action,
        BlockState before,
        BlockState after
) {
    /**
     * Only block changes are set back. Interactions store the same state twice and are skipped.
     */
    public boolean isRollbackable() {
        return action.equals("place") || action.equals("break");
    }

    /**
     * Tab-separated: time, player, dimension, x, y, z, action, before, after.
     */
    public String toStorageLine() {
        return String.join("\t",
                Long.toString(time),
                player,
                dimension,
                Integer.toString(pos.getX()),
                Integer.toString(pos.getY()),
                Integer.toString(pos.getZ()),
                action,
                BlockStateParser.serialize(before),
                BlockStateParser.serialize(after)
        );
    }

    /**
     * Null for a blank or malformed line: wrong field count, a bad number or an unknown block.
     */
    public static EvoLogEntry fromStorageLine(String line) {
        if (line == null || line.isBlank()) return null;

        String[] fields = line.split("\t", -1);
        if (fields.length != 9) return null;

        try {
            return new EvoLogEntry(
                    Long.parseLong(fields[0]),
                    fields[1],
                    fields[2],
                    new BlockPos(Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5])),
                    fields[6],
                    parseState(fields[7]),
                    parseState(fields[8])
            );
        } catch (NumberFormatException | CommandSyntaxException e) {
            return null;
        }
    }

    /**
     * For example "0.25/h ago - Steve broke minecraft:stone (10/64/-3)". A place shows the placed
     * block, every other action the block that was there.
     */
    public String toCoreStyleLine() {
        String verb = switch (action) {
            case "place" -> "placed";
            case "break" -> "broke";
            case "container" -> "opened";
            case "door" -> "used";
            case "click" -> "clicked";
            default -> action;
        };
        BlockState shown = action.equals("place") ? after : before;
        double hours = (System.currentTimeMillis() - time) / 3_600_000.0;

        return String.format(Locale.ROOT, "%.2f/h ago - %s %s %s (%d/%d/%d)",
                hours, player, verb, BuiltInRegistries.BLOCK.getKey(shown.getBlock()),
                pos.getX(), pos.getY(), pos.getZ());
    }

    private static BlockState parseState(String text) throws CommandSyntaxException {
        return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), text, false).blockState();
    }
}
