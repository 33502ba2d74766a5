/*
 * Reads the plugin's settings from config/evoprotect.properties into an immutable record, and
 * writes a default file first when none exists. loadOrCreate is the only entry point. The bool and
 * integer helpers use each field's default when its key is absent. On any I/O failure, a record
 * with the same defaults is returned. The data file path is fixed beside the properties file and
 * is never read from it.
 */
package fr.garrirel.evoprotect.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public record EvoConfig(
        boolean enabled,
        boolean logBlockBreaks,
        boolean logBlockPlaces,
        boolean logInteractions,
        boolean logCreative,
        int maxEntries,
        int defaultRadius,
        int defaultLimit,
        int rollbackLimit,
        Path dataFile
) {
    public static EvoConfig loadOrCreate() {
        final Path dir = Path.of("config");
        final Path file = dir.resolve("evoprotect.properties");
        final Path data = dir.resolve("evoprotect-data.tsv");

        try {
            Files.createDirectories(dir);
            // An existing properties file is never overwritten, so edits survive restarts; only a
            // missing file gets the default text.
            if (!Files.exists(file)) {
                Files.writeString(file, defaultText(), StandardCharsets.UTF_8);
            }

            Properties props = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(reader);
            }

            return new EvoConfig(
                    bool(props, "enabled", true),
                    bool(props, "logBlockBreaks", true),
                    bool(props, "logBlockPlaces", true),
                    bool(props, "logInteractions", true),
                    bool(props, "logCreative", true),
                    integer(props, "maxEntries", 150_000),
                    integer(props, "defaultRadius", 12),
                    integer(props, "defaultLimit", 20),
                    integer(props, "rollbackLimit", 300),
                    data
            );
        } catch (IOException e) {
            System.out.println("[EvoProtect] Config error: " + e.getMessage());
            return new EvoConfig(true, true, true, true, true, 150_000, 12, 20, 300, data);
        }
    }

    private static boolean bool(Properties props, String key, boolean fallback) {
        // Boolean.parseBoolean yields true only for "true" in any case, so a value that is present
        // but misspelt, such as "yes", gives false rather than the fallback.
        return Boolean.parseBoolean(props.getProperty(key, Boolean.toString(fallback)));
    }

    /**
     * A malformed number falls back to the default: maxEntries=150k returns 150000. No range check
     * is made, so zero or negative values pass through.
     */
    private static int integer(Properties props, String key, int fallback) {
        try {
            return Integer.parseInt(props.getProperty(key, Integer.toString(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String defaultText() {
        return String.join("\n",
                "enabled=true",
                "logBlockBreaks=true",
                "logBlockPlaces=true",
                "logInteractions=true",
                "logCreative=true",
                "maxEntries=150000",
                "defaultRadius=12",
                "defaultLimit=20",
                "rollbackLimit=300",
                ""
        );
    }
}
