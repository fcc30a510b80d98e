/*
 * With SenDimS present, checks that the yeti's maximum health is scaled and that it can be parried
 * only during PURSUIT: not during the roar, and not after it returns to cruise. Parries arrive
 * through SenDimS, which is logged, or directly through bossRefactorTF$acceptParry, where a
 * positive result means the parry was accepted. Accepted parries raise the visible imbalance.
 */
package com.cyvebex.bossrefactortf.alphayeti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiAttackState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiSkill;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import standin.host.HostLog;
import twilightforest.entity.boss.AlphaYeti;

class AlphaYetiSenDimsTest {
    @TempDir
    static Path gameDir;

    @Test
    void withSenDimsTheYetiHasSixfoldHealthAndIsParryableOnlyWhilePursuingOncePerTick() throws Exception {
        YetiWorld world = YetiWorld.start(gameDir, options -> options.sendims = true);
        world.host.tick();
        AlphaYeti yeti = world.yeti();
        double base = yeti.m_21051_(Attributes.f_22276_).m_22115_();
        // Six times the base, within the 1024 top of Minecraft's maximum health.
        assertEquals((float) Math.min(1024.0D, base * 6.0D), yeti.m_21233_());
        // The yeti starts at its full scaled health.
        assertEquals(yeti.m_21233_(), yeti.m_21223_());

        world.enterSkill(AlphaYetiSkill.PURSUIT, 0);
        while (world.state() == AlphaYetiAttackState.PURSUIT_ROAR) {
            assertFalse(LeaderApi.isParryable(yeti));
            world.host.tick();
        }
        // Waits up to five pursuit ticks for the first SenDimS parry log line. Exactly one line
        // appears, it raises imbalance to 1, and the pursuit does not end.
        for (int tick = 0; tick < 5 && HostLog.lines("parry").isEmpty(); tick++) world.host.tick();
        assertEquals(1, HostLog.lines("parry").size());
        assertEquals(AlphaYetiAttackState.PURSUIT, world.state());
        assertEquals(1, world.access().bossRefactorTF$getVisibleImbalance());

        world.host.tick();
        TwilightBossParryAccess parry = (TwilightBossParryAccess) yeti;
        ResourceLocation source = new ResourceLocation("slashblade_sendims", "parry");
        // Two accepted parries in the same tick raise imbalance only from 1 to 2, so each tick
        // counts at most one parry toward imbalance.
        assertTrue(parry.bossRefactorTF$acceptParry(world.player(), source) > 0);
        assertTrue(parry.bossRefactorTF$acceptParry(world.player(), source) > 0);
        assertEquals(2, world.access().bossRefactorTF$getVisibleImbalance());

        // Back in CRUISE, after 40 ticks to settle, the yeti is not parryable through LeaderApi,
        // and a direct parry is refused with 0.
        world.load(AlphaYetiAttackState.CRUISE, AlphaYetiSkill.PURSUIT, 0, 200, 0);
        world.host.tick(40);
        assertFalse(LeaderApi.isParryable(yeti));
        assertEquals(0, parry.bossRefactorTF$acceptParry(world.player(), source));
    }
}
