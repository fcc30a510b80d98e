/*
 * Checks UrGhastCombatRules' pure decisions with fixed numbers: when a mode switches, when half
 * health forces an offensive, when a drop in health crosses a minion step, and how fireball damage
 * falls off inside a box.
 */
package com.cyvebex.bossrefactortf.urghast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatRules;

class UrGhastRulesTest {
    @Test
    void modeSwitchesOnceItsDurationIsReachedAndAtLeastAfterOneTick() {
        assertFalse(UrGhastCombatRules.shouldSwitchMode(399, 400));
        assertTrue(UrGhastCombatRules.shouldSwitchMode(400, 400));
        // A duration of 0 still waits one tick: 0 of 0 gives false, 1 of 0 gives true.
        assertFalse(UrGhastCombatRules.shouldSwitchMode(0, 0));
        assertTrue(UrGhastCombatRules.shouldSwitchMode(1, 0));
        // Half of 250 is 125, and only health strictly below it triggers; an offensive that was
        // already triggered does not trigger again.
        assertTrue(UrGhastCombatRules.shouldTriggerHalfHealthOffensive(false, 124.9F, 250.0F));
        assertFalse(UrGhastCombatRules.shouldTriggerHalfHealthOffensive(false, 125.0F, 250.0F));
        assertFalse(UrGhastCombatRules.shouldTriggerHalfHealthOffensive(true, 10.0F, 250.0F));
    }

    @Test
    void minionThresholdIsCrossedOnlyByADropThroughTheNextStep() {
        // With 6% steps of 100, the next step is 94: 95 misses it, and 94 reaches it.
        assertFalse(UrGhastCombatRules.crossesMinionSummonThreshold(100.0F, 95.0F, 100.0F, 6.0D));
        assertTrue(UrGhastCombatRules.crossesMinionSummonThreshold(100.0F, 94.0F, 100.0F, 6.0D));
        // From 93 the next step is 88, so 89 misses it; rising health and a maximum of 0 give
        // false.
        assertFalse(UrGhastCombatRules.crossesMinionSummonThreshold(93.0F, 89.0F, 100.0F, 6.0D));
        assertTrue(UrGhastCombatRules.crossesMinionSummonThreshold(93.0F, 20.0F, 100.0F, 6.0D));
        assertFalse(UrGhastCombatRules.crossesMinionSummonThreshold(80.0F, 90.0F, 100.0F, 6.0D));
        assertFalse(UrGhastCombatRules.crossesMinionSummonThreshold(80.0F, 10.0F, 0.0F, 6.0D));
    }

    @Test
    void fireballDamageFallsOffToHalfAtTheEdgeOfAChebyshevBox() {
        // Scale is 1 - 0.5 × distance / half-size: 0 gives 1, 2 gives 0.75, 4 gives 0.5, and past
        // the edge it is 0.
        assertEquals(1.0D, UrGhastCombatRules.fireballDamageScale(0.0D, 4.0D));
        assertEquals(0.75D, UrGhastCombatRules.fireballDamageScale(2.0D, 4.0D));
        assertEquals(0.5D, UrGhastCombatRules.fireballDamageScale(4.0D, 4.0D));
        assertEquals(0.0D, UrGhastCombatRules.fireballDamageScale(4.01D, 4.0D));
        // The largest absolute offset decides: max(|3|, |-4|, |1|) = 4.
        assertEquals(4.0D, UrGhastCombatRules.aabbDistanceFromCenter(3.0D, -4.0D, 1.0D));
    }
}
