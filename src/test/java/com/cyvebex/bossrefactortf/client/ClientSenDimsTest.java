/*
 * Starts a Naga host with the client and sendims options on and checks the "indicator" entries its
 * frame draws while the Naga's combat state is loaded into different windups. load() rewrites the
 * Naga's combat save with an action id, its tick, a 40-tick duration and the player's position as
 * the locked point, then loads it back. frame() then advances the level, syncs the client and
 * draws one frame, and returns the indicator descriptions.
 */
package com.cyvebex.bossrefactortf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatState;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import standin.host.Frame;
import standin.host.Host;

/** Job 7 of the client issue: the mod's warning provider answers the SenDimS client for each drawn leader. */
class ClientSenDimsTest {
    @TempDir
    static Path dir;

    /** A tick without the player's parries, then the client's frame. */
    private static List<String> frame(Host host) {
        // Only the level is ticked here, not the whole host, before the client copies the level
        // and draws.
        host.level.tick();
        host.client.sync(host.level);
        host.client.frame();
        return Frame.drawn("indicator").stream().map(Frame.Drawn::what).toList();
    }

    private static void load(Host host, String action, int ticks) {
        NagaCombatState combat = ((NagaCombatAccess) host.boss).bossRefactorTF$getNagaCombatState();
        CompoundTag tag = combat.save();
        tag.m_128359_("ActionStateId", action);
        tag.m_128405_("StateTicks", ticks);
        tag.m_128405_("StateDuration", 40);
        tag.m_128347_("LockedX", host.player.m_20185_());
        tag.m_128347_("LockedZ", host.player.m_20189_());
        combat.load(tag, 600);
    }

    @Test
    void theProviderAnswersTelegraphProgressOrFullWarningWhileParryableAndNothingOtherwise() throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "naga";
        options.gameDir = dir;
        options.client = true;
        options.sendims = true;
        Host host = Host.start(options);
        // Before any windup is loaded nothing is drawn.
        assertEquals(List.of(), frame(host));

        // The charge windup is parryable and shows no telegraph.
        load(host, "charge_windup", 0);
        // The charge windup, which has no telegraph, answers a full warning of 1.00.
        assertEquals(List.of("naga#2 warning 1.00"), frame(host));

        // The pounce windup at tick 20 of 40 has a circle telegraph part-way through.
        load(host, "pounce_windup", 20);
        List<String> warning = frame(host);
        AttackTelegraph telegraph = ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraph();
        assertEquals(AttackTelegraphShape.CIRCLE, telegraph.shape());
        assertTrue(telegraph.progress() > 0.3F && telegraph.progress() < 1.0F);
        // The warning equals the telegraph's progress printed with two decimals, so a progress of
        // 0.55 shows "naga#2 warning 0.55".
        assertEquals(List.of(String.format("naga#2 warning %.2f", telegraph.progress())), warning);
    }
}
