/*
 * With the sendims option on, the Lich's shield bash windup must open a parry window. The player's
 * parry must cancel the bash damage, close the window, and leave the Lich stunned.
 */
package com.cyvebex.bossrefactortf.lich;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.lich.LichActionState;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;
import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.Lich;

class LichSenDimsTest {
    @TempDir
    static Path gameDir;

    @Test
    void theBashWindupOpensAParryWindowAndAParryVoidsTheBashAndStunsTheLich() throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "lich";
        options.gameDir = gameDir;
        options.sendims = true;
        Host host = Host.start(options);
        Lich lich = (Lich) host.boss;
        host.tick();
        // Both the maximum health and the current health are expected to read 600 after the first
        // tick.
        assertEquals(600.0F, lich.m_21233_());
        assertEquals(600.0F, lich.m_21223_());

        host.tick();
        // On the second tick the bash windup has begun: its corridor telegraph is drawn and the
        // Lich is parryable.
        assertEquals(AttackTelegraphShape.CORRIDOR, ((AttackTelegraphAccess) lich).bossRefactorTF$getAttackTelegraph().shape());
        assertTrue(LeaderApi.isParryable(lich));

        host.tick(40);
        // Exactly one parry was logged in the 40 ticks, and no mob_attack hurt line appeared, so
        // the bash did no damage.
        assertEquals(1, HostLog.lines("parry").size());
        assertTrue(HostLog.lines("hurt").stream().noneMatch(line -> line.text().contains("mob_attack")));
        assertFalse(LeaderApi.isParryable(lich));
        assertEquals(LichActionState.STUNNED.ordinal(),
                ((LichCombatAccess) lich).bossRefactorTF$getLichCombatState().save().m_128451_("ActionState"));
    }
}
