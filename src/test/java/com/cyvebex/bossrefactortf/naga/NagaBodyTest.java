/*
 * Checks that the Naga's body segments trail the head at the configured spacing of 3. only("None")
 * matches none of the three named skills, so all three go on cooldown. For 40 ticks the head then
 * only cruises toward the player, in a straight line.
 */
package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.phys.Vec3;

class NagaBodyTest {
    @TempDir
    static Path dir;

    @Test
    void segmentsFollowTheHeadsTrailAtTheConfiguredSpacing() throws Exception {
        NagaFight fight = NagaFight.start(dir, "[naga.body_control]\nsegment_spacing = 3.0\n", false, false, 1.0);
        fight.only("None");
        fight.host.tick(40);
        // The head went straight at the player for more than two spacings.
        Vec3[] segments = fight.segments();
        Vec3 head = fight.naga.m_20182_();
        // On a straight path the segments lie along the line, so the first two sit at 3 and 6 from
        // the head.
        assertEquals(3.0, segments[0].m_82554_(head), 0.01);
        assertEquals(6.0, segments[1].m_82554_(head), 0.01);
        for (int i = 1; i < segments.length; i++) {
            // Gaps between neighbouring segments may reach the spacing, plus a small tolerance,
            // but never exceed it.
            assertTrue(segments[i].m_82554_(segments[i - 1]) <= 3.001, "segment " + i);
        }
    }
}
