/*
 * Runs the naga against the SenDims leader API, with the third start flag set in every test. The
 * parry tests narrow the naga to one skill with only, stop the player acting, and tick up to a
 * named action state before checking parryability and the result of a parry. A parry during the
 * charge stuns the naga. In the second phase, a parry during the pounce spends the stun immunity
 * and returns the naga to cruising. A parry during the venom breath cancels it with no projectile,
 * cloud or hurt left behind.
 */
package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.resources.ResourceLocation;
import standin.host.HostLog;

class NagaSenDimsTest {
    @TempDir
    static Path dir;

    @Test
    void joinsWithSixTimesItsHealthAndAParryDuringTheChargeStunsIt() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, true, false, 1.0);
        // At a scale of 1.0, both maximum and current health start at 720.
        assertEquals(720.0F, fight.naga.m_21233_());
        assertEquals(720.0F, fight.naga.m_21223_());
        fight.only("Charge");
        fight.playerActs = false;
        fight.host.level.tick();
        // The naga is not parryable before a skill begins; it becomes parryable in the windup and
        // stays so through the charge.
        assertFalse(LeaderApi.isParryable(fight.naga));
        fight.untilState("charge_windup", 60);
        assertTrue(LeaderApi.isParryable(fight.naga));
        fight.untilState("charge", 30);
        assertTrue(LeaderApi.isParryable(fight.naga));

        // One host tick produces exactly one parry line in the log, and that parry stuns the naga.
        fight.host.tick();
        assertEquals(1, HostLog.lines("parry").size());
        assertEquals("stunned", fight.state());
    }

    @Test
    void theStartHealthAfterTheScaleIsInPlaceBeforeThePlayersFirstStrike() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, true, false, 0.4);
        fight.host.options.strikeInterval = 20;
        fight.host.tick(20);
        // 0.4 of 720 is 288, so 287 after the first strike at tick 20 shows the scaled health was
        // already set before that strike took 1.
        assertEquals(287.0F, fight.naga.m_21223_());
    }

    @Test
    void inTheSecondPhaseAParryDuringThePounceSpendsTheStunImmunity() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, true, false, 1.0);
        // This puts the naga at 40 percent of its maximum, which is what the test treats as the
        // second phase.
        fight.naga.m_21153_(fight.naga.m_21233_() * 0.4F);
        fight.only("Pounce");
        fight.playerActs = false;
        fight.untilState("pounce_flight", 80);
        assertTrue(fight.access().bossRefactorTF$isStunImmunityVisible());

        fight.host.tick();
        assertEquals(1, HostLog.lines("parry").size());
        // Here the parry ends in cruising rather than stunned, and the immunity is no longer
        // shown.
        assertEquals("cruising", fight.state());
        assertFalse(fight.access().bossRefactorTF$isStunImmunityVisible());
    }

    @Test
    void aParryDuringTheVenomBreathCancelsItAndRemovesTheProjectile() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, true, false, 1.0);
        fight.only("Venom");
        fight.playerActs = false;
        fight.untilState("venom_projectile", 100);
        assertTrue(LeaderApi.isParryable(fight.naga));
        assertEquals(1, fight.effects("VenomProjectiles").size());

        // The parry is called directly through the API rather than left to the host tick, and it
        // reports success.
        assertTrue(LeaderApi.tryParry(fight.host.player, fight.naga, new ResourceLocation("slashblade_sendims", "parry")));
        assertEquals("cruising", fight.state());
        assertEquals(0, fight.effects("VenomProjectiles").size());
        fight.host.level.tick();
        // After one more tick there is still no cloud, so the removed projectile never burst.
        assertEquals(0, fight.effects("VenomClouds").size());
        // The empty filter matches every hurt line, so an empty list means the player took no
        // damage at all.
        assertEquals(List.of(), fight.playerHurts(""));
    }
}
