/*
 * Starts the queen with her section of the config disabled and checks that she keeps her unchanged
 * behaviour. After 40 ticks custom combat is off, no shield has the flag set, each shield is 1.75
 * blocks from her horizontally, six packed-ice block events appear, no cores exist and every hurt
 * the player takes is a 7.00 mob attack. Then a forced drop is followed until she lands. No
 * telegraph appears, she lands before tick 200, and no attack sound or squish hurt is logged.
 */
package com.cyvebex.bossrefactortf.snowqueen;

import static com.cyvebex.bossrefactortf.snowqueen.QueenWorld.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.boss.SnowQueenIceShield;

class SnowQueenDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void aDisabledQueenKeepsHerSevenShieldsBreaksTheArenaIceSummonsNoRainAndDropsUnwarned() throws Exception {
        QueenWorld world = QueenWorld.start(gameDir, "[snow_queen]\nenabled = false\n", options -> { });
        SnowQueen queen = world.queen();
        world.host.tick(40);
        assertFalse(world.access().bossRefactorTF$isSnowQueenCustomCombatActive());
        for (SnowQueenIceShield shield : queen.iceArray) {
            assertFalse(shield.m_20145_());
            assertEquals(1.75D, Math.hypot(shield.m_20185_() - queen.m_20185_(), shield.m_20189_() - queen.m_20189_()), 1.0E-6D);
        }
        // Exactly six packed-ice block events appear in the log during these first 40 ticks.
        assertEquals(6, count("block", "packed_ice"), "broke the arena ice in her way");
        assertTrue(world.cores().isEmpty());
        assertTrue(world.playerHurts().stream().allMatch("minecraft:mob_attack 7.00"::equals));

        queen.setCurrentPhase(SnowQueen.Phase.DROP);
        // This loop only ends when she lands; the time check inside it fails the test if she has
        // not landed by tick 200.
        while (!queen.m_20096_()) {
            world.host.tick();
            assertTrue(world.telegraphs().isEmpty());
            assertTrue(world.host.level.m_46467_() < 200);
        }
        assertEquals(0, count("sound", "snow_queen.attack"));
        assertTrue(HostLog.lines("hurt").stream().noneMatch(line -> line.text().contains("squish")));
    }
}
