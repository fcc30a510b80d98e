/*
 * Drives the Alpha Yeti combat goal in a host world, one behaviour per test: cruising and
 * striking, choosing a skill other than the last, ice rampage, enraged pursuit and its
 * shield-block imbalance, the stomp and its ice rings, rest from fatigue, the second-phase
 * falling-ice strike, visual-only ice, and saving mid-fight. Most tests set the fight up through
 * YetiWorld.load or enterSkill instead of waiting for the goal to choose. They then tick the host
 * and read the state, telegraphs, combat tag and logged hurts and entity additions.
 */
package com.cyvebex.bossrefactortf.alphayeti;

import static com.cyvebex.bossrefactortf.alphayeti.YetiWorld.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiAttackState;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatGoal;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiFallingIceAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiSkill;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.host.HostLog;
import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.projectile.FallingIce;

class AlphaYetiJobsTest {
    /**
     * The shared alpha_yeti config handle that the assertions compare against: skill durations,
     * stomp radius and velocity, and falling-ice counts.
     */
    private static final BossRefactorTwilightForestConfig.AlphaYetiConfig CONFIG = BossRefactorTwilightForestConfig.ALPHA_YETI;

    @TempDir
    static Path gameDir;

    /**
     * Starts a world in which the player may hold a shield and the yeti begins at the given
     * fraction of its health. A fraction of 0.4 puts it below half health, which is the second
     * phase.
     */
    private static YetiWorld start(boolean shield, double health) throws Exception {
        return YetiWorld.start(gameDir, options -> {
            options.shield = shield;
            options.healthFraction = health;
        });
    }

    @Test
    void combatGoalTakesOverAndTheYetiCruisesToStrikeThePlayerInReach() throws Exception {
        YetiWorld world = start(false, 1.0D);
        List<WrappedGoal> goals = List.copyOf(world.yeti().f_21345_.m_148105_());
        // The combat goal replaces every other goal and is left as the only one.
        assertEquals(1, goals.size());
        assertInstanceOf(AlphaYetiCombatGoal.class, goals.get(0).m_26015_());

        // Twelve ticks are enough to stay in CRUISE, close in and land one strike at plain attack
        // damage, logged as "1.00".
        world.host.tick(12);
        assertEquals(AlphaYetiAttackState.CRUISE, world.state());
        assertTrue(world.yeti().m_20189_() < -2.0D, "walked toward the player");
        assertEquals(List.of("1.00"), world.playerHurts());
    }

    @Test
    void afterACruiseTheYetiUsesASkillOtherThanItsLast() throws Exception {
        YetiWorld world = start(false, 1.0D);
        for (int round = 0; round < 12; round++) {
            // Cycles the last skill through ids 1, 2 and 3, so each id is the last skill in four
            // of the twelve rounds.
            AlphaYetiSkill last = AlphaYetiSkill.byId(1 + round % 3);
            // A cruise at tick 0 of 1 ends on the next tick, so one tick forces the goal to choose
            // a new skill.
            world.load(AlphaYetiAttackState.CRUISE, last, 0, 1, 0);
            world.host.tick();
            AlphaYetiSkill next = world.lastSkill();
            assertNotEquals(last, next);
            // Each skill opens with its own state. RAMPAGE goes straight to RAMPAGE, PURSUIT
            // starts with its roar, and the remaining skill starts with the stomp windup.
            assertEquals(switch (next) {
                case RAMPAGE -> AlphaYetiAttackState.RAMPAGE;
                case PURSUIT -> AlphaYetiAttackState.PURSUIT_ROAR;
                default -> AlphaYetiAttackState.STOMP_WINDUP;
            }, world.state());
        }
    }

    @Test
    void iceRampageRoarsHopsBreaksBlocksAboveItsFeetAndDropsIceForItsDuration() throws Exception {
        YetiWorld world = start(false, 1.0D);
        world.enterSkill(AlphaYetiSkill.RAMPAGE, 0);
        AlphaYeti yeti = world.yeti();
        BlockPos feet = yeti.m_20183_();
        BlockPos side = feet.m_7918_(2, 1, 0);
        world.host.level.m_7731_(side, Blocks.f_50354_.m_49966_(), 3);
        // The roar is logged once, when the skill is entered, before any tick runs.
        assertEquals(1, count("sound", "alpha_yeti.roar"));

        int ticks = 0;
        double top = 0.0D;
        while (world.state() == AlphaYetiAttackState.RAMPAGE) {
            assertTrue(yeti.isRampaging());
            world.host.tick();
            ticks++;
            top = Math.max(top, yeti.m_20186_());
        }
        // The loop counts ticks until the state leaves RAMPAGE, so the count must equal the
        // configured duration exactly.
        assertEquals(CONFIG.rampageDurationTicks.get(), ticks);
        assertFalse(yeti.isRampaging());
        assertTrue(top > 0.5D, "hopped");
        assertTrue(world.host.level.m_8055_(side).m_60795_(), "block beside it destroyed");
        // Thrown ice is added once per 20 ticks and falling ice at least once per 10. A 100-tick
        // rampage would therefore give exactly 5 thrown and at least 10 falling; integer division
        // drops a partial interval.
        assertEquals(ticks / 20, count("added", "thrown_ice"));
        assertTrue(count("added", "falling_ice") >= ticks / 10);

        // Even a box reaching under its feet leaves the floor it stands on.
        yeti.destroyBlocksInAABB(new AABB(feet.m_123341_() - 1, feet.m_123342_() - 3, feet.m_123343_() - 1, feet.m_123341_() + 1, feet.m_123342_() + 1, feet.m_123343_() + 1));
        // The box reaches three blocks below the feet, yet the block under the feet must stay
        // solid.
        assertFalse(world.host.level.m_8055_(feet.m_7495_()).m_60795_());
        // The block log is also searched for a -1 coordinate, as a second check that nothing below
        // the feet level was broken.
        assertTrue(HostLog.lines("block").stream().noneMatch(line -> line.text().contains(", -1, ")));
    }

    @Test
    void enragedPursuitRoarsWithAGrowingCircleThenChasesKnockingBackAndHurting() throws Exception {
        YetiWorld world = start(false, 1.0D);
        world.enterSkill(AlphaYetiSkill.PURSUIT, 0);
        Vec3 roarSpot = world.yeti().m_20182_();
        float progress = -1.0F;
        // The loop ticks once before its first check so that the roar's telegraph exists. Progress
        // must then rise strictly on every tick; starting from -1 lets the first value pass.
        for (world.host.tick(); world.state() == AlphaYetiAttackState.PURSUIT_ROAR; world.host.tick()) {
            AttackTelegraph circle = world.telegraphs().get(0);
            assertEquals(AttackTelegraphShape.CIRCLE, circle.shape());
            assertTrue(circle.progress() > progress);
            progress = circle.progress();
        }
        assertTrue(world.yeti().m_20182_().m_82557_(roarSpot) < 0.01D, "stood still while roaring");

        Vec3 playerStart = world.player().m_20182_();
        float health = world.player().m_21223_();
        int ticks = 0;
        while (world.state() == AlphaYetiAttackState.PURSUIT) {
            assertTrue(world.access().bossRefactorTF$isPursuing());
            world.host.tick();
            ticks++;
        }
        // With no shield blocks, the pursuit runs its full configured duration.
        assertEquals(CONFIG.pursuitDurationTicks.get(), ticks);
        assertTrue(world.player().m_21223_() <= health - 3.0F, "hurt at its damage pulses");
        assertTrue(world.player().m_20182_().m_82554_(playerStart) > 4.0D, "knocked back");
        // Entered at fatigue 0, a pursuit that runs to its end adds one fatigue.
        assertEquals(1, world.combat().m_128451_("Fatigue"));
    }

    @Test
    void shieldBlocksAddImbalanceAndThreeEndThePursuitEarlyWithExtraFatigue() throws Exception {
        YetiWorld world = start(true, 1.0D);
        world.enterSkill(AlphaYetiSkill.PURSUIT, 0);
        while (world.state() == AlphaYetiAttackState.PURSUIT_ROAR) world.host.tick();
        List<Integer> imbalance = new ArrayList<>();
        int ticks = 0;
        while (world.state() == AlphaYetiAttackState.PURSUIT) {
            world.host.tick();
            ticks++;
            int shown = world.access().bossRefactorTF$getVisibleImbalance();
            // The shown imbalance is recorded only when it changes, so the list holds the sequence
            // of distinct values.
            if (imbalance.isEmpty() || imbalance.get(imbalance.size() - 1) != shown) imbalance.add(shown);
        }
        // Each block raises imbalance by one. The third block reaches the threshold of 3, ends the
        // pursuit and resets the shown value to 0, so 3 is never observed.
        assertEquals(List.of(0, 1, 2, 0), imbalance);
        assertTrue(ticks < CONFIG.pursuitDurationTicks.get());
        // Ending the pursuit early costs one extra fatigue: 2 here, against 1 in the unblocked
        // run.
        assertEquals(2, world.combat().m_128451_("Fatigue"));
        assertEquals(2, world.access().bossRefactorTF$getVisibleFatigue());
        // Every damage pulse was blocked, so the player takes no hurt at all.
        assertEquals(List.of(), world.playerHurts());
    }

    @Test
    void frostBeastStompHitsInItsCircleThenRingsOfIceHurtInTheirRing() throws Exception {
        YetiWorld world = start(false, 1.0D);
        world.enterSkill(AlphaYetiSkill.STOMP, 0);
        double x = world.yeti().m_20185_();
        double z = world.yeti().m_20189_();
        List<AttackTelegraph> telegraphs = new ArrayList<>();
        boolean thrown = false;
        while (world.state() != AlphaYetiAttackState.CRUISE) {
            telegraphs.addAll(world.telegraphs());
            // Pins the player 6 blocks from the stomp centre on each tick. That spot is inside the
            // stomp circle and on the second ring, which spans 4.5 to 7.5, so only the stomp and
            // that ring hit.
            world.hold(x, z - 6.0D);
            world.host.tick();
            // Accumulated with |=, so a single tick reaching the configured stomp velocity is
            // enough.
            thrown |= world.player().m_20184_().f_82480_ >= CONFIG.stompVerticalVelocity.get();
        }
        assertTrue(thrown, "thrown up by the stomp");
        List<Float> rings = telegraphs.stream().filter(t -> t.shape() == AttackTelegraphShape.RING).map(AttackTelegraph::radius).distinct().toList();
        // Four rings at 3, 6, 9 and 12 blocks, each collected once by distinct(). The values agree
        // with fallingIceRingRadius over 12 blocks in AlphaYetiRulesTest.
        assertEquals(List.of(3.0F, 6.0F, 9.0F, 12.0F), rings);
        List<AttackTelegraph> windup = telegraphs.stream().filter(t -> t.shape() == AttackTelegraphShape.CIRCLE).toList();
        assertTrue(windup.stream().allMatch(t -> t.radius() == CONFIG.stompRadius.get().floatValue()));
        // The windup progress list must already be ascending with no repeats, so progress rose
        // strictly on every telegraphed tick.
        assertEquals(windup.stream().map(AttackTelegraph::progress).sorted().distinct().toList(), windup.stream().map(AttackTelegraph::progress).toList());
        assertTrue(windup.size() > 20, "telegraphed over the windup");
        // The stomp (150% attack damage) and the second ring, and no other ring or the ice itself.
        assertEquals(List.of("1.50", "1.00"), world.playerHurts());
        // Each of the four rings drops the configured number of falling ice.
        assertEquals(4L * CONFIG.fallingIcePerRing.get(), count("added", "falling_ice"));
    }

    @Test
    void threeFatigueRestsTiredForTheRestDurationAndHalfAsLongBelowHalfHealth() throws Exception {
        YetiWorld world = start(false, 1.0D);
        // The first pass runs at full health and rests for the full configured duration. At the
        // end of that pass, health is set to 40% of the maximum, so the second pass rests half as
        // long; restTicks halves with integer division, so 61 would become 30.
        for (int rest : new int[] {CONFIG.restDurationTicks.get(), CONFIG.restDurationTicks.get() / 2}) {
            int duration = CONFIG.rampageDurationTicks.get();
            // A rampage one tick from its end, loaded with fatigue 2, finishes on the next tick.
            // Fatigue rises to 3 and the yeti enters REST.
            world.load(AlphaYetiAttackState.RAMPAGE, AlphaYetiSkill.RAMPAGE, duration - 1, duration, 2);
            world.host.tick();
            assertEquals(AlphaYetiAttackState.REST, world.state());
            assertTrue(world.yeti().isTired());
            assertEquals(3, world.access().bossRefactorTF$getVisibleFatigue());
            int ticks = 0;
            while (world.state() == AlphaYetiAttackState.REST) {
                world.host.tick();
                ticks++;
            }
            assertEquals(rest, ticks);
            assertFalse(world.yeti().isTired());
            assertEquals(0, world.access().bossRefactorTF$getVisibleFatigue());
            world.yeti().m_21153_(world.yeti().m_21233_() * 0.4F);
        }
    }

    @Test
    void belowHalfHealthAMeleeHitQueuesAFallingIceStrikeThatHurtsInItsCircle() throws Exception {
        YetiWorld world = start(false, 0.4D);
        // A long cruise with no skill recorded keeps the yeti walking in and striking, instead of
        // switching skill during the test.
        world.load(AlphaYetiAttackState.CRUISE, AlphaYetiSkill.NONE, 0, 1000, 0);
        // Ticks until the first melee hit lands, for at most 40 ticks.
        for (int tick = 0; tick < 40 && world.playerHurts().isEmpty(); tick++) {
            world.hold(0.0D, -5.0D);
            world.host.tick();
        }
        world.yeti().m_21557_(true);
        world.host.tick();
        List<AttackTelegraph> shown = world.telegraphs();
        // The hit queues exactly one circle telegraph, centred where the player stands at z -5.
        // All of the strike's falling ice is added at once.
        assertEquals(1, shown.size());
        assertEquals(AttackTelegraphShape.CIRCLE, shown.get(0).shape());
        assertEquals(CONFIG.secondPhaseIceRadius.get().floatValue(), shown.get(0).radius());
        assertEquals(-5.0F, shown.get(0).originZ(), 0.01F);
        assertEquals(CONFIG.secondPhaseIceCount.get().longValue(), count("added", "falling_ice"));
        // Holding the player through the windup plus one tick lets the strike resolve. The two
        // "1.00" hurts are the melee hit and the ice strike, and the telegraph is then gone.
        for (int tick = 0; tick < CONFIG.secondPhaseIceWindupTicks.get() + 1; tick++) {
            world.hold(0.0D, -5.0D);
            world.host.tick();
        }
        assertEquals(List.of("1.00", "1.00"), world.playerHurts());
        assertTrue(world.telegraphs().isEmpty());
    }

    @Test
    void visualOnlyIceLandsAndIsRemovedWithoutDamageAndKeepsItsMarkThroughASave() throws Exception {
        YetiWorld world = start(false, 1.0D);
        world.yeti().m_21557_(true);
        FallingIce ice = new FallingIce(world.host.level, 0.0D, 12.0D, -8.0D, Blocks.f_50354_.m_49966_(), 0);
        ((AlphaYetiFallingIceAccess) ice).bossRefactorTF$markVisualOnly();
        world.host.level.m_7967_(ice);
        world.host.tick();
        // Saving and reloading between ticks checks that the visual-only mark is written with the
        // entity and read back.
        world.host.saveAndReload();
        world.yeti().m_21557_(true);
        Entity loaded = world.host.level.entities().stream().filter(FallingIce.class::isInstance).findFirst().orElseThrow();
        // The mark is stored under the BossRefactorTFVisualOnly key of the entity's saved tag.
        assertTrue(loaded.m_20240_(new CompoundTag()).m_128471_("BossRefactorTFVisualOnly"));
        // Waits up to 60 ticks for the ice to land and be removed.
        for (int tick = 0; tick < 60 && !loaded.m_213877_(); tick++) world.host.tick();
        assertTrue(loaded.m_213877_(), "landed and removed");
        assertEquals(List.of(), world.playerHurts());

        // Unmarked ice dropped the same way hurts the player it lands on.
        world.host.level.m_7967_(new FallingIce(world.host.level, 0.0D, 12.0D, -8.0D, Blocks.f_50354_.m_49966_(), 0));
        world.host.tick(60);
        // Unmarked ice dropped at the same spot logs a "2.00" hurt, so the mark alone is what
        // keeps the marked ice from doing damage.
        assertEquals(List.of("2.00"), world.playerHurts());
    }

    @Test
    void aYetiSavedMidFightIsLoadedWithItsStateBack() throws Exception {
        YetiWorld world = start(false, 0.4D);
        // Starts a stomp in the second phase at fatigue 1. Ten ticks later the combat tag holds
        // both the running stomp and a strike waiting under SecondaryIce.
        world.enterSkill(AlphaYetiSkill.STOMP, 1);
        world.host.tick(10);
        CompoundTag before = world.combat();
        assertEquals(1, before.m_128437_("SecondaryIce", 10).size(), "a strike waits");
        world.host.saveAndReload();
        // The whole combat tag, including StateTicks and the waiting strike, must be equal after
        // the reload, and the visible fatigue is restored from it.
        assertEquals(before, world.combat());
        assertEquals(1, world.access().bossRefactorTF$getVisibleFatigue());
        world.host.tick();
        // StateTicks advances by one on the first tick after loading, so the stomp resumes where
        // it stopped instead of restarting.
        assertEquals(before.m_128451_("StateTicks") + 1, world.combat().m_128451_("StateTicks"));
        // Both telegraphs come back in this order: the 10-block stomp circle, then the circle of
        // the waiting strike.
        assertEquals(List.of(10.0F, CONFIG.secondPhaseIceRadius.get().floatValue()), world.telegraphs().stream().map(AttackTelegraph::radius).toList());
    }
}
