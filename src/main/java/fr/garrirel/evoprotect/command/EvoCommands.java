/*
 * Builds the /evo command tree and implements each subcommand by reading the player's level and
 * position, parsing optional key:value parameters into a Params record, and calling the logger or
 * config held statically by EvoProtect. Lookup, rollback and restore share one parsing path:
 * tokens are read, defaults come from the config, and radius and limit are clamped before use.
 * Output goes through line() and fail(), which message the player directly or fall back to the
 * command source for consoles. Handlers return 1 on success and 0 when they catch an error.
 */
package fr.garrirel.evoprotect.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.garrirel.evoprotect.EvoProtect;
import fr.garrirel.evoprotect.log.EvoLogEntry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class EvoCommands {

    private EvoCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand, including help and
        // status, needs gamemaster level; bare /evo runs help.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("evo")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(ctx -> help(ctx.getSource()));

        root.then(Commands.literal("help")
                .executes(ctx -> help(ctx.getSource())));

        root.then(Commands.literal("inspect")
                .executes(ctx -> inspect(ctx.getSource())));

        // Lookup, rollback and restore each have two forms: bare, which passes an empty string so
        // every parameter takes its default, and one with a greedy string that captures the rest
        // of the line, e.g. "u:name r:10 t:2h" arrives as one string.
        root.then(Commands.literal("lookup")
                .executes(ctx -> lookup(ctx.getSource(), ""))
                .then(Commands.argument("params", StringArgumentType.greedyString())
                        .executes(ctx -> lookup(ctx.getSource(), StringArgumentType.getString(ctx, "params")))
                )
        );

        root.then(Commands.literal("rollback")
                .executes(ctx -> rollback(ctx.getSource(), ""))
                .then(Commands.argument("params", StringArgumentType.greedyString())
                        .executes(ctx -> rollback(ctx.getSource(), StringArgumentType.getString(ctx, "params")))
                )
        );

        root.then(Commands.literal("restore")
                .executes(ctx -> restore(ctx.getSource(), ""))
                .then(Commands.argument("params", StringArgumentType.greedyString())
                        .executes(ctx -> restore(ctx.getSource(), StringArgumentType.getString(ctx, "params")))
                )
        );

        root.then(Commands.literal("purge")
                .executes(ctx -> purge(ctx.getSource())));

        root.then(Commands.literal("reload")
                .executes(ctx -> reload(ctx.getSource())));

        root.then(Commands.literal("status")
                .executes(ctx -> status(ctx.getSource())));

        dispatcher.register(root);
    }

    private static int help(CommandSourceStack source) {
        line(source, ChatFormatting.AQUA, "----- EvoProtect -----");
        line(source, ChatFormatting.GRAY, "/evo help - Display command help");
        line(source, ChatFormatting.GRAY, "/evo inspect - Toggle inspector");
        line(source, ChatFormatting.GRAY, "/evo lookup [u:<user>] [r:<radius>] [t:<time>] [a:<action>] - Lookup data");
        line(source, ChatFormatting.GRAY, "/evo rollback [u:<user>] [r:<radius>] [t:<time>] - Rollback block data");
        line(source, ChatFormatting.GRAY, "/evo restore [u:<user>] [r:<radius>] [t:<time>] - Restore block data");
        line(source, ChatFormatting.GRAY, "/evo purge - Delete saved data");
        line(source, ChatFormatting.GRAY, "/evo reload - Reload configuration");
        line(source, ChatFormatting.GRAY, "/evo status - Display mod status");
        line(source, ChatFormatting.DARK_GRAY, "Actions: a:block, a:place, a:break, a:container, a:door, a:click, a:interaction");
        return 1;
    }

    private static int inspect(CommandSourceStack source) {
        try {
            // getPlayerOrException throws for non-player sources such as the console, and the
            // catch turns that into the player-only message.
            ServerPlayer player = source.getPlayerOrException();

            // Toggles membership, so a second /evo inspect turns inspector mode off again.
            if (EvoProtect.INSPECTORS.contains(player.getUUID())) {
                EvoProtect.INSPECTORS.remove(player.getUUID());
                line(source, ChatFormatting.RED, "[EvoProtect] Inspector disabled.");
            } else {
                EvoProtect.INSPECTORS.add(player.getUUID());
                line(source, ChatFormatting.GREEN, "[EvoProtect] Inspector enabled. Right-click a block.");
            }

            return 1;
        } catch (Exception e) {
            fail(source, "This command must be used by a player.");
            return 0;
        }
    }

    private static int lookup(CommandSourceStack source, String rawParams) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Params params = Params.parse(rawParams);

            // The search centres on the caller's own dimension and block position, so results
            // depend on where the player stands.
            List<EvoLogEntry> entries = EvoProtect.logger().lookup(
                    player.serverLevel().dimension().location().toString(),
                    player.blockPosition(),
                    params.radius(),
                    params.user(),
                    params.sinceMillis(),
                    params.action(),
                    params.limit()
            );

            line(source, ChatFormatting.AQUA, "----- EvoProtect -----");
            // Shows the clamped values actually used, e.g. "r:500" reports radius=128.
            line(source, ChatFormatting.GRAY, "Lookup radius=" + params.radius() + ", limit=" + params.limit());

            if (entries.isEmpty()) {
                line(source, ChatFormatting.GRAY, "No data found.");
                return 1;
            }

            for (EvoLogEntry entry : entries) {
                line(source, ChatFormatting.YELLOW, entry.toCoreStyleLine());
            }

            return 1;
        } catch (Exception e) {
            // Any failure, including a console caller, is reported with the exception's simple
            // class name and message.
            fail(source, "Lookup error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            return 0;
        }
    }

    private static int rollback(CommandSourceStack source, String rawParams) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Params params = Params.parse(rawParams);

            // Centres on the caller's position as lookup does; the count the logger returns is
            // reported as blocks changed.
            int changed = EvoProtect.logger().rollback(
                    player.serverLevel(),
                    player.blockPosition(),
                    params.radius(),
                    params.limit(),
                    params.user(),
                    params.sinceMillis()
            );

            line(source, ChatFormatting.GREEN, "[EvoProtect] Rollback complete. Blocks changed: " + changed);
            return 1;
        } catch (Exception e) {
            fail(source, "Rollback error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            return 0;
        }
    }

    private static int restore(CommandSourceStack source, String rawParams) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Params params = Params.parse(rawParams);

            // Takes the same arguments in the same order as rollback.
            int changed = EvoProtect.logger().restore(
                    player.serverLevel(),
                    player.blockPosition(),
                    params.radius(),
                    params.limit(),
                    params.user(),
                    params.sinceMillis()
            );

            line(source, ChatFormatting.GREEN, "[EvoProtect] Restore complete. Blocks changed: " + changed);
            return 1;
        } catch (Exception e) {
            fail(source, "Restore error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            return 0;
        }
    }

    private static int purge(CommandSourceStack source) {
        // Takes no parameters and reports the count the logger returns.
        int removed = EvoProtect.logger().purgeAll();
        line(source, ChatFormatting.GREEN, "[EvoProtect] Purge complete. Entries removed: " + removed);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        try {
            // Any exception from reloading is caught and shown in chat instead of reaching the
            // dispatcher.
            EvoProtect.reload();
            line(source, ChatFormatting.GREEN, "[EvoProtect] Configuration reloaded.");
            return 1;
        } catch (Exception e) {
            fail(source, "Reload error: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            return 0;
        }
    }

    private static int status(CommandSourceStack source) {
        line(source, ChatFormatting.AQUA, "----- EvoProtect Status -----");
        line(source, ChatFormatting.GREEN, "Version: " + EvoProtect.VERSION);
        // The entry count comes from the logger; the remaining lines read the current config, so
        // after /evo reload they show the new settings.
        line(source, ChatFormatting.GRAY, "Entries: " + EvoProtect.logger().count());
        line(source, ChatFormatting.GRAY, "Enabled: " + EvoProtect.config().enabled());
        line(source, ChatFormatting.GRAY, "Block breaks: " + EvoProtect.config().logBlockBreaks());
        line(source, ChatFormatting.GRAY, "Block places: " + EvoProtect.config().logBlockPlaces());
        line(source, ChatFormatting.GRAY, "Interactions: " + EvoProtect.config().logInteractions());
        line(source, ChatFormatting.GRAY, "Default radius: " + EvoProtect.config().defaultRadius());
        line(source, ChatFormatting.GRAY, "Data file: " + EvoProtect.config().dataFile());
        return 1;
    }

    /**
     * Players get the text as a system message; when getPlayerOrException throws (console, command
     * blocks) the text goes through sendSuccess with broadcast off, so other operators are not
     * notified.
     */
    private static void line(CommandSourceStack source, ChatFormatting color, String text) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            player.sendSystemMessage(Component.literal(text).withStyle(color));
        } catch (Exception e) {
            source.sendSuccess(() -> Component.literal(text).withStyle(color), false);
        }
    }

    /**
     * Same player-first routing as line(), with the prefix added and red styling for players,
     * sendFailure otherwise.
     */
    private static void fail(CommandSourceStack source, String text) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            player.sendSystemMessage(Component.literal("[EvoProtect] " + text).withStyle(ChatFormatting.RED));
        } catch (Exception e) {
            source.sendFailure(Component.literal("[EvoProtect] " + text));
        }
    }

    /**
     * Parsed options for lookup, rollback and restore; a null user or action and a sinceMillis of
     * 0 mean that filter was not given.
     */
    private record Params(
            int radius,
            int limit,
            String user,
            long sinceMillis,
            String action
    ) {
        static Params parse(String rawParams) {
            // Defaults are read from the config on each call, so a reload changes them without a
            // restart.
            int radius = EvoProtect.config().defaultRadius();
            int limit = EvoProtect.config().defaultLimit();
            String user = null;
            long sinceMillis = 0L;
            String action = null;

            if (rawParams != null && !rawParams.isBlank()) {
                // Splits on single spaces; empty tokens from repeated spaces are skipped, unknown
                // prefixes are ignored, and a repeated key overrides the earlier one, e.g. "r:5
                // r:20" gives 20.
                for (String raw : rawParams.split(" ")) {
                    if (raw == null || raw.isBlank()) continue;

                    String arg = raw.trim();

                    if (arg.startsWith("r:")) {
                        // A non-numeric value keeps the current radius, e.g. "r:abc" leaves the
                        // default in place.
                        radius = safeInt(arg.substring(2), radius);
                    } else if (arg.startsWith("l:")) {
                        limit = safeInt(arg.substring(2), limit);
                    } else if (arg.startsWith("u:")) {
                        // The user name is taken as typed, with no case change or check.
                        user = arg.substring(2);
                    } else if (arg.startsWith("t:")) {
                        sinceMillis = parseTime(arg.substring(2));
                    } else if (arg.startsWith("a:")) {
                        action = parseAction(arg.substring(2));
                    }
                }
            }

            // Clamping runs after all tokens, so config defaults are limited too: radius ends in
            // 1..128 (r:0 becomes 1, r:500 becomes 128) and limit in 1..rollbackLimit, e.g. l:50
            // with rollbackLimit 20 gives 20; max is applied last, so limit never drops below 1.
            radius = Math.max(1, Math.min(radius, 128));
            limit = Math.max(1, Math.min(limit, EvoProtect.config().rollbackLimit()));

            return new Params(radius, limit, user, sinceMillis, action);
        }

        private static int safeInt(String text, int fallback) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /**
         * Turns a relative age into an absolute cutoff timestamp: the suffix picks the unit (m, h,
         * d or s, seconds when absent), every non-digit is stripped, and amount times unit is
         * subtracted from the current time. Example: "2h" gives now minus 7,200,000 ms and "90"
         * gives now minus 90,000 ms. Blank or digitless text, or a number too long for a long,
         * yields 0.
         */
        private static long parseTime(String text) {
            if (text == null || text.isBlank()) return 0L;

            text = text.trim().toLowerCase();

            try {
                long multiplier = 1000L;

                if (text.endsWith("m")) {
                    multiplier = 60_000L;
                } else if (text.endsWith("h")) {
                    multiplier = 3_600_000L;
                } else if (text.endsWith("d")) {
                    multiplier = 86_400_000L;
                } else if (text.endsWith("s")) {
                    multiplier = 1_000L;
                }

                String number = text.replaceAll("[^0-9]", "");

                if (number.isBlank()) {
                    return 0L;
                }

                long amount = Long.parseLong(number);
                return System.currentTimeMillis() - amount * multiplier;
            } catch (Exception e) {
                return 0L;
            }
        }

        /**
         * Normalises aliases to the action words written by the event handlers plus "block" and
         * "interaction"; matching ignores case. An unknown word, or an empty one from a bare "a:",
         * returns null, the same as giving no a: at all.
         */
        private static String parseAction(String text) {
            if (text == null) return null;

            return switch (text.toLowerCase()) {
                case "block" -> "block";
                case "place", "+block" -> "place";
                case "break", "remove", "-block" -> "break";
                case "container", "chest" -> "container";
                case "door" -> "door";
                case "click", "button", "lever" -> "click";
                case "interaction" -> "interaction";
                default -> null;
            };
        }
    }
}
