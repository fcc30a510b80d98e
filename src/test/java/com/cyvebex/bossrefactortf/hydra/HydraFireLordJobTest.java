/*
 * Starts a Hydra whose ordinary attacks and fireball are set to 12000 ticks and whose Fire Lord
 * waits 1 tick, turns on all nine heads and waits for Fire Lord to become the visible skill. It
 * then checks the circle telegraph's growth, the two parts of the damage it deals 20 ticks in, the
 * player's burning and the beam telegraphs aimed at the player. HydraTestHost supplies the access,
 * telegraph and hurt lookups.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.access;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurtBy;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurts;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.telegraphs;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.world.phys.Vec3;
import standin.host.Host;

/** Job 3 with only Fire Lord on: it starts on the first tick. */
class HydraFireLordJobTest {
    private static final String CONFIG = """
            [hydra]
            ordinary_attack_interval_ticks = 12000
            [hydra.evil_fireball]
            cooldown_ticks = 12000
            [hydra.fire_lord]
            initial_delay_ticks = 1
            """;

    @TempDir
    static Path gameDir;

    @Test
    void aGrowingCircleOfFireBeforeTheHydraHurtsAndIgnitesThePlayerWithBeamsAtIt() throws Exception {
        // The player starts 9 away from the Hydra.
        Host host = HydraTestHost.start(gameDir, CONFIG, options -> options.playerDistance = 9.0D);
        // All nine heads feed the fire.
        access(host).bossRefactorTF$activateNumberOfHeads(9);
        // start is the first tick Fire Lord is visible; the later checks count from it.
        long start = tickUntil(host, 100, () -> access(host).bossRefactorTF$getVisibleHydraSkill() == HydraSkill.FIRE_LORD);

        host.tick(10);
        AttackTelegraph circle = telegraphs(host).get(0);
        assertEquals(AttackTelegraphShape.CIRCLE, circle.shape());
        // The circle is centred at z = -10.
        assertEquals(-10.0F, circle.originZ(), 1.0E-4F);
        assertEquals(1.0F, circle.radius(), 1.0E-4F);
        host.tick(10);
        // The radius goes from 1 at 10 ticks to 2 at 20 ticks, 0.1 a tick.
        assertEquals(2.0F, telegraphs(host).get(0).radius(), 1.0E-4F);

        // 16 x (0.5 + 0.2 x 9 heads), split 30 / 70.
        assertTrue(hurtBy(host.player, start + 20, host.boss, "bossrefactortf:hydra_physical", 11.04F), hurts(host.player, start + 20).toString());
        assertTrue(hurtBy(host.player, start + 20, host.boss, "bossrefactortf:hydra_evil_fire", 25.76F));
        // The player must be left burning for more than 90 ticks.
        assertTrue(host.player.m_20094_() > 90);
        Vec3 player = host.player.m_20182_();
        // At least one beam points along +z from the player's current x and z.
        assertTrue(telegraphs(host).stream().anyMatch(beam -> beam.directionZ() == 1.0F
                && Math.abs(beam.originX() - player.f_82479_) < 1.0E-3 && Math.abs(beam.originZ() - player.f_82481_) < 1.0E-3));
    }
}
