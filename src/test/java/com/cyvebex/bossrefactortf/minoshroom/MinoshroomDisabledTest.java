/*
 * With the Minoshroom takeover turned off in config, the boss must keep its own two attack goals
 * and charge the player by itself. None of the custom combat may show: its state stays IDLE, it
 * draws no telegraph, and it logs no block events.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.state;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.telegraph;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import standin.host.Host;
import standin.host.HostLog;

class MinoshroomDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void withTheTakeoverOffItKeepsItsOwnGoalsAndChargesOnItsOwn() throws Exception {
        Host host = MinoshroomRun.start(gameDir, "[minoshroom]\nenabled = false\n", 1.0, false);
        // Lists the goals in the boss's f_21345_ by the text form of each wrapped goal, in
        // registration order.
        List<String> goals = host.boss.f_21345_.m_148105_().stream().map(goal -> goal.m_26015_().toString()).toList();
        assertEquals(List.of("GroundAttackGoal", "ChargeAttackGoal"), goals);

        host.tick(60);
        assertEquals(host.player, host.boss.m_5448_());
        // After 60 ticks it has moved more than 0.5 toward -z, where the player is; the message
        // shows the boss's position on failure.
        assertTrue(host.boss.m_20189_() < -0.5D, "charged toward the player: " + host.boss.m_20182_());
        assertEquals(MinoshroomAttackState.IDLE, state(host));
        assertEquals(AttackTelegraphShape.NONE, telegraph(host).shape());
        assertTrue(HostLog.lines("block").isEmpty());
    }
}
