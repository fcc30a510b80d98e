/*
 * Checks how knight phantoms order their charges and the plane geometry that places a charge's end
 * and a knight's escape point. The first test starts a Host with six knights, gives them numbers,
 * and ticks until two different possession owners have been seen. It expects them to be the two
 * number-0 knights, ordered by m_20148_. The other two tests call the static helpers directly with
 * chosen coordinates and compare each returned point within 1e-6.
 */
package com.cyvebex.bossrefactortf.knightphantom;

import static com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatRules.avoidanceDestination;
import static com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatRules.straightChargeDestination;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatRules.HorizontalPoint;

import standin.host.Host;
import twilightforest.entity.boss.KnightPhantom;

class KnightPhantomRulesTest {
    @TempDir
    static Path gameDir;

    /**
     * Compares each axis within 1e-6 rather than exactly, so floating rounding in the destination
     * maths cannot fail an otherwise correct point.
     */
    static void assertPoint(double x, double z, HorizontalPoint point) {
        assertEquals(x, point.x(), 1.0E-6D);
        assertEquals(z, point.z(), 1.0E-6D);
    }

    @Test
    void knightsChargeByNumberThenByUuid() throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "knight_phantom";
        options.gameDir = gameDir;
        Host host = Host.start(options);
        List<KnightPhantom> knights = host.bosses.stream().map(KnightPhantom.class::cast).toList();
        int[] numbers = {3, 1, 2, 0, 2, 0};
        for (int i = 0; i < 6; i++) knights.get(i).setNumber(numbers[i]);
        List<KnightPhantom> expected = new ArrayList<>(List.of(knights.get(3), knights.get(5)));
        expected.sort(Comparator.comparing(KnightPhantom::m_20148_));

        List<KnightPhantom> owners = new ArrayList<>();
        // Each tick only the first owner in list order is looked at, and it is recorded only if it
        // is new. A knight that owns possession for many ticks therefore counts once, and two
        // owners are enough to check the order.
        while (owners.size() < 2) {
            host.tick();
            knights.stream().filter(KnightPhantomCombat::isPossessionOwner).findFirst()
                    .filter(owner -> !owners.contains(owner)).ifPresent(owners::add);
        }
        assertEquals(expected, owners);
    }

    @Test
    void aChargeRunsItsDistanceButEndsAtTheArenaEdge() {
        // The arguments read as origin x,z, direction x,z, distance, centre x,z and radius. From
        // (0,0), the direction (0,2) runs 5 to (0,5), so the direction's length does not scale the
        // distance.
        assertPoint(0.0D, 5.0D, straightChargeDestination(0.0D, 0.0D, 0.0D, 2.0D, 5.0D, 0.0D, 0.0D, 10.0D));
        // From (0,-4), a run of 30 would reach (0,26), so it is cut where it meets the radius-10
        // circle at (0,10).
        assertPoint(0.0D, 10.0D, straightChargeDestination(0.0D, -4.0D, 0.0D, 1.0D, 30.0D, 0.0D, 0.0D, 10.0D));
        // (6,-8) already lies on the edge, since 36+64=100, and running north it leaves again at
        // the opposite chord end (6,8).
        assertPoint(6.0D, 8.0D, straightChargeDestination(6.0D, -8.0D, 0.0D, 1.0D, 30.0D, 0.0D, 0.0D, 10.0D));
        // Without a direction the origin is only brought into the arena; outside it a line that misses stays put.
        assertPoint(10.0D, 0.0D, straightChargeDestination(20.0D, 0.0D, 0.0D, 0.0D, 30.0D, 0.0D, 0.0D, 10.0D));
        // The line x=20 never meets a circle of radius 10 centred at the origin, so no clamp
        // applies.
        assertPoint(20.0D, 0.0D, straightChargeDestination(20.0D, 0.0D, 0.0D, 1.0D, 30.0D, 0.0D, 0.0D, 10.0D));
    }

    @Test
    void aKnightRetreatsFromThePlayerOrSidestepsAlongTheArenaEdge() {
        // Straight away from the player when that point is inside the arena.
        assertPoint(0.0D, 6.0D, avoidanceDestination(0.0D, 2.0D, 0.0D, -4.0D, 0.0D, 2.0D, 0.0D, 0.0D, 10.0D, 12.0D, 0));
        // Past the edge: sideways towards the original destination, clamped to the arena.
        assertPoint(4.0D, 8.0D, avoidanceDestination(0.0D, 8.0D, 0.0D, 7.0D, 3.0D, 8.0D, 0.0D, 0.0D, 4.0D, 10.0D, 0));
        // Mirrors the case above: a destination at x=-3 flips the sidestep to -x.
        assertPoint(-4.0D, 8.0D, avoidanceDestination(0.0D, 8.0D, 0.0D, 7.0D, -3.0D, 8.0D, 0.0D, 0.0D, 4.0D, 10.0D, 0));
        // On top of the player: away towards the original destination, else the centre, else the number's heading.
        assertPoint(4.0D, 0.0D, avoidanceDestination(0.0D, 0.0D, 0.0D, 0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 4.0D, 12.0D, 0));
        // The destination coincides with the knight too, so it heads from (0,3) toward the centre,
        // and 3-4 gives z=-1.
        assertPoint(0.0D, -1.0D, avoidanceDestination(0.0D, 3.0D, 0.0D, 3.0D, 0.0D, 3.0D, 0.0D, 0.0D, 4.0D, 12.0D, 0));
        // Everything sits at the origin, so only the number decides the heading; number 3 gives -x
        // at distance 2.
        assertPoint(-2.0D, 0.0D, avoidanceDestination(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 2.0D, 12.0D, 3));
    }
}
