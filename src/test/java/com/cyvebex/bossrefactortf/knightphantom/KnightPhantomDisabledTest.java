/*
 * Writes a config that turns the Knight Phantom rework off, then ticks 300 times, refilling the
 * player's health to 20 before each tick and checking every knight. Together the knights must show
 * every formation, some knight must climb above y 5, and no knight may ever have a telegraph. The
 * log must hold a thrown entity and no haunt hurt, and the level's saved encounter list must be
 * empty.
 */
package com.cyvebex.bossrefactortf.knightphantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.KnightPhantom.Formation;

class KnightPhantomDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void withTheReworkOffTheKnightsKeepTheirOwnFormationsAndAttacks() throws Exception {
        // The config file is written before Host.start, so the mod already sees it when it loads.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bossrefactortf-common.toml"), "[knight_phantom]\nenabled = false\n");
        Host.Options options = new Host.Options();
        options.boss = "knight_phantom";
        options.gameDir = gameDir;
        Host host = Host.start(options);

        Set<Formation> seen = EnumSet.noneOf(Formation.class);
        double highest = 0.0D;
        for (int t = 0; t < 300; t++) {
            // Refilled before every tick so the player stays alive and keeps drawing attacks for
            // the whole run.
            host.player.m_21153_(20.0F);
            host.tick();
            for (var mob : host.bosses) {
                KnightPhantom knight = (KnightPhantom) mob;
                seen.add(knight.getCurrentFormation());
                highest = Math.max(highest, knight.m_20186_());
                assertTrue(((AttackTelegraphAccess) knight).bossRefactorTF$getAttackTelegraphs().isEmpty());
            }
        }
        // Each Formation constant must be seen at least once, across all knights, within the 300
        // ticks.
        assertEquals(EnumSet.allOf(Formation.class), seen);
        assertTrue(highest > 5.0D, "the hover ring stays above the reworked ceiling");
        assertTrue(HostLog.lines("added").stream().anyMatch(l -> l.text().startsWith("thrown")));
        assertFalse(HostLog.lines("hurt").stream().anyMatch(l -> l.text().contains("haunt")));
        // Reads the level's saved data and requires the mod's encounter list to be empty. The 10
        // is the NBT type id for compound tags.
        assertTrue(host.level.m_8895_().save().get("bossrefactortf_knight_phantom_encounters")
                .m_128469_("data").m_128437_("Encounters", 10).isEmpty());
    }
}
