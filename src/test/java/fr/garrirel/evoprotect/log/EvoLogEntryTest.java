/*
 * Checks that EvoLogEntry survives a storage round trip with its block properties, rejects
 * malformed lines and builds its display line; state() is shared with EvoProtectTest.
 */
package fr.garrirel.evoprotect.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

public class EvoLogEntryTest {
    /**
     * Throws CommandSyntaxException for an id the registry does not hold, so a typo fails the test
     * rather than giving a null state.
     */
    public static BlockState state(String text) throws CommandSyntaxException {
        return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), text, false).blockState();
    }

    @Test
    void storageLineKeepsPropertiesAndRejectsMalformedLines() throws Exception {
        EvoLogEntry entry = new EvoLogEntry(1234L, "Steve", "minecraft:overworld", new BlockPos(1, -2, 3), "place",
                state("minecraft:air"), state("minecraft:oak_door[facing=north,open=false]"));

        assertEquals(entry, EvoLogEntry.fromStorageLine(entry.toStorageLine()));
        // Nine fields with the last one empty: an empty after state fails to parse, so the line is
        // rejected like the bad time and the unknown block below.
        String line = "1234\tSteve\tminecraft:overworld\t1\t-2\t3\tplace\tminecraft:air\t";
        assertNull(EvoLogEntry.fromStorageLine(line));
        assertNull(EvoLogEntry.fromStorageLine(line.replace("1234", "12x4") + "minecraft:stone"));
        assertNull(EvoLogEntry.fromStorageLine(line + "minecraft:nope"));
        assertNull(EvoLogEntry.fromStorageLine(" "));
    }

    @Test
    void displayLineNamesPlayerVerbBlockAndPosition() throws Exception {
        // 900000 ms is 0.25 h, and %.2f keeps printing 0.25 until 18 s more have passed, when the
        // value reaches 0.255.
        long quarterHourAgo = System.currentTimeMillis() - 900_000L;
        EvoLogEntry entry = new EvoLogEntry(quarterHourAgo, "Steve", "minecraft:overworld", new BlockPos(10, 64, -3), "break",
                state("minecraft:stone"), state("minecraft:air"));

        assertEquals("0.25/h ago - Steve broke minecraft:stone (10/64/-3)", entry.toCoreStyleLine());
        // A place shows its after state, dirt, not the air that was there before.
        assertTrue(new EvoLogEntry(quarterHourAgo, "Alex", "minecraft:overworld", new BlockPos(0, 0, 0), "place",
                state("minecraft:air"), state("minecraft:dirt")).toCoreStyleLine().endsWith("Alex placed minecraft:dirt (0/0/0)"));
    }
}
