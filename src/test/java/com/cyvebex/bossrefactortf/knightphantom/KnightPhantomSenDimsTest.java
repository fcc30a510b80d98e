/*
 * Checks the knight phantoms with the sendims option on. Only the charging knight may be
 * parryable, over its windup and dash. The test then kills five knights so that only the last one
 * charges at the player. A parry must freeze that knight in place for about 40 ticks, after which
 * its post-charge possession and attack formation resume.
 */
package com.cyvebex.bossrefactortf.knightphantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatAccess;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.KnightPhantom.Formation;

class KnightPhantomSenDimsTest {
    @TempDir
    static Path gameDir;

    @Test
    void theChargersWindowIsOpenOverWindupAndDashAndAParryStunsItAndEndsItsSegments() throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "knight_phantom";
        options.gameDir = gameDir;
        options.sendims = true;
        Host host = Host.start(options);
        List<KnightPhantom> knights = host.bosses.stream().map(KnightPhantom.class::cast).toList();
        // Queued tasks are run before the health check, so whatever they apply to the bosses is in
        // place when m_21233_ is read.
        host.level.m_7654_().runTasks();
        for (KnightPhantom knight : knights) assertEquals(210.0F, knight.m_21233_());

        // The level alone ticks here, so the player does not parry yet.
        KnightPhantom first = knights.get(0);
        boolean dashed = false;
        // Each tick the first knight must be parryable until its post-charge possession starts,
        // and none of the other five may be. This confines the window to the one charger.
        while (!((KnightPhantomCombatAccess) first).bossRefactorTF$isPostChargePossessionActive()) {
            host.level.tick();
            assertTrue(LeaderApi.isParryable(first) || ((KnightPhantomCombatAccess) first).bossRefactorTF$isPostChargePossessionActive());
            // The OR accumulates: it records that the attack formation was reached at least once,
            // which proves the window stayed open through the dash and not just the windup.
            dashed |= first.getCurrentFormation() == Formation.ATTACK_PLAYER_ATTACK;
            for (KnightPhantom other : knights.subList(1, 6)) assertFalse(LeaderApi.isParryable(other));
        }
        assertTrue(dashed);

        // Knights 0 to 4 take 10000 damage from a source built from the player, leaving
        // knights.get(5) as the only one that can charge and be parried.
        for (KnightPhantom knight : knights.subList(0, 5)) knight.m_6469_(host.level.m_269111_().m_269075_(host.player), 10000.0F);
        KnightPhantom last = knights.get(5);
        KnightPhantomCombatAccess access = (KnightPhantomCombatAccess) last;
        // host.tick now also runs the player, who can parry. The level-time assertion keeps a
        // missing parry from looping forever.
        while (HostLog.lines("parry").isEmpty()) {
            host.tick();
            assertTrue(host.level.m_46467_() < 200);
        }
        long parried = host.level.m_46467_();
        assertTrue(access.bossRefactorTF$isParryStunActive());
        Vec3 held = last.m_20182_();
        // While the stun lasts, the knight's position must not change on any tick.
        while (access.bossRefactorTF$isParryStunActive()) {
            host.tick();
            assertEquals(held, last.m_20182_());
        }
        // The stun must end 40 level-time units after the parry, give or take 1.
        assertEquals(parried + 40, host.level.m_46467_(), 1);
        assertTrue(access.bossRefactorTF$isPostChargePossessionActive());
        assertEquals(Formation.ATTACK_PLAYER_ATTACK, last.getCurrentFormation());
    }
}
