/*
 * Writes a config that turns the Ur-Ghast option off, then checks that the boss keeps its stock
 * flight and attack goals, gets no UrGhastCombatGoal, and still fires one ur_ghast_fireball in 30
 * ticks.
 */
package com.cyvebex.bossrefactortf.urghast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatGoal;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.ai.goal.UrGhastFlightGoal;

class UrGhastDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void disabledUrGhastKeepsItsFlightAndAttackGoals() throws Exception {
        Path config = gameDir.resolve("config/bossrefactortf-common.toml");
        Files.createDirectories(config.getParent());
        // The file is written before UrGhastRun.start, so the run starts with the option already
        // off.
        Files.writeString(config, "[ur_ghast]\nenabled = false\n");
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);

        // The goal selector holds WrappedGoal entries, so each one is unwrapped before the type
        // checks; the list is printed when an assertion fails.
        List<Goal> goals = run.boss().f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).toList();
        assertTrue(goals.stream().anyMatch(UrGhastFlightGoal.class::isInstance), goals.toString());
        assertTrue(goals.stream().anyMatch(GhastguardAttackGoal.class::isInstance), goals.toString());
        assertFalse(goals.stream().anyMatch(UrGhastCombatGoal.class::isInstance), goals.toString());
        run.tick(30);
        // Exactly one fireball is expected in the 30 ticks.
        assertEquals(1, UrGhastRun.lines("added", "ur_ghast_fireball").size());
    }
}
