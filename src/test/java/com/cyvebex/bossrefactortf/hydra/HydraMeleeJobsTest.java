/*
 * Tests the Hydra's custom melee with HydraTestHost's MELEE_ONLY config, each test through a
 * start() that sets health fraction, shield and player distance. The tests wait for a windup
 * through windingUpMelee and read the visible skill, head, lock point and recovery through the
 * combat access. They then match logged hurts by tick, source and amount. Covered are nine-head
 * placement, strike damage by phase and skill, shield blocking, the heads' own attacks staying off
 * during custom skills, the second-phase head growth and flame beams, and a save mid-windup.
 */
package com.cyvebex.bossrefactortf.hydra;

import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.access;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.activeHeads;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.combatState;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurtBy;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hurts;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.hydra;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.telegraphs;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.tickUntil;
import static com.cyvebex.bossrefactortf.hydra.HydraTestHost.windingUpMelee;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHeadContainer;

/** Jobs 1, 2, 4 and 7 with only the custom melee on: it attacks as soon as it can. */
class HydraMeleeJobsTest {
    private static final String CONFIG = HydraTestHost.MELEE_ONLY;

    @TempDir
    static Path gameDir;

    /**
     * Each call starts a fresh host in the shared game directory with MELEE_ONLY.
     */
    private static Host start(double health, boolean shield, double playerDistance) throws Exception {
        return HydraTestHost.start(gameDir, CONFIG, options -> {
            options.healthFraction = health;
            options.shield = shield;
            options.playerDistance = playerDistance;
        });
    }

    @Test
    void nineHeadsCanBeActiveWithTheTwoExtraHeadsBesideTheOthers() throws Exception {
        Host host = start(1.0D, false, 8.0D);
        Hydra hydra = hydra(host);
        // Nine head slots exist from the start, but only three are active.
        assertEquals(9, hydra.hc.length);
        assertEquals(3, activeHeads(host));

        access(host).bossRefactorTF$activateNumberOfHeads(9);
        // Sixty ticks after all nine heads are turned on, their positions are compared.
        host.tick(60);

        assertEquals(9, activeHeads(host));
        Vec3 head7 = hydra.hc[7].headEntity.m_20182_();
        Vec3 head8 = hydra.hc[8].headEntity.m_20182_();
        // The Hydra faces the player along -z: the extra heads mirror each other across that line.
        assertEquals(-head7.f_82479_, head8.f_82479_, 1.0E-3D);
        assertEquals(head7.f_82481_, head8.f_82481_, 1.0E-3D);
        for (Vec3 extra : List.of(head7, head8)) {
            // Compares each extra head with heads 0 to 6; a nearest distance over 0.1 and under
            // 2.0 puts it beside the others without overlapping one.
            double nearest = Arrays.stream(hydra.hc, 0, 7).mapToDouble(head -> head.headEntity.m_20182_().m_82554_(extra)).min().orElseThrow();
            assertTrue(nearest > 0.1D && nearest < 2.0D, "nearest other head at " + nearest);
        }
    }

    @Test
    void aSweepOrSlamLocksThePlayerAndHitsForAttackTimesItsMultiplierMoreInTheSecondPhase() throws Exception {
        // Runs once at full health and once at 0.4, below half, to cover both phases.
        for (double health : new double[] {1.0D, 0.4D}) {
            Host host = start(health, false, 8.0D);
            tickUntil(host, 100, () -> windingUpMelee(host));
            HydraSkill skill = access(host).bossRefactorTF$getVisibleHydraSkill();
            assertTrue(access(host).bossRefactorTF$getVisibleHydraHeadIndex() >= 0);
            // The lock takes the player's z at windup, within 1.0E-6.
            assertEquals(host.player.m_20189_(), access(host).bossRefactorTF$getVisibleHydraLockedZ(), 1.0E-6D);
            AttackTelegraph telegraph = telegraphs(host).get(0);
            assertEquals(skill == HydraSkill.SWEEP ? AttackTelegraphShape.ARC : AttackTelegraphShape.CIRCLE, telegraph.shape());
            // The telegraph points along -z, toward the player.
            assertEquals(-1.0F, telegraph.directionZ(), 1.0E-3F);

            // The strike tick is the first tick the head shows as recovering.
            long strike = tickUntil(host, 60, () -> access(host).bossRefactorTF$isVisibleHydraRecovering());
            // 16 × phase × skill: a sweep at full health hits for 16, a slam below half for 16 ×
            // 1.2 × 1.5 = 28.8.
            float damage = 16.0F * (health < 0.5D ? 1.2F : 1.0F) * (skill == HydraSkill.SWEEP ? 1.0F : 1.5F);
            assertTrue(hurtBy(host.player, strike, host.boss, "minecraft:mob_attack", damage), hurts(host.player, strike).toString());
        }
    }

    @Test
    void aShieldBlocksTheStrikeGetsACooldownAndTheHeadRecoversLonger() throws Exception {
        Host host = start(1.0D, true, 8.0D);
        tickUntil(host, 100, () -> windingUpMelee(host));
        long strike = tickUntil(host, 60, () -> access(host).bossRefactorTF$isVisibleHydraRecovering());

        // Every hurt logged on the strike tick is for 0.
        assertTrue(hurts(host.player, strike).stream().allMatch(hurt -> hurt.amount() == 0.0F));
        // The player's shield gets a cooldown.
        assertTrue(host.player.m_36335_().m_41519_(Items.f_42740_));
        // A cooldown line containing 100 is logged on the strike tick itself.
        assertTrue(HostLog.lines("cooldown").stream().anyMatch(line -> line.tick() == strike && line.text().contains("100")));
        CompoundTag state = combatState(host);
        assertEquals(3, state.m_128451_("ActionState"));
        // After the block the combat state holds ActionState 3 with a 40-tick duration.
        assertEquals(40, state.m_128451_("ActionDuration"));
    }

    @Test
    void noHeadBitesOrAttacksAnotherTargetWhileACustomAttackRuns() throws Exception {
        Host host = start(1.0D, false, 8.0D);
        // A second player at (9, 0, -5) is a target the heads could turn to.
        ServerPlayer bystander = new ServerPlayer(ServerPlayer.TYPE, host.level);
        bystander.m_7678_(9.0D, 0.0D, -5.0D, 0.0F, 0.0F);
        host.level.m_7967_(bystander);
        int customTicks = 0;
        // Over 400 ticks, on every tick a custom skill is visible, no head may be attacking or
        // secondary attacking.
        for (int i = 0; i < 400; i++) {
            host.tick();
            if (access(host).bossRefactorTF$getVisibleHydraSkill() == HydraSkill.NONE) continue;
            customTicks++;
            for (HydraHeadContainer head : hydra(host).hc) {
                assertFalse(head.isAttacking() || head.isSecondaryAttacking, "tick " + HostLog.tick);
            }
        }
        // More than 150 of the 400 ticks must run a custom skill, so the check above covers enough
        // ticks.
        assertTrue(customTicks > 150, "custom attacks ran " + customTicks + " ticks");
    }

    @Test
    void belowHalfHealthTwoMoreHeadsGrowOnceAndFlameBeamsStrikeThePlayer() throws Exception {
        // Far from the heads, so only the beams reach the player.
        Host host = start(0.4D, false, 20.0D);
        host.tick();
        // At 0.4 health one tick grows two more heads, from three to five.
        assertEquals(5, activeHeads(host));

        // volley is the first tick a telegraph points +z; one such beam must have radius 2 and sit
        // at the player's x and z.
        long volley = tickUntil(host, 200, () -> telegraphs(host).stream().anyMatch(telegraph -> telegraph.directionZ() == 1.0F));
        Vec3 player = host.player.m_20182_();
        assertTrue(telegraphs(host).stream().anyMatch(telegraph -> telegraph.directionZ() == 1.0F && telegraph.radius() == 2.0F
                && Math.abs(telegraph.originX() - player.f_82479_) < 1.0E-3 && Math.abs(telegraph.originZ() - player.f_82481_) < 1.0E-3));
        host.tick(20);
        // 16 × 1.2 = 19.2 in the second phase, split into 5.76 physical (30 percent) and 13.44
        // fire (70 percent), 20 ticks after the beams appear.
        assertTrue(hurtBy(host.player, volley + 20, host.boss, "bossrefactortf:hydra_physical", 5.76F), hurts(host.player, volley + 20).toString());
        assertTrue(hurtBy(host.player, volley + 20, host.boss, "bossrefactortf:hydra_evil_fire", 13.44F));
        // Still five heads after the volley, so the growth happened only once.
        assertEquals(5, activeHeads(host));
    }

    @Test
    void aHydraSavedMidWindupLoadsWithItsCombatStateAndStrikesOnTime() throws Exception {
        Host host = start(1.0D, false, 8.0D);
        // Waits for a melee windup at ActionTicks 10 so the save lands mid-windup.
        tickUntil(host, 100, () -> windingUpMelee(host) && combatState(host).m_128451_("ActionTicks") == 10);
        CompoundTag before = combatState(host);
        AttackTelegraph telegraph = telegraphs(host).get(0);
        Hydra saved = hydra(host);

        host.saveAndReload();

        // The reload gives a new Hydra object, not the saved one.
        assertNotEquals(saved, host.boss);
        // The whole combat tag must come back unchanged.
        assertEquals(before, combatState(host));
        assertEquals(telegraph.shape(), telegraphs(host).get(0).shape());
        assertEquals(telegraph.progress(), telegraphs(host).get(0).progress());
        // The strike is due at the current tick plus the duration less the 10 ticks already run:
        // for a 40-tick windup, 30 ticks after the reload.
        long strike = HostLog.tick + before.m_128451_("ActionDuration") - 10;
        assertEquals(strike, tickUntil(host, 60, () -> access(host).bossRefactorTF$isVisibleHydraRecovering()));
        // The player is hurt on that strike tick.
        assertFalse(hurts(host.player, strike).isEmpty());
    }
}
