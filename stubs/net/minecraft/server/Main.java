// Stand-in for the dedicated server and its mod loader: constructs the @Mod classes named on the
// command line, registers their commands, and plays players' actions read from standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Main {
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static final ServerLevel OVERWORLD = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();
    private static final Set<String> OPERATORS = new HashSet<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        for (String name : args) {
            Class<?> mod = Class.forName(name);
            if (mod.isAnnotationPresent(Mod.class)) mod.getConstructor().newInstance();
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Each line until stop is a scripted action or a command; unlike the real console, a
        // command needs a leading slash, and op, deop and block are handled here rather than as
        // commands.
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            try {
                run(line.strip());
            } catch (Exception e) {
                System.out.println("[Server] " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    private static void run(String line) throws Exception {
        if (line.isEmpty()) return;
        String[] word = line.split(" +");
        if (line.startsWith("/")) {
            DISPATCHER.execute(line.substring(1), new CommandSourceStack(null, 4));
        } else if (word[0].equals("op") && word.length == 2) {
            OPERATORS.add(word[1]);
        } else if (word[0].equals("deop") && word.length == 2) {
            OPERATORS.remove(word[1]);
        } else if (word[0].equals("block") && word.length == 4) {
            System.out.println("[Server] " + BlockStateParser.serialize(OVERWORLD.getBlockState(pos(word, 1))));
        } else if (word.length > 1 && word[1].startsWith("/")) {
            ServerPlayer player = player(word[0]);
            String command = line.substring(line.indexOf('/') + 1);
            DISPATCHER.execute(command, new CommandSourceStack(player, OPERATORS.contains(word[0]) ? 4 : 0));
        } else if (word.length == 5 && word[1].equals("tp")) {
            player(word[0]).position = pos(word, 2);
        } else if (word.length == 3 && word[1].equals("gamemode") && word[2].matches("creative|survival")) {
            player(word[0]).creative = word[2].equals("creative");
        } else if (word.length == 6 && word[1].equals("place")) {
            place(player(word[0]), pos(word, 2), BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), word[5], false).blockState());
        } else if (word.length == 5 && word[1].equals("break")) {
            breakBlock(player(word[0]), pos(word, 2));
        } else if (word.length == 5 && word[1].equals("use")) {
            PlayerInteractEvent.RightClickBlock click = use(player(word[0]), pos(word, 2));
            System.out.println("[Server] " + (click.isCanceled() ? "Click cancelled: " + click.getCancellationResult() : "The block reacted"));
        } else {
            System.out.println("[Server] Unknown line: " + line);
        }
    }

    /** Sets the state, then posts EntityPlaceEvent and undoes the change if it is cancelled. */
    public static void place(ServerPlayer player, BlockPos pos, BlockState placed) {
        ServerLevel level = player.serverLevel();
        BlockSnapshot before = new BlockSnapshot(level.getBlockState(pos));
        level.setBlock(pos, placed, Block.UPDATE_ALL);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, before, player)).isCanceled()) {
            level.setBlock(pos, before.getState(), Block.UPDATE_ALL);
        }
    }

    /** Posts BreakEvent; unless it is cancelled, only the block's fluid remains. */
    public static void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        }
    }

    /** Posts RightClickBlock before the block reacts. */
    public static PlayerInteractEvent.RightClickBlock use(ServerPlayer player, BlockPos pos) {
        // Only the event is posted; no block reacts afterwards here, so doors and levers keep
        // their state whether or not the click is cancelled.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, player.serverLevel(), new BlockHitResult(pos)));
    }

    /** A player comes into being the first time a line names it: survival, not an operator, at 0 64 0. */
    private static ServerPlayer player(String name) {
        return PLAYERS.computeIfAbsent(name, n -> new ServerPlayer(OVERWORLD, n));
    }

    private static BlockPos pos(String[] word, int from) {
        return new BlockPos(Integer.parseInt(word[from]), Integer.parseInt(word[from + 1]), Integer.parseInt(word[from + 2]));
    }
}
