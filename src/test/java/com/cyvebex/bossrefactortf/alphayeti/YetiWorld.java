/*
 * Wraps a started Host whose boss is the Alpha Yeti, giving tests typed views of the boss, the
 * player and its telegraphs, and reading or rewriting the yeti's combat state through that state's
 * saved tag. Each read such as state() or lastSkill() saves the combat state afresh, so it
 * reflects the latest tick, and load() edits a fresh save and loads it back into the same state
 * object. enterSkill() combines load() with host ticks to steer the yeti into a wanted skill.
 * playerHurts() and count() filter the HostLog lines the host writes while ticking.
 */
package com.cyvebex.bossrefactortf.alphayeti;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiAttackState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiSkill;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.AlphaYeti;

/** A started host with the Alpha Yeti and the player, and the yeti's combat state as it saves it. */
final class YetiWorld {
    final Host host;

    private YetiWorld(Host host) {
        this.host = host;
    }

    /**
     * The caller's consumer runs after the boss and game directory are set, so it can override
     * either; clearing the log just before Host.start leaves only lines written from this start
     * on.
     */
    static YetiWorld start(Path gameDir, Consumer<Host.Options> part) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "alpha_yeti";
        options.gameDir = gameDir;
        part.accept(options);
        HostLog.clear();
        return new YetiWorld(Host.start(options));
    }

    AlphaYeti yeti() { return (AlphaYeti) host.boss; }
    AlphaYetiCombatAccess access() { return (AlphaYetiCombatAccess) host.boss; }
    ServerPlayer player() { return host.player; }
    List<AttackTelegraph> telegraphs() { return ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraphs(); }
    CompoundTag combat() { return access().bossRefactorTF$getAlphaYetiCombatState().save(); }
    AlphaYetiAttackState state() { return AlphaYetiAttackState.byId(combat().m_128451_("AttackState")); }
    AlphaYetiSkill lastSkill() { return AlphaYetiSkill.byId(combat().m_128451_("LastSkill")); }

    /** Puts the yeti in a state, as a save holding it would. */
    void load(AlphaYetiAttackState state, AlphaYetiSkill last, int ticks, int duration, int fatigue) {
        // Starting from the current save keeps every entry not written below as it is, for example
        // Imbalance, while the secondary ice list is replaced by an empty one.
        CompoundTag tag = combat();
        tag.m_128405_("AttackState", state.ordinal());
        tag.m_128405_("LastSkill", last.ordinal());
        tag.m_128405_("StateTicks", ticks);
        tag.m_128405_("StateDuration", duration);
        tag.m_128405_("Fatigue", fatigue);
        tag.m_128365_("SecondaryIce", new ListTag());
        access().bossRefactorTF$getAlphaYetiCombatState().load(tag);
    }

    /** Ends cruises until the yeti's own pick is the given skill; the log then holds that pick only. */
    void enterSkill(AlphaYetiSkill skill, int fatigue) {
        // The loaded last skill is the other of RAMPAGE and STOMP: asking for RAMPAGE loads STOMP
        // as the last skill, and asking for any other skill loads RAMPAGE.
        AlphaYetiSkill other = skill == AlphaYetiSkill.RAMPAGE ? AlphaYetiSkill.STOMP : AlphaYetiSkill.RAMPAGE;
        // Each try loads a CRUISE at tick 0 of a 1-tick duration, so the yeti ends it and picks;
        // the log is cleared after the load, so on return it holds only the ticks of the try that
        // succeeded.
        for (int attempt = 0; attempt < 60; attempt++) {
            load(AlphaYetiAttackState.CRUISE, other, 0, 1, fatigue);
            HostLog.clear();
            while (state() == AlphaYetiAttackState.CRUISE) host.tick();
            if (lastSkill() == skill) return;
        }
        // fail throws, so reaching here after 60 tries ends the calling test.
        fail("the yeti never picked " + skill);
    }

    /** Keeps the player standing at a spot. */
    void hold(double x, double z) {
        // Places the player at height 0 and zeroes its motion, so no velocity carried over moves
        // it off the spot.
        player().m_6034_(x, 0.0D, z);
        player().m_20334_(0.0D, 0.0D, 0.0D);
    }

    /** The player's hurts, each as the amount it took. */
    List<String> playerHurts() {
        // Keeps hurt lines that begin with the player's name and a space, then the pattern keeps
        // only the number between " for " and the next comma: "... for 11.04, ..." gives "11.04";
        // a kept line with no such part passes through unchanged.
        return HostLog.lines("hurt").stream().filter(line -> line.text().startsWith(player().getName() + " "))
                .map(line -> line.text().replaceAll(".* for ([0-9.]+),.*", "$1")).toList();
    }

    /**
     * Counts the lines of the given kind that contain the text anywhere, not just at the start.
     */
    static long count(String kind, String text) {
        return HostLog.lines(kind).stream().filter(line -> line.text().contains(text)).count();
    }
}
