/*
 * Boots the mod through HostRun without SenDimS, then checks the captured log, the state of the
 * parry bridge and the common config file written into the temporary game directory. The bridge
 * reports itself unavailable, yet six external leader types and one managed-or-external type are
 * still declared.
 */
package com.cyvebex.bossrefactortf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;

class BootstrapTest {
    /**
     * The directory is static, so the one test in the class gets a single temporary directory, and
     * the config file written at start lands under it.
     */
    @TempDir
    static Path gameDir;

    @Test
    void startWithoutSenDimsLoadsTheModWithTheBridgeOffAndWritesTheConfig() throws Exception {
        HostRun run = HostRun.start(gameDir, "hydra", false);

        assertTrue(run.log.contains("bossrefactortf loading"), run.log);
        assertTrue(run.log.contains("SlashBlade SenDimS is not installed; boss parry integration is disabled"), run.log);
        assertFalse(TwilightBossParryIntegration.bridge().isAvailable());
        assertEquals(6, TwilightBossParryIntegration.externalLeaderTypes().size());
        assertEquals(1, TwilightBossParryIntegration.managedOrExternalLeaderTypes().size());

        // Each section name must appear as a TOML table header, so a section dropped from the
        // config spec fails here by name.
        String config = Files.readString(gameDir.resolve("config/bossrefactortf-common.toml"));
        for (String section : new String[] {"attack_telegraph", "knight_phantom", "alpha_yeti", "minoshroom",
                "ur_ghast", "naga", "lich", "hydra", "snow_queen"}) {
            assertTrue(config.contains("[" + section + "]"), section);
        }
        // The range comment and two default values show that the file holds generated defaults
        // with their bounds, not just empty section headers.
        assertTrue(config.contains("#Range: 8.0 ~ 512.0"));
        assertTrue(config.contains("max_render_distance = 96.0"));
        assertTrue(config.contains("curve_segments = 48"));
    }
}
