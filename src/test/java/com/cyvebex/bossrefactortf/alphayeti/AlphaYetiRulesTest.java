/*
 * Unit checks of the AlphaYetiCombatRules functions: skill choice, fatigue and rest, imbalance,
 * the second phase, the lowest y for breaking blocks, and the geometry of the falling-ice rings.
 * Each assertion pins a boundary value, so the cases also serve as worked examples of the rules.
 */
package com.cyvebex.bossrefactortf.alphayeti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatRules;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiSkill;

class AlphaYetiRulesTest {
    @Test
    void theNextSkillIsNeverTheLastAndAnyOfTheThreeAtFirst() {
        // With each of the three skills as the last, the seven raw values from -3 to 3, negatives
        // included, must yield exactly the two other skills and never NONE.
        for (AlphaYetiSkill last : EnumSet.range(AlphaYetiSkill.RAMPAGE, AlphaYetiSkill.STOMP)) {
            Set<AlphaYetiSkill> picked = EnumSet.noneOf(AlphaYetiSkill.class);
            for (int raw = -3; raw <= 3; raw++) picked.add(AlphaYetiCombatRules.nextSkill(last, raw));
            assertEquals(2, picked.size());
            assertFalse(picked.contains(last));
            assertFalse(picked.contains(AlphaYetiSkill.NONE));
        }
        Set<AlphaYetiSkill> first = EnumSet.noneOf(AlphaYetiSkill.class);
        // With no last skill, the raw values 0, 1 and 2 reach all three skills.
        for (int raw = 0; raw < 3; raw++) first.add(AlphaYetiCombatRules.nextSkill(null, raw));
        assertEquals(EnumSet.range(AlphaYetiSkill.RAMPAGE, AlphaYetiSkill.STOMP), first);
    }

    @Test
    void fatigueRestsAtThreeAndImbalanceEndsAtThree() {
        // Even from -2, a skill leaves fatigue at 1, not -1.
        assertEquals(1, AlphaYetiCombatRules.fatigueAfterSkill(-2));
        // A pursuit adds one fatigue, or two when it is cut short by imbalance.
        assertEquals(2, AlphaYetiCombatRules.fatigueAfterPursuit(1, false));
        assertEquals(3, AlphaYetiCombatRules.fatigueAfterPursuit(1, true));
        assertFalse(AlphaYetiCombatRules.shouldRest(2));
        assertTrue(AlphaYetiCombatRules.shouldRest(3));
        assertFalse(AlphaYetiCombatRules.reachesImbalanceThreshold(2));
        assertTrue(AlphaYetiCombatRules.reachesImbalanceThreshold(3));
        // The second phase begins strictly below half health. 100 of 200 is not in it, 99.9 is,
        // and a maximum health of 0 never counts.
        assertFalse(AlphaYetiCombatRules.isSecondPhase(100.0F, 200.0F));
        assertTrue(AlphaYetiCombatRules.isSecondPhase(99.9F, 200.0F));
        assertFalse(AlphaYetiCombatRules.isSecondPhase(0.0F, 0.0F));
        // In the second phase, rest is halved with integer division, so 61 becomes 30.
        assertEquals(30, AlphaYetiCombatRules.restTicks(61, true));
        assertEquals(61, AlphaYetiCombatRules.restTicks(61, false));
    }

    @Test
    void blocksAreBrokenFromTheBlockOfTheFeetUp() {
        // A height of 63.9999999 counts as 64, not 63, so a height just under a block boundary is
        // treated as that block. 64.7 gives 64, and -0.3 gives -1.
        assertEquals(64.0D, AlphaYetiCombatRules.blockDestructionMinimumY(63.9999999D));
        assertEquals(64.0D, AlphaYetiCombatRules.blockDestructionMinimumY(64.7D));
        assertEquals(-1.0D, AlphaYetiCombatRules.blockDestructionMinimumY(-0.3D));
    }

    @Test
    void aRingHoldsDistancesWithinHalfItsWidthOfItsRadius() {
        // Index 2 of four rings over 12 blocks sits at radius 6 and index 0 at radius 3. Each ring
        // extends 1.5 to either side of its radius.
        assertEquals(6.0D, AlphaYetiCombatRules.fallingIceRingRadius(2, 4, 12.0D));
        assertEquals(3.0D, AlphaYetiCombatRules.fallingIceRingRadius(0, 4, 12.0D));
        assertEquals(1.5D, AlphaYetiCombatRules.fallingIceRingHalfWidth(4, 12.0D));
        // Both edges are included: 4.5 and 7.5 lie in a ring of radius 6 and half-width 1.5, while
        // 4.4 and 7.6 do not.
        assertTrue(AlphaYetiCombatRules.isInsideRing(4.5D, 6.0D, 1.5D));
        assertTrue(AlphaYetiCombatRules.isInsideRing(7.5D, 6.0D, 1.5D));
        assertFalse(AlphaYetiCombatRules.isInsideRing(4.4D, 6.0D, 1.5D));
        assertFalse(AlphaYetiCombatRules.isInsideRing(7.6D, 6.0D, 1.5D));
        // Distance 0 lies in a ring of radius 1 and half-width 2, because the ring's inner edge
        // falls below zero.
        assertTrue(AlphaYetiCombatRules.isInsideRing(0.0D, 1.0D, 2.0D));
        assertNotEquals(AlphaYetiCombatRules.isInsideRing(6.1D, 6.0D, -1.0D), AlphaYetiCombatRules.isInsideRing(6.0D, 6.0D, -1.0D));
    }
}
