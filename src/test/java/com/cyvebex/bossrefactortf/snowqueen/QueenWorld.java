package com.cyvebex.bossrefactortf.snowqueen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatAccess;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.monster.UnstableIceCore;

/** A started host with the Snow Queen and a sturdy player, and the queen's combat state as she saves it. */
final class QueenWorld {
    final Host host;

    private QueenWorld(Host host) {
        this.host = host;
        player().m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        player().m_21153_(1000.0F);
    }

    /** Writes the config first, for the one load of the mod in this test class. */
    static QueenWorld start(Path gameDir, String config, Consumer<Host.Options> part) throws Exception {
        Path file = gameDir.resolve("config/bossrefactortf-common.toml");
        Files.createDirectories(file.getParent());
        if (!Files.exists(file)) Files.writeString(file, config);
        Host.Options options = new Host.Options();
        options.boss = "snow_queen";
        options.gameDir = gameDir;
        part.accept(options);
        HostLog.clear();
        return new QueenWorld(Host.start(options));
    }

    SnowQueen queen() { return (SnowQueen) host.boss; }
    SnowQueenCombatAccess access() { return (SnowQueenCombatAccess) host.boss; }
    ServerPlayer player() { return host.player; }
    List<AttackTelegraph> telegraphs() { return ((AttackTelegraphAccess) host.boss).bossRefactorTF$getAttackTelegraphs(); }
    CompoundTag combat() { return access().bossRefactorTF$getSnowQueenCombatState().save(); }

    /** Sets one number of the combat state, as a save holding it would. */
    void load(String key, int value) {
        CompoundTag tag = combat();
        tag.m_128405_(key, value);
        access().bossRefactorTF$getSnowQueenCombatState().load(tag);
    }

    /** Ticks with the queen held at the origin and the player at a spot. */
    void tickHeld(int ticks, Vec3 playerSpot) {
        for (int i = 0; i < ticks; i++) {
            tickPlayerHeld(playerSpot);
            queen().m_6034_(0.0D, 0.0D, 0.0D);
            queen().m_20256_(Vec3.f_82478_);
        }
    }

    /** One tick with the player kept at a spot. */
    void tickPlayerHeld(Vec3 playerSpot) {
        host.tick();
        player().m_146884_(playerSpot);
        player().m_20256_(Vec3.f_82478_);
    }

    List<UnstableIceCore> cores() {
        return host.level.entities().stream().filter(UnstableIceCore.class::isInstance).map(UnstableIceCore.class::cast).toList();
    }

    static SnowQueenSummonAccess summon(UnstableIceCore core) { return (SnowQueenSummonAccess) core; }

    /** The player's hurts, each as "source amount". */
    List<String> playerHurts() {
        return HostLog.lines("hurt").stream().filter(line -> line.text().startsWith(player().getName() + " "))
                .map(line -> line.text().replaceAll(".* by (\\S+) for ([0-9.]+),.*", "$1 $2")).toList();
    }

    static long count(String kind, String text) {
        return HostLog.lines(kind).stream().filter(line -> line.text().contains(text)).count();
    }
}
