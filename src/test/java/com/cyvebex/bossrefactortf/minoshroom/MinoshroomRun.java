/*
 * Shared setup for the Minoshroom tests. start writes the mod config, launches a host with the
 * Minoshroom boss and empties the log. The readers fetch the boss's combat state by saving it to a
 * tag, so assertions see only what the save keeps. tickUntil then advances the host tick by tick
 * until a condition holds.
 */
package com.cyvebex.bossrefactortf.minoshroom;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomAttackState;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import net.minecraft.nbt.CompoundTag;
import standin.host.Host;
import standin.host.HostLog;

/** Starts the host with a Minoshroom and reads its combat state the way the save does. */
final class MinoshroomRun {
    private MinoshroomRun() {
    }

    /**
     * The config text is written only when no file exists yet, so in a shared game directory the
     * first start decides the config for every later start.
     */
    static Host start(Path gameDir, String config, double health, boolean sendims) throws Exception {
        Path file = gameDir.resolve("config/bossrefactortf-common.toml");
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        Host.Options options = new Host.Options();
        options.boss = "minoshroom";
        options.gameDir = gameDir;
        options.healthFraction = health;
        options.sendims = sendims;
        Host host = Host.start(options);
        // The log is cleared after startup, so lines written while the host started never reach
        // the tests' log queries.
        HostLog.clear();
        return host;
    }

    static CompoundTag saved(Host host) {
        // The cast works only if the boss implements MinoshroomCombatAccess; otherwise it throws
        // ClassCastException.
        return ((MinoshroomCombatAccess) host.boss).bossRefactorTF$getMinoshroomCombatState().save();
    }

    static MinoshroomAttackState state(Host host) {
        // The attack state is rebuilt from the saved tag's "AttackState" entry through byId, not
        // read from a live field.
        return MinoshroomAttackState.byId(saved(host).m_128451_("AttackState"));
    }

    static AttackTelegraph telegraph(Host host) {
        return ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraph();
    }

    /** Ticks (at most max) until the condition holds; false if it never did. */
    static boolean tickUntil(Host host, int max, BooleanSupplier condition) {
        // The condition is checked only after each tick, so a condition that already holds still
        // costs one tick. With max 0 the method returns false without ticking.
        for (int i = 0; i < max; i++) {
            host.tick();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
