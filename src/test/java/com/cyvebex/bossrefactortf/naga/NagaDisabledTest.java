/*
 * With the rework turned off in config, the Naga keeps exactly its three original goals and no
 * movement pattern of the mod is attached. After 100 ticks its own movement pattern is still
 * running, the saved combat state reads "idle", and no telegraph is shown.
 */
package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import twilightforest.entity.ai.goal.NagaMovementPattern;

class NagaDisabledTest {
    @TempDir
    static Path dir;

    @Test
    void withTheReworkDisabledTheNagaKeepsItsOwnGoals() throws Exception {
        NagaFight fight = NagaFight.start(dir, "[naga]\nenabled = false\n", false, false, 1.0);
        // Goal class names go into a set, so the check covers which goal types exist, not how many
        // of each.
        Set<String> goals = fight.naga.f_21345_.m_148105_().stream()
                .map(goal -> goal.m_26015_().getClass().getSimpleName()).collect(Collectors.toSet());
        assertEquals(Set.of("SimplifiedAttackGoal", "NagaSmashGoal", "NagaMovementPattern"), goals);
        // A null from the accessor shows the mod attached no movement pattern of its own.
        assertNull(fight.access().bossRefactorTF$getMovementPattern());

        fight.host.tick(100);
        // After 100 ticks, at least one running goal must be the original movement pattern.
        assertTrue(fight.naga.f_21345_.m_148105_().stream()
                .anyMatch(goal -> goal.m_7620_() && goal.m_26015_() instanceof NagaMovementPattern));
        assertEquals("idle", fight.state());
        assertEquals(List.of(), fight.telegraphs());
    }
}
