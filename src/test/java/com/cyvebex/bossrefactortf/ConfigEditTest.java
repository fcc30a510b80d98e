/*
 * Writes a partial attack_telegraph config before the mod starts. It then checks that the host
 * start keeps the edited values that are in range, pulls out-of-range values to their bound, gives
 * keys that were never written their defaults, and writes the corrected values back to the file.
 */
package com.cyvebex.bossrefactortf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

class ConfigEditTest {
    @TempDir
    static Path gameDir;

    @Test
    void editedValuesAreReadAndOutOfRangeValuesCorrectedToTheirBound() throws Exception {
        Path file = gameDir.resolve("config/bossrefactortf-common.toml");
        Files.createDirectories(file.getParent());
        // enabled and curve_segments are in range and are kept as written. red 999 is above its
        // range and becomes 255, and line_width 0.5 is below its range and becomes 1.0.
        Files.writeString(file, """
                [attack_telegraph]
                enabled = false
                red = 999
                line_width = 0.5
                curve_segments = 64
                """);

        HostRun.start(gameDir, "hydra", false);

        BossRefactorTwilightForestConfig.AttackTelegraphConfig telegraph = BossRefactorTwilightForestConfig.ATTACK_TELEGRAPH;
        assertFalse(telegraph.enabled.get());
        assertEquals(64, telegraph.curveSegments.get());
        assertEquals(255, telegraph.red.get());
        assertEquals(1.0D, telegraph.lineWidth.get());
        // green was never written, so it reads back as its default of 35.
        assertEquals(35, telegraph.green.get());
        // The corrected values must also be in the file on disk, not only in the loaded config.
        String written = Files.readString(file);
        assertTrue(written.contains("red = 255"), written);
        assertTrue(written.contains("line_width = 1.0"), written);
    }
}
