/*
 * Checks that a saved config value is read back by a new Config instance and is gone once the
 * cache is cleared.
 */
package altatec.sh3d.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    /**
     * The test points java.io.tmpdir at a temporary folder; the original value is kept here and
     * restored after each test so later tests see the real one.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");

    @AfterEach
    void restoreTmpdir() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    @Test
    void outputDirIsKeptUntilClearCache(@TempDir Path dir) {
        System.setProperty("java.io.tmpdir", dir.toString());
        Config config = new Config();
        config.getData().put("outputDir", "/photos");
        config.save();

        // A fresh instance reads back what the first one saved.
        assertEquals("/photos", new Config().getData().getString("outputDir"));

        new CacheClearAction().execute();
        // Clearing the cache removes the saved value for every later instance.
        assertFalse(new Config().getData().has("outputDir"));
    }
}
