/*
 * Holds the mod's options as public fields with built-in defaults. load() reads tallera.json from
 * the Fabric config directory through Gson and falls back to a fresh default instance when the
 * file is absent or parses to null. It then writes the result back in pretty-printed form, so the
 * file always lists every current field.
 */
package tallera;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Mod options, stored as {@code tallera.json} in the config directory and
 * created with defaults on first run.
 */
public final class FisterConfig {
    public boolean lethalSelf = true;

    public boolean blockBreaking = true;

    public boolean whiffKnockdowns = false;

    public float groundParryBoost = 0.60f;
    public float wallParryBoost = 0.60f;

    public boolean hitPlayers = true;
    public float volume = 1.0f;
    public float shake = 1.0f;
    public boolean effects = true;

    // FisterNpc behavior options.
    public boolean npcHostile = true;
    public float npcParryChance = 0.45f;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static FisterConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("tallera.json");
        FisterConfig cfg = new FisterConfig();
        try {
            if (Files.exists(path)) {
                try (Reader r = Files.newBufferedReader(path)) {
                    FisterConfig read = GSON.fromJson(r, FisterConfig.class);
                    // Gson returns null for an empty file, so an empty tallera.json keeps the
                    // defaults instead of yielding a null config.
                    if (read != null) cfg = read;
                }
            }
            // Write back so added keys appear with their defaults for editing.
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(cfg, w);
            }
        } catch (Exception e) {
            // A read failure skips the write-back, so a malformed file is left untouched and the
            // defaults are returned.
            FisterMod.LOG.warn("could not read or write {}: {}", path, e.toString());
        }
        return cfg;
    }
}
