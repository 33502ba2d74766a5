/*
 * Records block changes per player in memory and in a tab-separated data file, and answers area
 * queries that can undo or redo them. log adds each entry to the in-memory list, oldest first, and
 * appends one line to the file. load rebuilds the list from that file at construction and on
 * reloadConfig. lookup scans the list newest first, and rollback and restore write its results
 * back into the world. The entries list is the shared state, and each read or change of it holds
 * the list's monitor.
 */
package fr.garrirel.evoprotect.log;

import fr.garrirel.evoprotect.config.EvoConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class EvoLogger {
    private EvoConfig config;
    private final List<EvoLogEntry> entries = Collections.synchronizedList(new ArrayList<>());

    public EvoLogger(EvoConfig config) {
        this.config = config;
        load();
    }

    public void reloadConfig(EvoConfig config) {
        this.config = config;
        load();
    }

    public void log(ServerLevel level, String player, BlockPos pos, String action, BlockState before, BlockState after) {
        final EvoLogEntry entry = new EvoLogEntry(
                System.currentTimeMillis(),
                player,
                level.dimension().location().toString(),
                pos.immutable(),
                action,
                before,
                after
        );

        // With maxEntries 3 and three entries stored, the oldest is dropped before the add,
        // leaving three. A cap of zero or less empties the list, so only the new entry stays. The
        // cap is applied here only, since load keeps every line it reads from the file.
        synchronized (entries) {
            // Drop the oldest entries to stay within the configured cap
            while (!entries.isEmpty() && entries.size() >= config.maxEntries()) {
                entries.remove(0);
            }
            entries.add(entry);
        }
        append(entry);
    }

    public List<EvoLogEntry> lookup(String dimension, BlockPos center, int radius, String player, long sinceMillis, String action, int limit) {
        // A negative radius or a zero or negative limit means the configured default. Radius 0
        // is the centre block alone.
        final int usedRadius = radius < 0 ? config.defaultRadius() : radius;
        final int usedLimit = limit <= 0 ? config.defaultLimit() : limit;
        final List<EvoLogEntry> result = new ArrayList<>();

        // Walking from the end visits the newest entries first, so the limit keeps the most recent
        // matches. Position is a cube test: with radius 12, an entry at (10,64,0) matches centre
        // (0,60,0) because no axis differs by more than 12. A null centre, player or action, or a
        // sinceMillis of zero or less, turns that filter off.
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                EvoLogEntry entry = entries.get(i);
                if (!entry.dimension().equals(dimension)) continue;
                if (player != null && !entry.player().equalsIgnoreCase(player)) continue;
                if (action != null && !matchAction(entry.action(), action)) continue;
                if (sinceMillis > 0 && entry.time() < sinceMillis) continue;
                if (center != null && !within(entry.pos(), center, usedRadius)) continue;

                result.add(entry);
                if (result.size() >= usedLimit) break;
            }
        }

        return result;
    }

    public int rollback(ServerLevel level, BlockPos center, int radius, int limit, String player, long sinceMillis) {
        // Results arrive newest first, so when one block changed several times, the oldest entry's
        // before state is set last and remains. The return value counts the entries applied, not
        // distinct blocks.
        final List<EvoLogEntry> targets = lookup(level.dimension().location().toString(), center, radius, player, sinceMillis, null, limit);
        int changed = 0;
        for (EvoLogEntry entry : targets) {
            if (!entry.isRollbackable()) continue;
            level.setBlock(entry.pos(), entry.before(), Block.UPDATE_ALL);
            changed++;
        }
        return changed;
    }

    public int restore(ServerLevel level, BlockPos center, int radius, int limit, String player, long sinceMillis) {
        // Targets are reversed to oldest first. When one block changed several times, the newest
        // entry's after state is set last and remains.
        final List<EvoLogEntry> targets = lookup(level.dimension().location().toString(), center, radius, player, sinceMillis, null, limit);
        Collections.reverse(targets);
        int changed = 0;
        for (EvoLogEntry entry : targets) {
            if (!entry.isRollbackable()) continue;
            level.setBlock(entry.pos(), entry.after(), Block.UPDATE_ALL);
            changed++;
        }
        return changed;
    }

    public int purgeAll() {
        // Clearing the list and rewriting the file under the same lock empties memory and file
        // together, and saveAll relies on this caller's lock while it iterates.
        synchronized (entries) {
            int count = entries.size();
            entries.clear();
            saveAll();
            return count;
        }
    }

    public int count() {
        synchronized (entries) {
            return entries.size();
        }
    }

    private void load() {
        synchronized (entries) {
            entries.clear();
            try {
                Files.createDirectories(config.dataFile().getParent());
                // A missing file leaves the list empty. Lines that fromStorageLine rejects with
                // null are skipped, and an I/O error also leaves the list empty, since every line
                // is read before any entry is added.
                if (!Files.exists(config.dataFile())) return;
                for (String line : Files.readAllLines(config.dataFile(), StandardCharsets.UTF_8)) {
                    EvoLogEntry entry = EvoLogEntry.fromStorageLine(line);
                    if (entry != null) entries.add(entry);
                }
            } catch (IOException e) {
                System.out.println("[EvoProtect] Data load error: " + e.getMessage());
            }
        }
    }

    private void append(EvoLogEntry entry) {
        try {
            Files.createDirectories(config.dataFile().getParent());
            // CREATE with APPEND writes one line per entry without rereading the file. The trim in
            // log never reaches the file, which only purgeAll rewrites.
            Files.writeString(config.dataFile(), entry.toStorageLine() + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[EvoProtect] Data write error: " + e.getMessage());
        }
    }

    private void saveAll() {
        try {
            Files.createDirectories(config.dataFile().getParent());
            StringBuilder out = new StringBuilder();
            for (EvoLogEntry entry : entries) {
                out.append(entry.toStorageLine()).append(System.lineSeparator());
            }
            Files.writeString(config.dataFile(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("[EvoProtect] Data save error: " + e.getMessage());
        }
    }

    /**
     * The filters "block" and "interaction" stand for groups of actions and match those actions
     * exactly; any other filter is compared with the action ignoring case.
     */
    private static boolean matchAction(String entryAction, String filter) {
        if (filter.equals("block")) return entryAction.equals("place") || entryAction.equals("break");
        if (filter.equals("interaction")) return entryAction.equals("container") || entryAction.equals("door") || entryAction.equals("click");
        return entryAction.equalsIgnoreCase(filter);
    }

    private static boolean within(BlockPos a, BlockPos b, int radius) {
        return Math.abs(a.getX() - b.getX()) <= radius
                && Math.abs(a.getY() - b.getY()) <= radius
                && Math.abs(a.getZ() - b.getZ()) <= radius;
    }
}
