/*
 * Drives the mod end to end as a server would. The mod is constructed once and its commands go
 * into one shared dispatcher. Each test then places, breaks and clicks blocks through Main's
 * static helpers and reads back the log or the replies its commands print. Before every test the
 * properties file is deleted, the mod reloaded, the log purged and INSPECTORS cleared, so tests
 * share the static mod but not its contents. Replies are caught by swapping System.out, and log
 * lines are counted by the "/h ago - " marker that toCoreStyleLine writes.
 */
package fr.garrirel.evoprotect;

import static fr.garrirel.evoprotect.log.EvoLogEntryTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.garrirel.evoprotect.log.EvoLogEntry;
import fr.garrirel.evoprotect.log.EvoLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The mod as the server joins it: constructed once, commands registered, events posted. */
class EvoProtectTest {
    static final Path PROPERTIES = Path.of("config", "evoprotect.properties");
    static final Path DATA = Path.of("config", "evoprotect-data.tsv");
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    /**
     * With no player, CommandSourceStack prints replies to standard output with a "[Server] "
     * prefix, which is where output() catches them.
     */
    static final CommandSourceStack CONSOLE = new CommandSourceStack(null, 4);

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh overworld and new
     * players, and a creative flag set in one test does not carry into the next.
     */
    final ServerLevel world = level("overworld");
    final ServerPlayer steve = new ServerPlayer(world, "Steve");
    final ServerPlayer alex = new ServerPlayer(world, "Alex");
    final CommandSourceStack op = new CommandSourceStack(steve, 4);

    @BeforeAll
    static void startServer() throws Exception {
        Files.deleteIfExists(PROPERTIES);
        Files.deleteIfExists(DATA);
        // The mod is constructed before RegisterCommandsEvent is posted, so that whatever it put
        // on the event bus can add its commands to DISPATCHER.
        new EvoProtect();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void defaults() throws Exception {
        // Deleting the file before reload brings every setting back to its default; the purge and
        // clear then drop entries and inspectors left by the previous test.
        Files.deleteIfExists(PROPERTIES);
        EvoProtect.reload();
        EvoProtect.logger().purgeAll();
        EvoProtect.INSPECTORS.clear();
    }

    @Test
    void loadingWritesDefaultsAndReloadReadsEdits() throws Throwable {
        assertTrue(Files.readString(PROPERTIES).contains("defaultRadius=12\n"));
        assertTrue(run(CONSOLE, "evo status").contains("Default radius: 12"));

        // The unreadable defaultLimit=many is expected to fall back to 20 while the valid radius 5
        // applies, and the file must stay exactly as written, so reload may not rewrite a file it
        // finds.
        Files.writeString(PROPERTIES, "defaultRadius=5\ndefaultLimit=many\n");
        assertTrue(run(CONSOLE, "evo reload").contains("Configuration reloaded."));
        assertTrue(run(CONSOLE, "evo status").contains("Default radius: 5"));
        assertEquals(20, EvoProtect.config().defaultLimit());
        assertEquals("defaultRadius=5\ndefaultLimit=many\n", Files.readString(PROPERTIES));
    }

    @Test
    void logsChangesAndInteractionsAsConfigured() throws Exception {
        act(steve);
        // Newest first: act places, breaks, then clicks chest, door, lever and stone, and the two
        // clicks after the door leave a single click entry, so six actions give five entries.
        assertEquals(List.of("click", "door", "container", "break", "place"), actions());

        String[][] cases = {
                {"enabled=false"},
                {"logBlockBreaks=false", "click", "door", "container", "place"},
                {"logBlockPlaces=false", "click", "door", "container", "break"},
                {"logInteractions=false", "break", "place"},
        };
        for (String[] setting : cases) {
            // configure writes only this line, so the previous row's setting is back to its
            // default, and the purge keeps earlier rows' entries out of the count.
            configure(setting[0]);
            EvoProtect.logger().purgeAll();
            act(steve);
            assertEquals(List.of(setting).subList(1, setting.length), actions(), setting[0]);
        }

        // In creative mode with logCreative=false nothing may be logged, interactions included.
        configure("logCreative=false");
        EvoProtect.logger().purgeAll();
        steve.creative = true;
        act(steve);
        assertEquals(List.of(), actions());
    }

    @Test
    void lookupFiltersAndClamps() throws Throwable {
        place(steve, new BlockPos(1, 64, 0), "minecraft:stone");
        place(alex, new BlockPos(2, 64, 0), "minecraft:dirt");
        world.setBlock(new BlockPos(3, 64, 0), state("minecraft:chest"), Block.UPDATE_ALL);
        use(alex, new BlockPos(3, 64, 0));
        place(steve, new BlockPos(40, 64, 0), "minecraft:stone");
        // A second Steve on a nether level of his own, so only the dimension keeps this place out
        // of every lookup below.
        place(new ServerPlayer(level("the_nether"), "Steve"), new BlockPos(0, 64, 0), "minecraft:stone");
        // Old goes straight into the data file two hours back, so reload must read the file again
        // for it to appear; it is the only entry that t:1h drops.
        Files.writeString(DATA, new EvoLogEntry(System.currentTimeMillis() - 7_200_000L, "Old", "minecraft:overworld",
                new BlockPos(0, 64, 1), "break", state("minecraft:dirt"), state("minecraft:air")).toStorageLine() + "\n",
                StandardOpenOption.APPEND);
        EvoProtect.reload();

        // Around Steve, the default radius 12 takes (1,64,0), (2,64,0), the chest and Old's
        // (0,64,1), but not (40,64,0) or the nether place, giving 4; r:1 keeps only (1,64,0) and
        // (0,64,1).
        assertEquals(4, lines(run(op, "evo lookup")));
        assertEquals(2, lines(run(op, "evo lookup u:alex")));
        assertEquals(3, lines(run(op, "evo lookup a:block")));
        assertEquals(1, lines(run(op, "evo lookup a:interaction")));
        assertEquals(3, lines(run(op, "evo lookup t:1h")));
        assertEquals(4, lines(run(op, "evo lookup t:3h")));
        assertEquals(2, lines(run(op, "evo lookup r:1")));
        assertEquals(1, lines(run(op, "evo lookup l:1")));
        String wide = run(op, "evo lookup r:500 l:1000");
        // Radius 500 and limit 1000 are expected to be clamped to 128 and 300; the wider radius
        // now also reaches (40,64,0), for 5 lines.
        assertTrue(wide.contains("Lookup radius=128, limit=300"));
        assertEquals(5, lines(wide));
    }

    @Test
    void rollbackAndRestoreSetBlockChangesOnly() throws Throwable {
        BlockPos placedThenBroken = new BlockPos(1, 64, 0);
        BlockPos broken = new BlockPos(2, 64, 0);
        BlockPos chest = new BlockPos(3, 64, 0);
        world.setBlock(broken, state("minecraft:dirt"), Block.UPDATE_ALL);
        world.setBlock(chest, state("minecraft:chest"), Block.UPDATE_ALL);
        place(steve, placedThenBroken, "minecraft:stone");
        Main.breakBlock(steve, placedThenBroken);
        Main.breakBlock(steve, broken);
        use(steve, chest);
        world.setBlock(chest, state("minecraft:barrel"), Block.UPDATE_ALL);

        // Only the place and the two breaks count. Rollback ends on the oldest logged state, so
        // placedThenBroken gets the place's before state, air, not the break's before state,
        // stone. The barrel stays because the chest use is never set back.
        assertTrue(run(op, "evo rollback u:Steve").contains("Blocks changed: 3"));
        assertEquals(state("minecraft:air"), world.getBlockState(placedThenBroken));
        assertEquals(state("minecraft:dirt"), world.getBlockState(broken));
        assertEquals(state("minecraft:barrel"), world.getBlockState(chest));

        assertTrue(run(op, "evo restore u:Steve").contains("Blocks changed: 3"));
        // Restore runs the other way and ends on the break's after state, air, rather than the
        // placed stone.
        assertEquals(state("minecraft:air"), world.getBlockState(placedThenBroken), "restore ends on the newest state");
        assertEquals(state("minecraft:air"), world.getBlockState(broken));
        assertEquals(state("minecraft:barrel"), world.getBlockState(chest));
    }

    @Test
    void inspectorListsTheClickedBlockAndCancelsTheClick() throws Throwable {
        BlockPos chest = new BlockPos(5, 64, 5);
        place(steve, chest, "minecraft:chest");
        place(steve, new BlockPos(5, 64, 6), "minecraft:stone");

        assertTrue(run(op, "evo inspect").contains("Inspector enabled."));
        String[] click = new String[1];
        String shown = output(() -> click[0] = use(steve, chest) ? "cancelled" : "reacted");
        assertEquals("cancelled", click[0]);
        assertTrue(shown.contains("(5/64/5)"));
        // Only the clicked chest at (5,64,5) is listed, not the stone at (5,64,6), and the
        // inspecting click itself adds no log entry.
        assertEquals(1, lines(shown), "only the clicked block's change is listed");
        assertEquals(List.of("place", "place"), actions());

        assertTrue(run(op, "evo inspect").contains("Inspector disabled."));
        // The console has no player, so inspect must be refused with this message.
        assertTrue(run(CONSOLE, "evo inspect").contains("This command must be used by a player."));
    }

    @Test
    void purgeEmptiesTheLogAndMaxEntriesDropsTheOldest() throws Throwable {
        act(steve);
        assertTrue(run(CONSOLE, "evo purge").contains("Entries removed: 5"));
        assertEquals(0, EvoProtect.logger().count());
        assertEquals("", Files.readString(DATA));

        configure("maxEntries=3");
        act(steve);
        assertEquals(List.of("click", "door", "container"), actions());
    }

    @Test
    void logSurvivesARestartAndSkipsMalformedLines() throws Exception {
        act(steve);
        // Two bad lines follow act's five entries, one with no tabs and one naming an unknown
        // block; both must be skipped.
        Files.writeString(DATA, "not an entry\n1\tSteve\tminecraft:overworld\t0\t0\t0\tbreak\tminecraft:nope\tminecraft:air\n",
                StandardOpenOption.APPEND);

        // A second EvoLogger built from the same config plays the part of a restart and must hold
        // the five good entries in the same order as the live logger.
        EvoLogger restarted = new EvoLogger(EvoProtect.config());
        assertEquals(5, restarted.count());
        assertEquals(EvoProtect.logger().lookup("minecraft:overworld", null, 0, null, 0L, null, 100),
                restarted.lookup("minecraft:overworld", null, 0, null, 0L, null, 100));
    }

    @Test
    void helpAndStatusAnswerOperatorsOnly() throws Throwable {
        assertTrue(run(op, "evo").contains("/evo rollback [u:<user>] [r:<radius>] [t:<time>]"));
        assertTrue(run(op, "evo status").contains("Entries: 0"));
        CommandSourceStack player = new CommandSourceStack(alex, 0);
        // The dispatcher throws CommandSyntaxException when a node's requirement refuses the
        // source, so a level-0 player gets an exception rather than a reply.
        assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("evo status", player));
    }

    /** A place and a break at one spot, then clicks on a chest, a door, a lever and stone. */
    void act(ServerPlayer player) throws Exception {
        // The place and the break share (1,64,1); the clicked blocks stand at x 0 to 3 on y 65, z
        // 1, so none of them is the broken spot.
        place(player, new BlockPos(1, 64, 1), "minecraft:stone");
        Main.breakBlock(player, new BlockPos(1, 64, 1));
        String[] clicked = {"minecraft:chest", "minecraft:oak_door[facing=north]", "minecraft:lever", "minecraft:stone"};
        for (int i = 0; i < clicked.length; i++) {
            world.setBlock(new BlockPos(i, 65, 1), state(clicked[i]), Block.UPDATE_ALL);
            use(player, new BlockPos(i, 65, 1));
        }
    }

    static List<String> actions() {
        return EvoProtect.logger().lookup("minecraft:overworld", null, 0, null, 0L, null, 100)
                .stream().map(EvoLogEntry::action).toList();
    }

    static void configure(String... lines) throws Exception {
        // Files.write replaces the whole file, so any setting not listed returns to its default on
        // reload.
        Files.write(PROPERTIES, List.of(lines));
        EvoProtect.reload();
    }

    static ServerLevel level(String name) {
        return new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", name)));
    }

    static void place(ServerPlayer player, BlockPos pos, String text) throws Exception {
        Main.place(player, pos, state(text));
    }

    /** True when the click was cancelled. */
    static boolean use(ServerPlayer player, BlockPos pos) {
        return Main.use(player, pos).isCanceled();
    }

    static String run(CommandSourceStack source, String command) throws Throwable {
        return output(() -> DISPATCHER.execute(command, source));
    }

    static String output(Executable action) throws Throwable {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.execute();
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The log lines in a lookup or inspector answer. */
    static long lines(String output) {
        // Header lines such as "Lookup radius=128, limit=300" lack the marker and are not counted.
        return output.lines().filter(line -> line.contains("/h ago - ")).count();
    }
}
