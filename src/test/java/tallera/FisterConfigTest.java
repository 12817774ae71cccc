/*
 * Checks the config loader in three passes against a temporary config directory. A missing file
 * yields defaults and is written out, a partial file overrides only the keys it names, and a
 * truncated file falls back to defaults while a warning goes to standard error. The loader's
 * config directory and System.err are swapped for the run and put back in the finally block, so
 * later tests see the real ones.
 */
package tallera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import host.boot.GameLoader;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class FisterConfigTest {
    @Test
    void loadWritesDefaultsReadsAFileAndFallsBackOnABadOne() throws Throwable { GameLoader.run(getClass(), "load"); }

    static void load() throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        Path was = loader.getConfigDir(), dir = Files.createTempDirectory("tallera-config"), file = dir.resolve("tallera.json");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        loader.setConfigDir(dir);
        try {
            // The fresh directory has no file yet, so this load must both return the default 0.45
            // and write it into the new file.
            assertEquals(0.45f, FisterConfig.load().npcParryChance);
            assertTrue(Files.readString(file).contains("\"npcParryChance\": 0.45"), Files.readString(file));

            Files.writeString(file, "{\"volume\": 0.25, \"hitPlayers\": false}");
            FisterConfig read = FisterConfig.load();
            assertEquals(0.25f, read.volume);
            assertFalse(read.hitPlayers);
            // lethalSelf is absent from the file, so it keeps its default of true.
            assertTrue(read.lethalSelf);

            Files.writeString(file, "{\"volume\": ");
            // Standard error is captured only from the truncated-file load onward, so the warning
            // check after finally sees that load's output and nothing earlier.
            System.setErr(new PrintStream(log, true));
            assertEquals(1f, FisterConfig.load().volume);
        } finally {
            System.setErr(err);
            loader.setConfigDir(was);
        }
        assertTrue(log.toString().contains("WARN TalleRa - could not read or write " + file), log.toString());
    }
}
