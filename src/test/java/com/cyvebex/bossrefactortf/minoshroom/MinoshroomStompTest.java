/*
 * Forces the stomp through config with selection probability 1, puts the player near the boss, and
 * waits for the stomp windup. The first test follows one stomp at full health: its circle
 * telegraph, one hurt line with knockback, one impact sound, and the return to cruising. The
 * second test starts at 0.4 health and expects a shorter windup and two impacts spaced 10 ticks
 * apart.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.CRUISE;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState.STOMP_WINDUP;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.saved;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.state;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.telegraph;
import static com.cyvebex.bossrefactortf.minoshroom.MinoshroomRun.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;

/** The stomp, picked whenever the player is within its radius. */
class MinoshroomStompTest {
    /**
     * The directory is shared by both tests and the config file is written only once. Both tests
     * pass the same config text, so which test writes it first does not matter.
     */
    @TempDir
    static Path gameDir;

    private static Host startNearThePlayer(double health) throws Exception {
        Host host = MinoshroomRun.start(gameDir, "[minoshroom.stomp]\nselection_probability = 1.0\n", health, false);
        host.player.m_6021_(3.0D, 0.0D, 0.0D);
        // The helper returns on the first tick of the stomp windup, or fails the test if no windup
        // begins within 60 ticks.
        assertTrue(tickUntil(host, 60, () -> state(host) == STOMP_WINDUP));
        return host;
    }

    private static List<HostLog.Line> impacts() {
        // Each landing of the stomp is counted through its explode sound line in the log.
        return HostLog.lines("sound").stream().filter(line -> line.text().contains("entity.generic.explode")).toList();
    }

    @Test
    void aStompTelegraphsItsCircleThenHurtsThePlayerOnTheGroundAndThrowsItAwayAndUp() throws Exception {
        Host host = startNearThePlayer(1.0);
        // At full health the windup lasts 30 ticks; the second test expects 15 in phase two.
        assertEquals(30, saved(host).m_128451_("StateDuration"));
        AttackTelegraph circle = telegraph(host);
        assertEquals(AttackTelegraphShape.CIRCLE, circle.shape());
        assertEquals(5.0F, circle.radius());
        // The telegraph's circle is centred on the origin stored in the combat save.
        assertEquals(saved(host).m_128459_("OriginX"), circle.originX(), 1.0E-4D);

        assertTrue(tickUntil(host, 40, () -> !HostLog.lines("hurt").isEmpty()));
        // The stomp deals 9.00 and takes the player from 20 to 11, with exactly one hurt line.
        assertEquals(List.of("player#" + host.player.m_19879_() + " by bossrefactortf:minoshroom_stomp for 9.00, health 11.00/20.00"),
                HostLog.lines("hurt").stream().map(HostLog.Line::text).toList());
        Vec3 motion = host.player.m_20184_();
        Vec3 away = host.player.m_20182_().m_82546_(new Vec3(circle.originX(), circle.originY(), circle.originZ()));
        // The motion must rise by at least 0.6. Its horizontal part must have a positive dot
        // product with the vector from the circle's centre to the player, which means the player
        // is pushed outward.
        assertTrue(motion.f_82480_ >= 0.6D, motion.toString());
        assertTrue(motion.f_82479_ * away.f_82479_ + motion.f_82481_ * away.f_82481_ > 0.0D, motion + " " + away);
        // One impact before cruising again shows the stomp lands only once outside phase two.
        assertEquals(1, impacts().size());
        assertEquals(CRUISE, state(host));
    }

    @Test
    void inTheSecondPhaseTheStompWindsUpFasterAndLandsSeveralTimes() throws Exception {
        // Health 0.4 is below the phase-two fraction, so the windup shortens to 15 ticks.
        Host host = startNearThePlayer(0.4);
        assertEquals(15, saved(host).m_128451_("StateDuration"));
        assertTrue(tickUntil(host, 60, () -> state(host) == CRUISE));
        List<HostLog.Line> impacts = impacts();
        // Both impacts must produce the same sound line, 10 ticks apart, before the boss cruises
        // again.
        assertEquals(2, impacts.size());
        assertEquals(10, impacts.get(1).tick() - impacts.get(0).tick());
        assertEquals(impacts.get(0).text(), impacts.get(1).text());
    }
}
