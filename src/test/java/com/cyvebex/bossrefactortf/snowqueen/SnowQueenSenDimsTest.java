/*
 * Runs the Snow Queen in a live world with the sendims option on and checks her parry handling
 * through LeaderApi: raised health, a window that opens only while a player is near the shields,
 * how long it stays open, and an accepted parry that keeps the shields off the player for a while.
 * Each step uses levelTick, so only the player's distance changes between checks.
 */
package com.cyvebex.bossrefactortf.snowqueen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.SnowQueen;

class SnowQueenSenDimsTest {
    @TempDir
    static Path gameDir;

    /** A tick of the level alone, so the player does not parry, with the queen held at the origin. */
    private static void levelTick(QueenWorld world, Vec3 playerSpot) {
        world.player().m_146884_(playerSpot);
        world.host.level.tick();
        world.queen().m_6034_(0.0D, 0.0D, 0.0D);
        world.queen().m_20256_(Vec3.f_82478_);
    }

    @Test
    void sixfoldHealthAWindowWhileAPlayerNearsTheShieldsAndAParryThatReturnsItsFeedbackAndGuardsHim() throws Exception {
        QueenWorld world = QueenWorld.start(gameDir, "", options -> options.sendims = true);
        SnowQueen queen = world.queen();
        world.load("RainCooldownRemaining", 100000);
        world.host.level.m_7654_().runTasks();
        // 200 × 6 = 1200 is over the 1024 cap, so 1024 is expected; the next line checks that
        // current health was raised to match.
        assertEquals((float) Math.min(1024.0D, 200.0D * 6.0D), queen.m_21233_());
        assertEquals(queen.m_21233_(), queen.m_21223_());

        Vec3 far = new Vec3(8.0D, 0.0D, 0.0D);
        // Five ticks at 8 blocks must leave the window closed.
        for (int i = 0; i < 5; i++) levelTick(world, far);
        assertFalse(LeaderApi.isParryable(queen));
        levelTick(world, new Vec3(3.0D, 0.0D, 0.0D));
        assertTrue(LeaderApi.isParryable(queen), "a player within reach of the shields");
        world.player().setCreative(true);
        assertFalse(LeaderApi.tryParry(world.player(), queen, new ResourceLocation("slashblade_sendims", "parry")),
                "no parry by a player the shields do not strike");
        // Creative mode is switched off again before the window is timed.
        world.player().setCreative(false);
        // Starts at 1 for the tick at 3 blocks that opened the window, then counts each far tick
        // after which it is still open; 20 are expected.
        int open = 1;
        for (levelTick(world, far); LeaderApi.isParryable(queen); levelTick(world, far)) open++;
        assertEquals(20, open, "open its minimum ticks");

        Vec3 ring = new Vec3(1.5D, 0.0D, 0.0D);
        levelTick(world, ring);
        TwilightBossParryAccess parry = (TwilightBossParryAccess) queen;
        // Calls the parry hook directly and expects 40; the 39 ticks after it must bring no new
        // hurt.
        assertEquals(40, parry.bossRefactorTF$acceptParry(world.player(), new ResourceLocation("slashblade_sendims", "parry")));
        int hurts = world.playerHurts().size();
        for (int i = 0; i < 39; i++) {
            levelTick(world, ring);
            assertEquals(hurts, world.playerHurts().size(), "no shield strikes him");
        }
        // Up to 15 ticks are allowed for the next shield strike, and the loop stops at the first
        // new hurt.
        for (int i = 0; i < 15 && world.playerHurts().size() == hurts; i++) levelTick(world, ring);
        assertEquals(hurts + 1, world.playerHurts().size(), "the shields strike him again");
    }
}
