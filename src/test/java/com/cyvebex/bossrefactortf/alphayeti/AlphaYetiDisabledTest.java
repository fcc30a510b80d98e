/*
 * Disables the alpha_yeti section before start and checks that the yeti keeps the Twilight Forest
 * goals instead of the combat goal. It then runs 40 ticks to confirm that the custom state stays
 * IDLE, that no telegraph is shown and that the player is still hurt by the yeti's own attacks.
 * The config is written before YetiWorld.start so that the host start reads it.
 */
package com.cyvebex.bossrefactortf.alphayeti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiAttackState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatGoal;

import twilightforest.entity.ai.goal.YetiRampageGoal;
import twilightforest.entity.ai.goal.YetiTiredGoal;

class AlphaYetiDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void aDisabledYetiKeepsItsOwnGoalsAndFightsWithThem() throws Exception {
        Path config = gameDir.resolve("config/bossrefactortf-common.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[alpha_yeti]\nenabled = false\n");
        YetiWorld world = YetiWorld.start(gameDir, options -> { });

        // Goals are compared by the class of each wrapped goal. At least one class must be nested
        // in AlphaYeti, found by its name prefix.
        List<Class<?>> goals = world.yeti().f_21345_.m_148105_().stream().<Class<?>>map(goal -> goal.m_26015_().getClass()).toList();
        assertTrue(goals.contains(YetiTiredGoal.class));
        assertTrue(goals.contains(YetiRampageGoal.class));
        assertTrue(goals.stream().anyMatch(type -> type.getName().startsWith("twilightforest.entity.boss.AlphaYeti$")));
        assertFalse(goals.contains(AlphaYetiCombatGoal.class));

        // Forty ticks give the yeti's own goals time to land a hit. An empty hurt list would mean
        // the original goals never fought.
        world.host.tick(40);
        assertEquals(AlphaYetiAttackState.IDLE, world.state());
        assertTrue(world.telegraphs().isEmpty());
        assertFalse(world.playerHurts().isEmpty(), "struck by the yeti's own goal");
    }
}
