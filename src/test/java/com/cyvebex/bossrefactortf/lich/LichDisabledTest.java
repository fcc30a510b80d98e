/*
 * Writes a config that turns the Lich takeover off, then plays 300 ticks in which the player
 * strikes the master every 40 ticks. No attack telegraph may appear and the custom phase two must
 * not start. The vanilla pieces must still run: shields are popped, minions added, and shadow
 * clones spawned without managed clone state.
 */
package com.cyvebex.bossrefactortf.lich;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.lich.LichCombat;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.Lich;

class LichDisabledTest {
    @TempDir
    static Path gameDir;

    @Test
    void withCombatDisabledTheLichKeepsItsOwnShadowsShieldsAndMinions() throws Exception {
        // The file must exist before Host.start, which is when the game directory's config is
        // read.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bossrefactortf-common.toml"), "[lich]\nenabled = false\n");
        Host.Options options = new Host.Options();
        options.boss = "lich";
        options.gameDir = gameDir;
        Host host = Host.start(options);
        Lich lich = (Lich) host.boss;

        for (int i = 0; i < 300; i++) {
            // The player strikes the master every 40 ticks, wherever its clones are.
            if (i % 40 == 0) host.player.m_5706_(lich);
            host.tick();
            // The telegraph list is checked on every tick, not just at the end, so even a one-tick
            // telegraph would fail the test.
            assertTrue(((AttackTelegraphAccess) lich).bossRefactorTF$getAttackTelegraphs().isEmpty());
        }
        // Five strikes popped the five shields, and no custom phase two gave any back.
        assertEquals(0, lich.getShieldStrength());
        assertFalse(LichCombat.isSecondPhase(lich));
        // No hurt line names mob_attack.
        assertTrue(HostLog.lines("hurt").stream().noneMatch(line -> line.text().contains("mob_attack")));
        List<String> added = HostLog.lines("added").stream().map(HostLog.Line::text).toList();
        // The list is passed as the message, so a failure shows every entity that was added.
        assertTrue(added.stream().anyMatch(line -> line.startsWith("lich_minion#")), added.toString());
        // orElseThrow fails the test if no second Lich exists besides the master.
        Lich clone = host.level.entities().stream().filter(e -> e instanceof Lich && e != lich).map(Lich.class::cast)
                .findFirst().orElseThrow();
        assertTrue(clone.isShadowClone());
        assertFalse(LichCombat.hasManagedCloneState(clone));
    }
}
