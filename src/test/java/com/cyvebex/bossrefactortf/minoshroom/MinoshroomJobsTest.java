/*
 * Runs the Minoshroom's combat goal in a full Host run, with a config where each sweep repeats
 * exactly once and stomps are never chosen, so the state order is fixed. The tests cover several
 * behaviours. The combat goal replaces the vanilla goals and cruises toward the player. A full
 * sweep cycle is traced tick by tick. Phase two scales the windup, damage and speed. Walls break
 * only while the griefing rule is on. Distant hits are reduced. A save and reload mid-windup is
 * checked. MinoshroomRun supplies start, state, saved, telegraph and tickUntil.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.CRUISE;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.SWEEP_DASH;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.SWEEP_STRIKE_WINDUP;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.SWEEP_WINDUP;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.saved;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.state;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.telegraph;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.GameRules;
import standin.host.Host;
import standin.host.HostLog;

/** The Minoshroom's jobs with sweeps only: every sweep repeats once, stomps are never picked. */
class MinoshroomJobsTest {
    private static final String CONFIG = """
            [minoshroom.sweep]
            repeat_probability = 1.0
            maximum_repeats = 1
            [minoshroom.stomp]
            selection_probability = 0.0
            """;

    @TempDir
    static Path gameDir;

    private static Host start(double health) throws Exception {
        return MinoshroomRun.start(gameDir, CONFIG, health, false);
    }

    @Test
    void theCombatGoalReplacesItsOwnAttackGoalsAndCruisesAtThePlayerForItsRolledTime() throws Exception {
        Host host = start(1.0);
        List<String> goals = host.boss.f_21345_.m_148105_().stream().map(goal -> goal.m_26015_().toString()).toList();
        assertEquals(List.of("MinoshroomCombatGoal"), goals);

        double distance = host.boss.m_20270_(host.player);
        host.tick();
        assertEquals(CRUISE, state(host));
        // StateDuration is read after the first CRUISE tick, so the counter starts at 1 to include
        // that tick. The loop is capped at 100 ticks.
        int rolled = saved(host).m_128451_("StateDuration");
        int cruised = 1;
        while (state(host) == CRUISE && cruised < 100) {
            host.tick();
            cruised++;
        }
        assertTrue(rolled >= 20 && rolled <= 40, "rolled " + rolled);
        // The boss cruises for exactly the rolled 20 to 40 ticks and ends at least 2 blocks closer
        // than it started.
        assertEquals(rolled, cruised);
        assertEquals(SWEEP_WINDUP, state(host));
        assertTrue(host.boss.m_20270_(host.player) < distance - 2.0D);
    }

    @Test
    void aSweepTelegraphsItsCorridorDashesThroughThePlayerOnceStrikesItsArcAndRepeatsToItsLimit() throws Exception {
        Host host = start(1.0);
        List<MinoshroomAttackState> visited = new ArrayList<>();
        List<Integer> dashHurts = new ArrayList<>();
        int strikeHurts = 0;
        int arcs = 0;
        // Moves the player to (3,0,0), so the sweep's path has a fixed direction.
        host.player.m_6021_(3.0D, 0.0D, 0.0D);
        tickUntil(host, 50, () -> state(host) == SWEEP_WINDUP);
        // A windup of 20 ticks in phase one; phase two halves it to 10.
        assertEquals(20, saved(host).m_128451_("StateDuration"));
        MinoshroomAttackState before = state(host);
        while (before != CRUISE && visited.size() < 300) {
            // Health is refilled every tick so dash and strike hits never kill the player before
            // the cycle ends.
            host.player.m_21153_(20.0F);
            int hurts = HostLog.lines("hurt").size();
            host.tick();
            // Counts only the hurt lines added during this tick, and credits them to the state the
            // boss was in before the tick.
            long newHurts = HostLog.lines("hurt").stream().skip(hurts)
                    .filter(line -> line.text().startsWith("player") && line.text().contains("mob_attack")).count();
            if (before == SWEEP_DASH) {
                // A new counter starts at the first tick of each separate dash, so each repeat's
                // hits are counted apart.
                if (visited.isEmpty() || visited.get(visited.size() - 1) != SWEEP_DASH) dashHurts.add(0);
                dashHurts.set(dashHurts.size() - 1, dashHurts.get(dashHurts.size() - 1) + (int) newHurts);
            }
            if (before == SWEEP_STRIKE_WINDUP) strikeHurts += (int) newHurts;
            visited.add(before);
            if (state(host) == SWEEP_WINDUP) assertEquals(AttackTelegraphShape.CORRIDOR, telegraph(host).shape());
            // Counts ticks that stay in the strike windup with an arc telegraph drawn. The total
            // is 8 over both sweeps.
            if (before == SWEEP_STRIKE_WINDUP && state(host) == before && telegraph(host).shape() == AttackTelegraphShape.ARC) arcs++;
            before = state(host);
        }
        assertEquals(List.of(SWEEP_WINDUP, SWEEP_DASH, SWEEP_STRIKE_WINDUP, SWEEP_WINDUP, SWEEP_DASH, SWEEP_STRIKE_WINDUP),
                compress(visited));
        // A single hit per dash means the dash passes through the player and hits them only once.
        assertEquals(List.of(1, 1), dashHurts);
        assertEquals(8, arcs);
        assertTrue(strikeHurts >= 1);
        assertTrue(HostLog.lines("hurt").stream().anyMatch(line -> line.text().contains("mob_attack for 9.00")));
    }

    /**
     * Collapses each run of equal states into one, turning the per-tick list into the order of
     * states.
     */
    private static List<MinoshroomAttackState> compress(List<MinoshroomAttackState> states) {
        List<MinoshroomAttackState> runs = new ArrayList<>();
        for (MinoshroomAttackState state : states) {
            if (runs.isEmpty() || runs.get(runs.size() - 1) != state) runs.add(state);
        }
        return runs;
    }

    @Test
    void belowItsHealthFractionTheSecondPhaseFlagIsSetAndWindupDamageAndSpeedScale() throws Exception {
        Host host = start(1.0);
        host.player.m_6021_(3.0D, 0.0D, 0.0D);
        MinoshroomCombatAccess access = (MinoshroomCombatAccess) host.boss;
        host.tick();
        assertFalse(access.bossRefactorTF$isSecondPhase());
        // Health at 49% of maximum is below the phase fraction, and the flag appears within two
        // ticks.
        host.boss.m_21153_(host.boss.m_21233_() * 0.49F);
        host.tick(2);
        assertTrue(access.bossRefactorTF$isSecondPhase());
        assertEquals(CRUISE, state(host));
        // The movement speed reading is scaled from 0.25 by 1.2.
        assertEquals(0.25F * 1.2F, host.boss.m_6113_(), 1.0E-6F);

        assertTrue(tickUntil(host, 50, () -> state(host) == SWEEP_WINDUP));
        assertEquals(10, saved(host).m_128451_("StateDuration"));
        assertTrue(tickUntil(host, 30, () -> !HostLog.lines("hurt").isEmpty()));
        // 10.80 is 1.2 times the 9.00 hit seen in phase one.
        assertTrue(HostLog.lines("hurt").get(0).text().contains("mob_attack for 10.80"), HostLog.lines("hurt").toString());
    }

    @Test
    void itBreaksTheWallInItsWayAtItsIntervalOnlyWhileMobGriefingIsOn() throws Exception {
        BlockPos wall = new BlockPos(0, 1, -3);
        Host host = start(1.0);
        assertFalse(host.level.m_8055_(wall).m_60795_());
        host.tick(40);
        assertTrue(host.level.m_8055_(wall).m_60795_());
        // Eight block events in 40 ticks, all on ticks divisible by 5, means one break every 5
        // ticks.
        assertEquals(8, HostLog.lines("block").size());
        assertTrue(HostLog.lines("block").stream().allMatch(line -> line.tick() % 5 == 0));

        Host calm = start(1.0);
        // Turns off the game rule f_46132_ on a fresh host; the wall then stays and no block
        // events are logged.
        calm.level.m_46469_().set(GameRules.f_46132_, false);
        calm.tick(40);
        assertFalse(calm.level.m_8055_(wall).m_60795_());
        assertTrue(HostLog.lines("block").isEmpty());
    }

    @Test
    void aHitFromBeyondTheReductionRadiusIsReducedAndACloseHitIsNot() throws Exception {
        Host host = start(1.0);
        float health = host.boss.m_21223_();
        host.player.m_5706_(host.boss);
        // A hit from the starting distance loses 0.8 health.
        assertEquals(0.8F, health - host.boss.m_21223_(), 1.0E-5F);

        host.tick(15);
        host.player.m_6021_(host.boss.m_20185_(), host.boss.m_20186_(), host.boss.m_20189_() - 2.0D);
        health = host.boss.m_21223_();
        host.player.m_5706_(host.boss);
        // From 2 blocks away the same strike loses the full 1.0, so the distant hit was cut by
        // 20%.
        assertEquals(1.0F, health - host.boss.m_21223_(), 1.0E-5F);
    }

    @Test
    void aMinoshroomSavedMidSweepIsLoadedWithItsCombatStateAndGetsItsTelegraphBack() throws Exception {
        Host host = start(1.0);
        // Waits up to 60 ticks for the windup tick where StateTicks is 8.
        assertTrue(tickUntil(host, 60, () -> state(host) == SWEEP_WINDUP && saved(host).m_128451_("StateTicks") == 8));
        CompoundTag state = saved(host);
        AttackTelegraph telegraph = telegraph(host);

        host.saveAndReload();
        assertEquals(state, saved(host));
        host.tick();
        assertEquals(SWEEP_WINDUP, state(host));
        // The reloaded boss resumes counting from the saved 8 to 9.
        assertEquals(9, saved(host).m_128451_("StateTicks"));
        AttackTelegraph loaded = telegraph(host);
        assertEquals(AttackTelegraphShape.CORRIDOR, loaded.shape());
        assertEquals(telegraph.directionZ(), loaded.directionZ(), 1.0E-3F);
        // 0.4 is 8/20, the count before this tick's step to 9 over the 20-tick windup, so the
        // telegraph is drawn before the counter advances.
        assertEquals(0.4F, loaded.progress(), 1.0E-5F);
    }
}
