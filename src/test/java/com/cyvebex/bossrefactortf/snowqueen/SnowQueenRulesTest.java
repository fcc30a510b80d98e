/*
 * Checks SnowQueenCombatRules' arithmetic with fixed inputs and exact expected values, so no world
 * is needed: shield angles, wave offsets and count cap, the phase-two threshold, the drop bound,
 * the hit circle, damage scaling and the falling-ice cooldown.
 */
package com.cyvebex.bossrefactortf.snowqueen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatRules;

class SnowQueenRulesTest {
    @Test
    void shieldsAreSpacedEvenlyTurnWithTimeWaveAndAreCappedByTheArray() {
        // 110 fits an even spacing of 360 / 4 = 90 degrees for index 1 plus a turn of 10 × 2.0 =
        // 20; a count of 0 is expected to give 0 rather than a division result.
        assertEquals(110.0D, SnowQueenCombatRules.shieldAngleDegrees(1, 4, 10, 2.0D));
        assertEquals(0.0D, SnowQueenCombatRules.shieldAngleDegrees(3, 0, 10, 2.0D));
        // Shields 0 and 2 of 4 sit opposite and get offsets of +0.4 and -0.4; the tolerance allows
        // for trigonometric rounding.
        assertEquals(0.4D, SnowQueenCombatRules.shieldWaveOffset(0, 4, 15, 0.4D, 6.0D), 1.0E-9D);
        assertEquals(-0.4D, SnowQueenCombatRules.shieldWaveOffset(2, 4, 15, 0.4D, 6.0D), 1.0E-9D);
        // The count is kept within 0 to the array size: 8 becomes 7, -1 becomes 0, and 4 stays 4.
        assertEquals(7, SnowQueenCombatRules.shieldCount(8, 7));
        assertEquals(0, SnowQueenCombatRules.shieldCount(-1, 7));
        assertEquals(4, SnowQueenCombatRules.shieldCount(4, 7));
    }

    @Test
    void phaseTwoStartsAtTheThresholdItselfAndNeverWithoutHealth() {
        // Exactly half (100 of 200 at 0.5) already counts as phase two, 100.1 does not, and a
        // maximum of 0 does not.
        assertTrue(SnowQueenCombatRules.isSecondPhase(100.0F, 200.0F, 0.5D));
        assertFalse(SnowQueenCombatRules.isSecondPhase(100.1F, 200.0F, 0.5D));
        assertFalse(SnowQueenCombatRules.isSecondPhase(0.0F, 0.0F, 0.5D));
    }

    @Test
    void theDropBoundGivesTwoToTheConfiguredMaximumDrops() {
        // She drops two plus a random number below the bound: 2, 2-3 or 2-4 times.
        assertEquals(1, SnowQueenCombatRules.configuredDropRandomBound(2));
        assertEquals(2, SnowQueenCombatRules.configuredDropRandomBound(3));
        assertEquals(3, SnowQueenCombatRules.configuredDropRandomBound(4));
        // A maximum above 4 still gives 3, and 0 gives 1, the smallest bound, which means exactly
        // two drops.
        assertEquals(3, SnowQueenCombatRules.configuredDropRandomBound(9));
        assertEquals(1, SnowQueenCombatRules.configuredDropRandomBound(0));
    }

    @Test
    void areaStrikesHitWithinTheirHorizontalCircleForScaledDamage() {
        // (3, 4) lies exactly 5 from the centre, so the edge counts as inside; 4.1 puts it just
        // outside.
        assertTrue(SnowQueenCombatRules.isInsideCircle(3.0D, 4.0D, 0.0D, 0.0D, 5.0D));
        assertFalse(SnowQueenCombatRules.isInsideCircle(3.0D, 4.1D, 0.0D, 0.0D, 5.0D));
        // 7 × 1.5 = 10.5, and a negative scale gives 0 rather than negative damage.
        assertEquals(10.5F, SnowQueenCombatRules.scaledDamage(7.0D, 1.5D));
        assertEquals(0.0F, SnowQueenCombatRules.scaledDamage(7.0D, -1.0D));
        // 160 - 20 = 140; a windup longer than the cooldown (20 - 40) gives 1, not a negative
        // value.
        assertEquals(140, SnowQueenCombatRules.fallingIceCooldownBeforeWindup(160, 20));
        assertEquals(1, SnowQueenCombatRules.fallingIceCooldownBeforeWindup(20, 40));
    }
}
