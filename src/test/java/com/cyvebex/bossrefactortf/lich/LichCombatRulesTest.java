/*
 * Pure checks on three static Lich rules: when phase two begins, whether a target's box overlaps a
 * locked corridor, and how much damage is left after shield layers. Each case is a direct call
 * with literal inputs and no host.
 */
package com.cyvebex.bossrefactortf.lich;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.lich.LichCombatRules;

class LichCombatRulesTest {
    @Test
    void phaseTwoStartsOnlyForAFirstPhaseMasterWhoseShieldsRunOut() {
        // By these cases, either flag being true blocks the change, as does a nonzero last count
        // or a negative third count; a third count of 0 or 2 passes.
        assertTrue(LichCombatRules.shouldEnterSecondPhase(false, false, 2, 0));
        assertTrue(LichCombatRules.shouldEnterSecondPhase(false, false, 0, 0));
        assertFalse(LichCombatRules.shouldEnterSecondPhase(false, false, 2, 1));
        assertFalse(LichCombatRules.shouldEnterSecondPhase(true, false, 1, 0));
        assertFalse(LichCombatRules.shouldEnterSecondPhase(false, true, 1, 0));
        assertFalse(LichCombatRules.shouldEnterSecondPhase(false, false, -1, 0));
    }

    /**
     * The target box spans x±width/2 and z±width/2, and rises from minY to minY+1.8. The corridor
     * direction (0,2) is not of unit length, yet the cases below treat the corridor as 8 long.
     */
    static boolean hits(double x, double minY, double z, double width) {
        // Corridor from the origin along +Z: 8 long, half width 3, 4 high.
        return LichCombatRules.intersectsLockedCorridor(x, minY, minY + 1.8D, z, width, 0.0D, 0.0D, 0.0D, 0.0D, 2.0D, 8.0D, 3.0D, 4.0D);
    }

    @Test
    void aTargetIsHitWhenItsBoxOverlapsTheCorridor() {
        assertTrue(hits(0.0D, 0.0D, 4.0D, 0.6D));
        // A width of 0.6 gives a half width of 0.3: the box edge at 3.2-0.3=2.9 is inside half
        // width 3, while 3.4 puts it at 3.1, just outside.
        assertTrue(hits(3.2D, 0.0D, 4.0D, 0.6D));
        assertFalse(hits(3.4D, 0.0D, 4.0D, 0.6D));
        // Length checks work the same way: a box from 7.9 reaches into the 8-long corridor, while
        // 8.1 does not.
        assertTrue(hits(0.0D, 0.0D, 8.2D, 0.6D));
        assertFalse(hits(0.0D, 0.0D, 8.4D, 0.6D));
        // Behind the origin, a box at -0.2 reaches +0.1 and overlaps, while one at -0.4 stops at
        // -0.1.
        assertTrue(hits(0.0D, 0.0D, -0.2D, 0.6D));
        assertFalse(hits(0.0D, 0.0D, -0.4D, 0.6D));
        // A box whose top is at -1.7+1.8=0.1 overlaps the floor at 0, and a box starting at 4.1 is
        // above height 4.
        assertTrue(hits(0.0D, -1.7D, 4.0D, 0.6D));
        assertFalse(hits(0.0D, 4.1D, 4.0D, 0.6D));
        // On a diagonal the box reaches further sideways: 0.3 x (|x| + |z|) of the unit direction.
        assertTrue(LichCombatRules.intersectsLockedCorridor(3.0D, 0.0D, 1.8D, 0.0D, 0.6D, 0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 8.0D, 1.7D, 4.0D));
        // With a zero direction, even a target straight ahead at z=4 is not hit.
        assertFalse(LichCombatRules.intersectsLockedCorridor(0.0D, 0.0D, 1.8D, 4.0D, 0.6D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 8.0D, 3.0D, 4.0D));
    }

    @Test
    void shieldLayersTakeOffAShareOfDamageBetweenNothingAndAll() {
        // Four layers at 0.1 take off 40%, so 10·0.6=6.
        assertEquals(6.0D, LichCombatRules.damageAfterShieldReduction(10.0D, 4, 0.1D), 1.0E-9D);
        // 5·0.25=1.25 is capped at the whole hit, leaving 0.
        assertEquals(0.0D, LichCombatRules.damageAfterShieldReduction(10.0D, 5, 0.25D), 1.0E-9D);
        assertEquals(10.0D, LichCombatRules.damageAfterShieldReduction(10.0D, 0, 0.25D), 1.0E-9D);
        // Negative layer counts and negative shares act as no reduction, and negative damage comes
        // out as 0.
        assertEquals(10.0D, LichCombatRules.damageAfterShieldReduction(10.0D, -3, 0.25D), 1.0E-9D);
        assertEquals(10.0D, LichCombatRules.damageAfterShieldReduction(10.0D, 3, -0.5D), 1.0E-9D);
        assertEquals(0.0D, LichCombatRules.damageAfterShieldReduction(-10.0D, 1, 0.1D), 1.0E-9D);
    }
}
