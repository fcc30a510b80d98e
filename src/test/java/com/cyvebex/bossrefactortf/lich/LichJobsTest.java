/*
 * Exercises the Lich combat takeover in a full Host run. Small helpers read the saved combat
 * state, the current telegraph, the running goals and the player's hurt log lines. start clears
 * HostLog after startup, so every log check sees only events from the test body. The tests cover
 * several behaviours. The combat goal replaces the vanilla goals. The shield bash hits, is
 * blocked, and stuns the Lich. Phase two has its shield layers and a magic melee follow-up. The
 * custom clone has a set lifetime and dies with its master. Saving and reloading mid-bash keeps
 * the state and telegraph.
 */
package com.cyvebex.bossrefactortf.lich;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.lich.LichActionState;
import com.cyvebex.bossrefactortf.boss.lich.LichCombat;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatAccess;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatGoal;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.ai.goal.LichMinionsGoal;
import twilightforest.entity.ai.goal.LichShadowsGoal;
import twilightforest.entity.boss.Lich;

class LichJobsTest {
    @TempDir
    static Path gameDir;

    static Host start(boolean shield) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "lich";
        options.gameDir = gameDir;
        options.shield = shield;
        Host host = Host.start(options);
        HostLog.clear();
        return host;
    }

    static Lich lich(Host host) {
        return (Lich) host.boss;
    }

    static CompoundTag state(Lich lich) {
        return ((LichCombatAccess) lich).bossRefactorTF$getLichCombatState().save();
    }

    static AttackTelegraph telegraph(Lich lich) {
        return ((AttackTelegraphAccess) lich).bossRefactorTF$getAttackTelegraph();
    }

    static boolean running(Lich lich, Class<?> goal) {
        // Tests the goal each entry wraps, not the wrapper, so goal must be the inner goal's
        // class, and only entries whose m_7620_ is true count.
        return lich.f_21345_.m_148105_().stream().anyMatch(wrapped -> wrapped.m_7620_() && goal.isInstance(wrapped.m_26015_()));
    }

    static List<String> hurts(Host host, String type) {
        // Hurt lines have the form "<name> by <type> for <amount>, health <now>/<max>". Matching
        // on the prefix keeps only hits on the player of the given damage type.
        return HostLog.lines("hurt").stream().map(HostLog.Line::text)
                .filter(line -> line.startsWith(host.player.getName() + " by " + type)).toList();
    }

    /** The player's own strikes pop the shields before the first tick; the last one brings phase two. */
    static void breakShields(Host host) {
        while (lich(host).getShieldStrength() > 0 && !LichCombat.isSecondPhase(lich(host))) host.player.m_5706_(host.boss);
    }

    @Test
    void combatGoalTakesOverWhileVanillaPhaseGoalsAndCloneSpawningStaySilent() throws Exception {
        Host host = start(false);
        Lich lich = lich(host);
        host.tick(4);
        assertTrue(running(lich, LichCombatGoal.class));
        assertFalse(running(lich, LichShadowsGoal.class));

        // Between bashes the vanilla shadows goal casts, but its clone never comes.
        host.tick(150);
        // Magic hurts prove the shadows goal cast, while the empty "added" log proves no clone
        // entity came with it.
        assertFalse(hurts(host, "minecraft:magic").isEmpty());
        assertTrue(HostLog.lines("added").isEmpty());

        // In phase two with no one to fight, the vanilla minion summoning stays off too.
        host = start(false);
        lich = lich(host);
        breakShields(host);
        host.player.setCreative(true);
        // Forcing three pending minions at zero shields sets up what would otherwise trigger
        // summoning, so the test shows it stays off.
        lich.setMinionsToSummon(3);
        lich.setShieldStrength(0);
        host.tick(60);
        assertFalse(running(lich, LichMinionsGoal.class));
        assertTrue(HostLog.lines("added").isEmpty());
    }

    @Test
    void shieldBashHitsThePlayerInItsCorridorForEmpoweredDamageAndKnocksBack() throws Exception {
        Host host = start(false);
        Lich lich = lich(host);
        host.tick(2);
        AttackTelegraph early = telegraph(lich);
        host.tick(20);
        AttackTelegraph late = telegraph(lich);
        assertEquals(AttackTelegraphShape.CORRIDOR, late.shape());
        assertEquals(-1.0F, late.directionZ(), 1.0E-6F);
        assertTrue(late.progress() > early.progress());
        // The bash has already spent one of the five shields while it winds up.
        assertEquals(4, lich.getShieldStrength());

        host.tick(10);
        // Attack 6 x damage_multiplier 1.5 x shield_multiplier 1.5 for the shield it spent.
        assertEquals(List.of(host.player.getName() + " by minecraft:mob_attack for 13.50, health 6.50/20.00"), hurts(host, "minecraft:mob_attack"));
        assertTrue(host.player.m_20189_() < -9.0D, "knocked back along the bash");
        // The telegraph is cleared to NONE once the bash lands.
        assertEquals(AttackTelegraphShape.NONE, telegraph(lich).shape());
    }

    @Test
    void shieldBashOnARaisedShieldDealsNoDamageButKnocksBackAndStunsTheLich() throws Exception {
        Host host = start(true);
        Lich lich = lich(host);
        // Tick 32 matches the bash landing time in the test above, so the raised shield meets the
        // bash.
        host.tick(32);
        assertTrue(hurts(host, "minecraft:mob_attack").isEmpty());
        assertTrue(host.player.m_20189_() < -9.0D, "knocked back along the bash");
        assertEquals(LichActionState.STUNNED.ordinal(), state(lich).m_128451_("ActionState"));
        // The Lich is still stunned after 38 more ticks and idle after 2 more, so the stun ends
        // between ticks 71 and 72.
        host.tick(38);
        assertEquals(LichActionState.STUNNED.ordinal(), state(lich).m_128451_("ActionState"));
        host.tick(2);
        assertEquals(LichActionState.IDLE.ordinal(), state(lich).m_128451_("ActionState"));
    }

    @Test
    void phaseTwoGrantsShieldLayersThatBreakOrReduceHitsAndMeleeAddsMagic() throws Exception {
        Host host = start(false);
        Lich lich = lich(host);
        breakShields(host);
        assertTrue(LichCombat.isSecondPhase(lich));
        assertEquals(5, lich.getShieldStrength());

        // Sets the base value of the player's f_22281_ attribute to 5.
        host.player.m_21051_(Attributes.f_22281_).m_22100_(5.0D);
        host.player.m_5706_(lich);
        // A player strike removes one layer and leaves health unchanged at 100.
        assertEquals(4, lich.getShieldStrength());
        assertEquals(100.0F, lich.m_21223_());
        // 4 layers at 0.1 each take 40% off.
        lich.m_6469_(lich.m_269291_().m_269425_(), 10.0F);
        // 10·(1-4·0.1)=6 damage, and 100-6 gives 94.
        assertEquals(94.0F, lich.m_21223_(), 1.0E-4F);

        // Ticks for up to 200 ticks until the first magic follow-up is logged.
        for (int i = 0; i < 200 && hurts(host, "bossrefactortf:lich_melee_magic").isEmpty(); i++) host.tick();
        // The plain melee hit is 6.00, with no shield multiplier.
        assertTrue(hurts(host, "minecraft:mob_attack").get(0).contains(" for 6.00,"));
        // Attack 6 x melee_magic_damage_multiplier 0.2.
        assertTrue(hurts(host, "bossrefactortf:lich_melee_magic").get(0).contains(" for 1.20,"));
    }

    @Test
    void phaseTwoSummonsOneInvulnerableCloneThatBashesAtTheEndOfItsLife() throws Exception {
        Host host = start(false);
        Lich lich = lich(host);
        // A sturdier player outlives the master's melee while the clone lives.
        host.player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        host.player.m_21153_(1000.0F);
        breakShields(host);
        Lich clone = summonedClone(host);
        assertTrue(LichCombat.isCustomClone(clone));
        assertTrue(clone.m_20147_());
        // The clone spawns about 3 blocks horizontally from the master, within 0.5.
        assertEquals(3.0D, Math.hypot(clone.m_20185_() - lich.m_20185_(), clone.m_20189_() - lich.m_20189_()), 0.5D);
        assertEquals(host.player, clone.m_5448_());

        int ticks = 0;
        boolean telegraphed = false;
        // Counts ticks until the clone is no longer alive, capped at 400. It also records whether
        // the clone ever showed a corridor telegraph, which would be its final bash.
        for (; ticks < 400 && clone.m_6084_(); ticks++) {
            host.tick();
            telegraphed |= telegraph(clone).shape() == AttackTelegraphShape.CORRIDOR;
        }
        assertTrue(telegraphed);
        assertFalse(clone.m_6084_());
        // clone_lifetime_ticks 300, then the shield_bash windup of 30.
        assertEquals(330, ticks, 2);
    }

    @Test
    void aCloneGoesWithItsMaster() throws Exception {
        Host host = start(false);
        breakShields(host);
        Lich clone = summonedClone(host);
        host.boss.m_146870_();
        // One tick is enough for the clone to notice that its master is gone.
        host.tick();
        assertFalse(clone.m_6084_());
    }

    static Lich summonedClone(Host host) {
        // Exactly one other Lich must exist after 42 ticks of phase two.
        host.tick(42);
        List<Lich> clones = host.level.entities().stream().filter(e -> e instanceof Lich && e != host.boss).map(Lich.class::cast).toList();
        assertEquals(1, clones.size());
        return clones.get(0);
    }

    @Test
    void aLichSavedMidBashComesBackWithItsStateAndTelegraph() throws Exception {
        Host host = start(false);
        // After 15 ticks the bash is midway through its 30-tick windup.
        host.tick(15);
        CompoundTag before = state(lich(host));
        AttackTelegraph telegraph = telegraph(lich(host));
        assertEquals(AttackTelegraphShape.CORRIDOR, telegraph.shape());

        host.saveAndReload();
        Lich loaded = lich(host);
        // The saved combat tag must match exactly after reload.
        assertEquals(before, state(loaded));
        // The telegraph is redrawn from the loaded state, whose windup has counted this tick already.
        assertEquals(telegraph.withProgress(0.0F), telegraph(loaded).withProgress(0.0F));
        // Progress after reload equals StateTicks/30.
        assertEquals(before.m_128451_("StateTicks") / 30.0F, telegraph(loaded).progress(), 1.0E-6F);
        // 15+17=32 ticks, the same timing as the undisturbed bash, and the damage is the same
        // 13.50.
        host.tick(17);
        assertTrue(hurts(host, "minecraft:mob_attack").get(0).contains(" for 13.50,"));
    }
}
