/*
 * Runs a full Minoshroom host with SenDimS enabled and stomps made unselectable by config. The
 * test checks that the boss registers as an external leader and is parryable only during the sweep
 * windup. It also checks that a parry puts the boss into its own 40-tick stun, leaving the SenDimS
 * stun at no more than one tick.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.CRUISE;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.STUNNED;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.SWEEP_WINDUP;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.saved;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.state;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.telegraph;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;
import com.cyvebex.slashblade_sendims.api.leader.LeaderProfile;
import com.cyvebex.slashblade_sendims.api.leader.LeaderSnapshot;

import standin.host.Host;
import standin.host.HostLog;

class MinoshroomSenDimsTest {
    /**
     * The directory is static, so it belongs to the whole class and not to a single test.
     */
    @TempDir
    static Path gameDir;

    @Test
    void itJoinsAsExternalLeaderWithSixfoldHealthAndAParryInTheSweepStunsItWithoutASenDimsStun() throws Exception {
        // A selection probability of 0 means the stomp is never chosen (see the rules test), so
        // the sweep is the only attack this fight can reach.
        Host host = MinoshroomRun.start(gameDir, "[minoshroom.stomp]\nselection_probability = 0.0\n", 1.0, true);
        host.tick();
        assertEquals(LeaderProfile.EXTERNAL, LeaderApi.getSnapshot(host.boss).orElseThrow().profile());
        assertEquals(720.0F, host.boss.m_21233_(), 1.0E-3F);
        assertEquals(720.0F, host.boss.m_21223_(), 1.0E-3F);

        Set<MinoshroomAttackState> openIn = EnumSet.noneOf(MinoshroomAttackState.class);
        Set<MinoshroomAttackState> closedIn = EnumSet.noneOf(MinoshroomAttackState.class);
        // The loop stops at the first logged parry or after 80 ticks, whichever comes first.
        for (int tick = 0; tick < 80 && HostLog.lines("parry").isEmpty(); tick++) {
            (LeaderApi.isParryable(host.boss) ? openIn : closedIn).add(state(host));
            host.tick();
        }
        // The parry window must be open in the sweep windup and in no other state seen, including
        // cruising.
        assertEquals(Set.of(SWEEP_WINDUP), openIn);
        assertTrue(closedIn.contains(CRUISE));
        assertFalse(closedIn.contains(SWEEP_WINDUP));

        assertEquals(1, HostLog.lines("parry").size());
        assertEquals(STUNNED, state(host));
        // After the parry the boss is in its own stun for 40 ticks, with its telegraph cleared.
        assertEquals(40, saved(host).m_128451_("StateDuration"));
        assertEquals(AttackTelegraphShape.NONE, telegraph(host).shape());
        LeaderSnapshot snapshot = LeaderApi.getSnapshot(host.boss).orElseThrow();
        assertTrue(snapshot.parried());
        assertTrue(snapshot.stunTicks() <= 1, "SenDimS stun " + snapshot.stunTicks());
        // 39 more ticks end the 40-tick stun, so the tick in which the parry landed counts as the
        // stun's first tick.
        host.tick(39);
        assertEquals(CRUISE, state(host));
    }
}
