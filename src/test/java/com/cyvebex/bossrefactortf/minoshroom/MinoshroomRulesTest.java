/*
 * Pins the Minoshroom's combat rules as plain function calls, with no host started. Every random
 * roll is passed in as an argument, so each case has one exact expected result. The three tests
 * cover the cruise length, stomp selection and damage, and the scaling applied in the second
 * phase.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.cruiseTicks;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.isSecondPhase;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.shouldDamageWithStomp;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.shouldRepeatSweep;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.shouldSelectStomp;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.skillDamage;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.stompCount;
import static com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatRules.windupTicks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MinoshroomRulesTest {
    @Test
    void cruiseLengthStaysWithinItsInclusiveBounds() {
        // A roll of 0 gives the lower bound and 0.5 lands midway (20 + 0.5 * 20 = 30). The largest
        // double below 1 and 1 itself both give 40, so the upper bound is reachable and never
        // passed.
        assertEquals(20, cruiseTicks(20, 40, 0.0D));
        assertEquals(30, cruiseTicks(20, 40, 0.5D));
        assertEquals(40, cruiseTicks(20, 40, Math.nextDown(1.0D)));
        assertEquals(40, cruiseTicks(20, 40, 1.0D));
        // With the bounds given in reverse (30, 10), the expected length is 30 for this roll.
        assertEquals(30, cruiseTicks(30, 10, 0.9D));
    }

    @Test
    void theStompIsPickedOnlyWithinItsRadiusByItsProbabilityAndHitsOnlyGroundedTargets() {
        // The roll must be strictly below the probability: 0.24 against 0.25 picks the stomp, 0.25
        // does not. A distance exactly equal to the radius still counts, while 5.01 is out even
        // with probability 1.
        assertTrue(shouldSelectStomp(5.0D, 5.0D, 0.25D, 0.24D));
        assertFalse(shouldSelectStomp(5.0D, 5.0D, 0.25D, 0.25D));
        assertFalse(shouldSelectStomp(5.01D, 5.0D, 1.0D, 0.0D));
        // Inside the radius but with probability 0, nothing is picked, even with a roll of 0.
        assertFalse(shouldSelectStomp(1.0D, 5.0D, 0.0D, 0.0D));
        assertTrue(shouldDamageWithStomp(true, 5.0D, 5.0D));
        // A target that is not grounded takes no damage, even well inside the radius.
        assertFalse(shouldDamageWithStomp(false, 1.0D, 5.0D));
    }

    @Test
    void theSecondPhaseStartsStrictlyBelowItsFractionAndScalesWindupsDamageStompsAndRounds() {
        // 60 of 120 is exactly one half, so this is still phase one, while 59.9 is below half. A
        // maximum of 0 is expected to stay in phase one rather than divide through.
        assertFalse(isSecondPhase(60.0F, 120.0F, 0.5D));
        assertTrue(isSecondPhase(59.9F, 120.0F, 0.5D));
        assertFalse(isSecondPhase(0.0F, 0.0F, 0.5D));
        assertEquals(11, windupTicks(11, false, 0.55D));
        // 11 * 0.55 = 6.05, and the expected windup is 7 ticks.
        assertEquals(7, windupTicks(11, true, 0.55D));
        assertEquals(9.0D, skillDamage(9.0D, 1.0D, false, 1.2D), 1.0E-9D);
        // In phase two the base damage 9 is multiplied by 1.5 and by 1.2, giving 16.2.
        assertEquals(16.2D, skillDamage(9.0D, 1.5D, true, 1.2D), 1.0E-9D);
        assertEquals(1, stompCount(false, 3));
        assertEquals(3, stompCount(true, 3));
        // The same counts and rolls repeat the sweep only with the phase flag set. They do not
        // repeat it when the first count is 5 against 4, even with 9 and rolls of 1.0 and 0.0.
        assertTrue(shouldRepeatSweep(1, 4, true, 2, 0.0D, 0.99D));
        assertFalse(shouldRepeatSweep(1, 4, false, 2, 0.0D, 0.99D));
        assertFalse(shouldRepeatSweep(5, 4, true, 9, 1.0D, 0.0D));
    }
}
