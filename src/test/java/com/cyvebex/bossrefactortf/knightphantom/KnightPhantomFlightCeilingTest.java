/*
 * Sets a 2.5-block maximum height above ground, turns charges off, lets the knights fly for 100
 * ticks, and checks that they all settle at the ceiling. It then calls clampToFlightCeiling
 * directly. First the ground is raised under the target player, then the target is cleared so the
 * clamp measures from the knight's restriction point.
 */
package com.cyvebex.bossrefactortf.knightphantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import twilightforest.entity.boss.KnightPhantom;

/** The knights' own formation goal runs when sequential charges are off; its destinations stay under the ceiling. */
class KnightPhantomFlightCeilingTest {
    @TempDir
    static Path gameDir;

    @Test
    void hoveringKnightsStayBelowTheCeilingOverTheGroundUnderTheirTargetOrTheirHome() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bossrefactortf-common.toml"),
                "[knight_phantom.base_traits]\nmaximum_height_above_ground = 2.5\n[knight_phantom.charge]\nenabled = false\n");
        Host.Options options = new Host.Options();
        options.boss = "knight_phantom";
        options.gameDir = gameDir;
        Host host = Host.start(options);

        double highest = 0.0D;
        for (int t = 0; t < 100; t++) {
            host.tick();
            // Tracks the highest y reached by any knight on any tick, not just the final
            // positions.
            for (var knight : host.bosses) highest = Math.max(highest, knight.m_20186_());
        }
        // The formation's own hover height sits above the ceiling, so staying under 3 shows that
        // the ceiling held the whole time.
        assertTrue(highest < 3.0D, "the ring five blocks above home is held near the ceiling");
        // After 100 ticks every knight sits at the 2.5 ceiling, within 0.05.
        for (var knight : host.bosses) assertEquals(2.5D, knight.m_20186_(), 0.05D);

        KnightPhantom knight = (KnightPhantom) host.boss;
        // Places stone in a column of four blocks starting at the player's block. With the player
        // at y 0 that gives a top at y 4, and 4 + 2.5 clamps a height of 20 down to 6.5.
        for (int y = 0; y < 4; y++) host.level.m_7731_(host.player.m_20183_().m_6630_(y), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(new Vec3(1.0D, 6.5D, 2.0D), KnightPhantomCombat.clampToFlightCeiling(knight, new Vec3(1.0D, 20.0D, 2.0D)));
        // A height already below the ceiling comes back unchanged.
        assertEquals(new Vec3(1.0D, 5.0D, 2.0D), KnightPhantomCombat.clampToFlightCeiling(knight, new Vec3(1.0D, 5.0D, 2.0D)));
        // With the target cleared, the clamp measures from the restriction point instead: 10 + 2.5
        // gives 12.5.
        knight.m_6710_(null);
        knight.setRestrictionPoint(GlobalPos.m_122643_(host.level.m_46472_(), new BlockPos(0, 10, 0)));
        assertEquals(new Vec3(1.0D, 12.5D, 2.0D), KnightPhantomCombat.clampToFlightCeiling(knight, new Vec3(1.0D, 20.0D, 2.0D)));
    }
}
