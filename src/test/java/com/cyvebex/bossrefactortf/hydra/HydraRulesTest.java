/*
 * Checks the pure rules that Hydra combat uses: arc and circle hit tests with their edges counted
 * as inside, the linear growth of an expanding radius, and how the parity of a random int picks
 * sweep or slam.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.boss.hydra.HydraCombatRules.customMeleeSkill;
import static com.cyvebex.bossrefactortf.boss.hydra.HydraCombatRules.expandingRadius;
import static com.cyvebex.bossrefactortf.boss.hydra.HydraCombatRules.isInsideArc;
import static com.cyvebex.bossrefactortf.boss.hydra.HydraCombatRules.isInsideCircle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;

class HydraRulesTest {
    @Test
    void arcsAndCirclesHitInsideTheirRadiusAndHalfAngleEdgesIncluded() {
        // Facing +z from the origin, radius 8.
        assertTrue(isInsideArc(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D, 8.0D, 35.0D));
        // The argument order follows from these calls: target x and z, origin x and z, facing x
        // and z, radius, then half-angle in degrees. The facing need not be unit length. Point (3,
        // 5) is about 31 degrees off +z, so it is inside 35 degrees, while (5, 5) is 45 degrees
        // off and outside.
        assertTrue(isInsideArc(3.0D, 5.0D, 0.0D, 0.0D, 0.0D, 2.0D, 8.0D, 35.0D));
        assertFalse(isInsideArc(5.0D, 5.0D, 0.0D, 0.0D, 0.0D, 2.0D, 8.0D, 35.0D));
        // (8, 0) sits exactly on the radius and exactly 90 degrees off the facing, so both edges
        // count as inside.
        assertTrue(isInsideArc(8.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D, 8.0D, 90.0D));
        assertFalse(isInsideArc(0.0D, -1.0D, 0.0D, 0.0D, 0.0D, 1.0D, 8.0D, 90.0D));
        assertTrue(isInsideArc(0.0D, -1.0D, 0.0D, 0.0D, 0.0D, 1.0D, 8.0D, 180.0D));
        assertFalse(isInsideArc(0.0D, 8.01D, 0.0D, 0.0D, 0.0D, 1.0D, 8.0D, 90.0D));
        // A zero facing vector never hits, even with a 180-degree half-angle that would otherwise
        // cover every direction.
        assertFalse(isInsideArc(1.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D, 8.0D, 180.0D));

        // (13, -4) is offset 3 and -4 from the centre (10, 0), so it lies at distance exactly 5,
        // on the edge. Moving it to -4.01 pushes it just outside.
        assertTrue(isInsideCircle(13.0D, -4.0D, 10.0D, 0.0D, 5.0D));
        assertFalse(isInsideCircle(13.0D, -4.01D, 10.0D, 0.0D, 5.0D));
    }

    @Test
    void theFireLordCircleGrowsLinearlyToItsMaximumRadius() {
        // The radius is elapsed over duration times max: 5 of 20 ticks toward 8 gives 2. Elapsed
        // time past the duration clamps to the maximum, and a zero duration returns the maximum at
        // once instead of dividing by zero.
        assertEquals(0.0D, expandingRadius(0, 200, 20.0D));
        assertEquals(2.0D, expandingRadius(5, 20, 8.0D), 1.0E-9D);
        assertEquals(8.0D, expandingRadius(30, 20, 8.0D));
        assertEquals(8.0D, expandingRadius(0, 0, 8.0D));
    }

    @Test
    void evenRandomValuesChooseASweepAndOddOnesASlam() {
        // Java's -3 % 2 is -1, so the negative odd value checks that parity is read correctly
        // below zero. Integer.MIN_VALUE is even and has no positive counterpart.
        assertEquals(HydraSkill.SWEEP, customMeleeSkill(0));
        assertEquals(HydraSkill.SLAM, customMeleeSkill(7));
        assertEquals(HydraSkill.SLAM, customMeleeSkill(-3));
        assertEquals(HydraSkill.SWEEP, customMeleeSkill(Integer.MIN_VALUE));
    }
}
