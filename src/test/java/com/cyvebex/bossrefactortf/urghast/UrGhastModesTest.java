/*
 * Sets the mode duration to 150 ticks and follows one run: a patrol without a tantrum that passes
 * the first trap point, an offensive turn lasting exactly one duration while the boss chases the
 * player, a switch back, and then one more offensive turn forced by dropping health below half,
 * which also shows the two mist columns.
 */
package com.cyvebex.bossrefactortf.urghast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.UrGhast;

class UrGhastModesTest {
    @TempDir
    static Path gameDir;

    @Test
    void patrolsTheTrapsThenTurnsOffensiveEachDurationAndOnceAtHalfHealth() throws Exception {
        Path config = gameDir.resolve("config/bossrefactortf-common.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[ur_ghast.modes]\nduration_ticks = 150\n");
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);
        UrGhast boss = run.boss();

        // The patrol points are the traps, 20 blocks up (the Ur-Ghast has a home), in x then z order.
        double closestToFirstPoint = Double.MAX_VALUE;
        // The loop covers ticks 1 to 149; the switch is expected on tick 150, since the rules
        // switch once the duration is reached.
        for (int i = 1; i < 150; i++) {
            run.tick(1);
            assertFalse(boss.isInTantrum(), "tick " + i);
            closestToFirstPoint = Math.min(closestToFirstPoint, boss.m_20182_().m_82554_(new Vec3(-20.0D, 20.0D, 0.0D)));
        }
        // Within 2 blocks of (-20, 20, 0) counts as reaching the first patrol point.
        assertTrue(closestToFirstPoint <= 2.0D, "closest " + closestToFirstPoint);

        run.tick(1);
        assertTrue(boss.isInTantrum());
        run.tick(149);
        assertTrue(boss.isInTantrum());
        // The chase point is 4 blocks above the player, and the boss must be within 3 of it.
        Vec3 chasePoint = run.host.player.m_20182_().m_82520_(0.0D, 4.0D, 0.0D);
        assertTrue(boss.m_20182_().m_82554_(chasePoint) < 3.0D, boss.m_20182_() + " chasing " + chasePoint);
        run.tick(1);
        assertFalse(boss.isInTantrum());

        // 100 is below half of 250, so the very next tick must turn the boss offensive again.
        boss.m_21153_(100.0F);
        run.tick(1);
        assertTrue(boss.isInTantrum());
        assertEquals(2, run.telegraphs().size());
        run.tick(150);
        assertFalse(boss.isInTantrum());
        assertTrue(run.telegraphs().isEmpty());
    }
}
