/*
 * Builds an Ur-Ghast arena through Host with a chosen health fraction and player strike interval,
 * then serves the Ur-Ghast tests: ticks with the player set back to a fixed spot before each tick,
 * a damage source from the player, the boss's telegraphs, its saved combat tag, and filtered log
 * lines.
 */
package com.cyvebex.bossrefactortf.urghast;

import java.nio.file.Path;
import java.util.List;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.UrGhast;

/** Starts the Ur-Ghast's arena and plays the player's part the Ur-Ghast tests need. */
final class UrGhastRun {
    final Host host;
    /**
     * Default player spot, 8 blocks from the origin on z, kept until placePlayer is called.
     */
    private double playerX = 0.0D;
    private double playerZ = -8.0D;

    private UrGhastRun(Host host) {
        this.host = host;
    }

    static UrGhastRun start(Path gameDir, double health, int strikeInterval) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "ur_ghast";
        options.gameDir = gameDir;
        options.healthFraction = health;
        options.strikeInterval = strikeInterval;
        // Clearing the log before Host.start keeps earlier runs' lines out of lines().
        HostLog.clear();
        return new UrGhastRun(Host.start(options));
    }

    UrGhast boss() {
        return (UrGhast) host.boss;
    }

    void placePlayer(double x, double z) {
        // Only stored here; it takes effect on the next tick.
        playerX = x;
        playerZ = z;
    }

    /** Ticks with the player standing where placed, unhurt and not burning, so each hurt shows alone. */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // These calls are repeated before every host.tick rather than made once, so each tick
            // starts from the same state.
            host.player.m_6034_(playerX, 0.0D, playerZ);
            host.player.m_20256_(Vec3.f_82478_);
            host.player.m_21153_(host.player.m_21233_());
            host.player.m_20095_();
            host.tick();
        }
    }

    DamageSource playerHit() {
        return host.level.m_269111_().m_269075_(host.player);
    }

    List<AttackTelegraph> telegraphs() {
        // The boss must implement AttackTelegraphAccess, or the cast throws.
        return ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraphs();
    }

    CompoundTag combat() {
        // Writes the boss into a fresh tag and returns only its BossRefactorTFUrGhastCombat part,
        // which holds keys such as Mode and Action.
        CompoundTag tag = new CompoundTag();
        host.boss.m_20240_(tag);
        return tag.m_128469_("BossRefactorTFUrGhastCombat");
    }

    static List<HostLog.Line> lines(String kind, String part) {
        // Matches by substring, so "ur_ghast.warn" finds every warn sound line of the given kind.
        return HostLog.lines(kind).stream().filter(line -> line.text().contains(part)).toList();
    }
}
