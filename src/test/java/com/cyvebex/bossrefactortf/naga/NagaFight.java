package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.cyvebex.bossrefactortf.boss.naga.NagaAreaEffectData;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatState;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import standin.host.Host;
import standin.host.HostLog;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.Naga;
import twilightforest.entity.boss.NagaSegment;

/** A started host with a Naga, and what the Naga tests read from it. */
final class NagaFight {
    final Host host;
    final Naga naga;
    /** Whether the player's part (shield, SenDimS parries) runs before each tick. */
    boolean playerActs = true;

    private NagaFight(Host host) {
        this.host = host;
        this.naga = (Naga) host.boss;
    }

    /** Starts the host with the player 16 blocks away; a config given is written to the game dir first (the mod loads once per JVM). */
    static NagaFight start(Path dir, String config, boolean sendims, boolean shield, double health) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/bossrefactortf-common.toml"), config);
        }
        HostLog.clear();
        Host.Options options = new Host.Options();
        options.boss = "naga";
        options.gameDir = dir;
        options.sendims = sendims;
        options.shield = shield;
        options.healthFraction = health;
        options.playerDistance = 16.0D;
        return new NagaFight(Host.start(options));
    }

    NagaCombatAccess access() {
        return (NagaCombatAccess) naga;
    }

    AttackTelegraph telegraph() {
        return ((AttackTelegraphAccess) naga).bossRefactorTF$getAttackTelegraph();
    }

    List<AttackTelegraphShape> telegraphs() {
        return ((AttackTelegraphAccess) naga).bossRefactorTF$getAttackTelegraphs().stream().map(AttackTelegraph::shape).toList();
    }

    CompoundTag saved() {
        return access().bossRefactorTF$getNagaCombatState().save();
    }

    String state() {
        return saved().m_128461_("ActionStateId");
    }

    /** Saves the world and loads it back; the fight goes on with the loaded Naga. */
    NagaFight reloaded() {
        host.saveAndReload();
        return new NagaFight(host);
    }

    /** Puts every other skill on a long cooldown, so the next skill is the one named ("Charge", "Pounce", "Venom"). */
    void only(String skill) {
        NagaCombatState combat = access().bossRefactorTF$getNagaCombatState();
        CompoundTag tag = combat.save();
        tag.m_128359_("LastSkillId", "none");
        for (String other : new String[] {"Charge", "Pounce", "Venom"}) {
            tag.m_128405_(other + "Cooldown", other.equals(skill) ? 0 : 10000);
        }
        combat.load(tag, 600);
    }

    /** Ticks until the condition holds; fails after max ticks. */
    int until(BooleanSupplier condition, int max) {
        for (int tick = 0; tick < max; tick++) {
            if (condition.getAsBoolean()) return tick;
            if (playerActs) host.tick();
            else host.level.tick();
        }
        if (condition.getAsBoolean()) return max;
        return fail("not reached in " + max + " ticks; state " + state());
    }

    int untilState(String state, int max) {
        return until(() -> state().equals(state), max);
    }

    Vec3[] segments() throws ReflectiveOperationException {
        Field field = Naga.class.getDeclaredField("bodySegments");
        field.setAccessible(true);
        return Arrays.stream((NagaSegment[]) field.get(naga)).map(NagaSegment::m_20182_).toArray(Vec3[]::new);
    }

    ListTag effects(String list) {
        return NagaAreaEffectData.get(host.level).m_7176_(new CompoundTag()).m_128437_(list, 10);
    }

    /** The hurt lines of the player that contain the text, as "<amount>, health <health>". */
    List<String> playerHurts(String text) {
        String prefix = host.player.getName() + " by ";
        return HostLog.lines("hurt").stream().map(HostLog.Line::text)
                .filter(line -> line.startsWith(prefix) && line.contains(text))
                .map(line -> line.substring(line.indexOf(" for ") + 5)).toList();
    }
}
