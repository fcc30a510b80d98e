/*
 * Drives full Naga fights through NagaFight. only() leaves a single skill ready to use; untilState
 * and until advance the game until the state named in the save is reached or a condition holds.
 * Each test then reads telegraphs, the hurt, particle and sound logs, or the area-effect data.
 * Later tests cover the second phase at 0.4 health, the fire snake's orbit, and saving and
 * reloading in the middle of a windup. No test here writes a config.
 */
package com.cyvebex.bossrefactortf.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.naga.NagaAreaEffectData;
import com.cyvebex.bossrefactortf.boss.naga.NagaBodyPose;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.host.HostLog;
import twilightforest.entity.ai.goal.NagaMovementPattern;

class NagaJobsTest {
    /**
     * The directory is static and shared by all tests in the class. Since no config is passed,
     * nothing is ever written into it.
     */
    @TempDir
    static Path dir;

    @Test
    void combatGoalReplacesTheMovementPatternAndCruisesAtThePlayer() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        Set<String> goals = fight.naga.f_21345_.m_148105_().stream()
                .map(goal -> goal.m_26015_().getClass().getSimpleName()).collect(Collectors.toSet());
        // The set must equal these three reworked goals and contain nothing else.
        assertEquals(Set.of("NagaChargeAttackGoal", "NagaStunAwareGoal", "NagaCombatGoal"), goals);

        float before = fight.naga.m_20270_(fight.host.player);
        fight.host.tick(15);
        assertEquals("cruising", fight.state());
        // After 15 ticks the Naga is cruising and has closed more than 2 blocks on the player.
        assertTrue(fight.naga.m_20270_(fight.host.player) < before - 2.0F);
    }

    @Test
    void chargeWindsUpDashesAndAFacingShieldStunsTheNagaDazedFrozenAndHarmless() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, true, 1.0);
        fight.only("Charge");
        fight.untilState("charge_windup", 60);
        Vec3 standing = fight.naga.m_20182_();
        // Clearing the log here leaves only the particle lines from the 10 windup ticks. One crit
        // line per tick, with the position unchanged, shows that the windup stands in place.
        HostLog.clear();
        fight.host.tick(10);
        assertEquals(standing, fight.naga.m_20182_());
        assertEquals(10, HostLog.lines("particle").stream().filter(line -> line.text().contains("crit")).count());

        fight.untilState("charge", 20);
        assertEquals(NagaMovementPattern.MovementState.CHARGE, fight.access().bossRefactorTF$getMovementPattern().getState());
        fight.host.tick(3);
        // Three ticks into the charge, the Naga has moved more than 2 blocks from where it stood.
        assertTrue(fight.naga.m_20182_().m_82554_(standing) > 2.0);

        fight.untilState("stunned", 30);
        assertTrue(fight.host.player.m_36335_().m_41519_(Items.f_42740_));
        // Reaching the stunned state with a cooldown on the player's item and no hurt line shows
        // that the charge was blocked rather than landing.
        assertEquals(List.of(), fight.playerHurts(""));
        assertTrue(fight.naga.isDazed());
        assertEquals(NagaBodyPose.FROZEN, fight.access().bossRefactorTF$getBodyPose());
        // The block lowered the shield; the stunned Naga does not strike.
        assertFalse(fight.naga.m_7327_(fight.host.player));
        assertEquals(List.of(), fight.playerHurts(""));
        // until returns the number of ticks spent in the stunned state.
        int stunned = fight.until(() -> !fight.state().equals("stunned"), 100);
        // The tick of the block is the first stunned tick.
        assertEquals(BossRefactorTwilightForestConfig.NAGA.stunDurationTicks.get() - 1, stunned);
    }

    @Test
    void pounceTelegraphsTheLockedCircleLeapsAndHitsPlayersInIt() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        fight.only("Pounce");
        fight.untilState("pounce_windup", 60);
        // The player's position is taken when the windup starts, and the circle stays centred on
        // that spot.
        Vec3 player = fight.host.player.m_20182_();
        fight.host.tick();
        AttackTelegraph early = fight.telegraph();
        assertEquals(AttackTelegraphShape.CIRCLE, early.shape());
        assertEquals(player.f_82479_, early.originX(), 1.0E-4);
        assertEquals(player.f_82481_, early.originZ(), 1.0E-4);
        assertEquals(4.0F, early.radius());
        fight.host.tick(10);
        // Over 10 ticks the telegraph's progress grows by more than 0.3.
        assertTrue(fight.telegraph().progress() > early.progress() + 0.3F);

        fight.untilState("pounce_flight", 30);
        fight.host.tick(3);
        assertTrue(fight.naga.m_20186_() > 0.5);
        HostLog.clear();
        fight.untilState("cruising", 30);
        // The log was cleared just before landing, so the only hit left is 7.50, taking the player
        // from 20 to 12.50.
        assertEquals(List.of("7.50, health 12.50/20.00"), fight.playerHurts("mob_attack"));
    }

    @Test
    void venomBreathTelegraphsThenItsProjectileHitsAndItsCloudHurtsAndPoisonsUntilItExpires() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        fight.only("Venom");
        fight.untilState("venom_windup", 60);
        fight.host.tick();
        // One tick into the windup there are two telegraphs: a corridor first, then a circle.
        assertEquals(List.of(AttackTelegraphShape.CORRIDOR, AttackTelegraphShape.CIRCLE), fight.telegraphs());

        fight.untilState("venom_projectile", 40);
        double first = fight.effects("VenomProjectiles").m_128728_(0).m_128459_("Travelled");
        fight.host.tick();
        // The saved "Travelled" value grows from one tick to the next while the projectile is in
        // flight.
        assertTrue(fight.effects("VenomProjectiles").m_128728_(0).m_128459_("Travelled") > first);
        HostLog.clear();
        fight.until(() -> fight.effects("VenomClouds").size() == 1, 30);
        // The cloud appears in the tick the projectile hits: the player takes 5.00 and the
        // projectile list is empty.
        assertEquals(List.of("5.00, health 15.00/20.00"), fight.playerHurts("mob_attack"));
        assertEquals(0, fight.effects("VenomProjectiles").size());

        // Each hit knocks the player back; it keeps standing in the cloud.
        CompoundTag cloud = fight.effects("VenomClouds").m_128728_(0);
        HostLog.clear();
        int lasted = fight.until(() -> {
            fight.host.player.m_6021_(cloud.m_128459_("X"), 0.0, cloud.m_128459_("Z"));
            return fight.effects("VenomClouds").isEmpty();
        }, 200);
        // The cloud also ages in the tick it lands.
        assertEquals(BossRefactorTwilightForestConfig.NAGA.venomCloudDurationTicks.get(), lasted + 1);
        List<Long> hits = HostLog.lines("hurt").stream().filter(line -> line.text().contains(" for 1.00,")).map(HostLog.Line::tick).toList();
        // Cloud damage of 1.00 lands 7 times, exactly 20 ticks apart.
        assertEquals(7, hits.size(), hits.toString());
        for (int i = 1; i < hits.size(); i++) assertEquals(20, hits.get(i) - hits.get(i - 1));
        assertTrue(fight.host.player.m_21023_(MobEffects.f_19614_));
    }

    @Test
    void theVenomProjectileHitsAPlayerWhoseBoxAlreadyHoldsIt() throws Exception {
        // Places the player on the projectile's saved position. A single level tick, which skips
        // the player's part, is then enough for the projectile to register its hit.
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        fight.only("Venom");
        fight.untilState("venom_projectile", 100);
        CompoundTag projectile = fight.effects("VenomProjectiles").m_128728_(0);
        fight.host.player.m_6021_(projectile.m_128459_("X"), 0.0, projectile.m_128459_("Z"));
        HostLog.clear();
        fight.host.level.tick();
        assertEquals(List.of("5.00, health 15.00/20.00"), fight.playerHurts("mob_attack"));
    }

    @Test
    void secondPhaseStrengthensTheNagaAndItsStunImmunityAbsorbsOneStunThenRecovers() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, true, 0.4);
        fight.host.tick();
        // In phase two the first attribute is expected at 5 * 1.2 = 6.
        assertEquals(5.0 * 1.2, fight.naga.m_21133_(Attributes.f_22281_), 1.0E-9);
        // The phase's speed and the Fire Snake's speed multiply.
        assertEquals(0.3 * 1.2 * 1.2, fight.naga.m_21133_(Attributes.f_22279_), 1.0E-9);
        // Stun immunity is visible when phase two begins.
        assertTrue(fight.access().bossRefactorTF$isStunImmunityVisible());

        fight.only("Charge");
        fight.untilState("charge", 80);
        fight.until(() -> !fight.state().equals("charge"), 60);
        // The charge was blocked, yet the Naga returns to cruising instead of being stunned: the
        // immunity absorbed the stun and is no longer visible.
        assertEquals("cruising", fight.state());
        assertTrue(fight.host.player.m_36335_().m_41519_(Items.f_42740_));
        assertFalse(fight.access().bossRefactorTF$isStunImmunityVisible());

        // While it recovers, the next block stuns.
        int spent = fight.until(() -> fight.host.player.m_21254_(), 150);
        fight.only("Charge");
        spent += fight.untilState("stunned", 150);
        // spent adds up the ticks waited for the next block and the ticks until the stun. Adding
        // the wait until immunity shows again gives the recovery measured from the absorbed stun.
        int recovery = spent + fight.until(() -> fight.access().bossRefactorTF$isStunImmunityVisible(), 400);
        // The recovery plus one equals the configured recovery time.
        assertEquals(BossRefactorTwilightForestConfig.NAGA.stunImmunityRecoveryTicks.get(), recovery + 1);
    }

    @Test
    void fireSnakeOrbitsThePlayerLayingFirePointsThatBurnUntilTheyExpire() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 0.4);
        fight.only("None");
        fight.host.tick(20);
        assertTrue(fight.access().bossRefactorTF$isFireSnakeVisualActive());
        Vec3 player = fight.host.player.m_20182_();
        // The bearing is the angle of the Naga as seen from the player, in the horizontal plane.
        double bearing = Math.atan2(fight.naga.m_20189_() - player.f_82481_, fight.naga.m_20185_() - player.f_82479_);
        fight.host.tick(60);
        double turned = Math.atan2(fight.naga.m_20189_() - player.f_82481_, fight.naga.m_20185_() - player.f_82479_) - bearing;
        // |sin| > 0.5 means that, modulo half a turn, the bearing has changed by between 30 and
        // 150 degrees, so the Naga has circled the player rather than heading straight in.
        assertTrue(Math.abs(Math.sin(turned)) > 0.5, "turned " + turned);

        CompoundTag first = fight.effects("FirePoints").m_128728_(0);
        // More than 5 fire points have been laid by this time.
        assertTrue(fight.effects("FirePoints").size() > 5);
        HostLog.clear();
        fight.host.player.m_6021_(first.m_128459_("X"), 0.0, first.m_128459_("Z"));
        fight.host.tick(20);
        // Standing on the first point for 20 ticks gives exactly one in_fire hurt line.
        assertEquals(1, fight.playerHurts("in_fire").size());
        assertTrue(fight.host.player.m_6060_());
        // The first point was laid on the first tick; it lives fire_point_duration_ticks.
        int left = fight.until(() -> fight.effects("FirePoints").stream()
                .noneMatch(point -> ((CompoundTag) point).m_128342_("Id").equals(first.m_128342_("Id"))), 200);
        // By this point 20 + 60 + 20 = 100 ticks have passed since the first point was laid, so
        // the remaining wait is the configured duration minus 100.
        assertEquals(BossRefactorTwilightForestConfig.NAGA.firePointDurationTicks.get() - 100, left);
    }

    @Test
    void savedMidFightTheNagaComesBackWithItsCombatStateTelegraphAndAreaEffects() throws Exception {
        NagaFight fight = NagaFight.start(dir, null, false, false, 1.0);
        fight.only("Pounce");
        fight.untilState("pounce_windup", 80);
        // Five ticks into the pounce windup, the telegraph is captured and a fire point is added
        // straight into the area-effect data, so the reload has to carry both.
        fight.host.tick(5);
        AttackTelegraph telegraph = fight.telegraph();
        NagaAreaEffectData.get(fight.host.level).addFirePoint(fight.naga, fight.host.player.m_20182_(), 5.0F);
        CompoundTag combat = fight.saved();

        NagaFight loaded = fight.reloaded();
        assertNotSame(fight.naga, loaded.naga);
        // The loaded Naga is a new object, but its saved combat tag equals the one taken before
        // the reload.
        assertEquals(combat, loaded.saved());
        assertEquals(1, loaded.effects("FirePoints").size());
        loaded.host.tick();
        // After one tick the loaded telegraph matches the captured one in everything except
        // progress, which has moved forward.
        assertEquals(telegraph.withProgress(loaded.telegraph().progress()), loaded.telegraph());
        assertTrue(loaded.telegraph().progress() > telegraph.progress());
    }
}
