/*
 * Runs the Snow Queen's custom combat with a config that sets the shield count, orbit, speed and
 * collision cooldown, and the rain's explosion delay and radius. QueenWorld writes the config only
 * if the file is missing, and every test here uses the same CONFIG text. tickHeld pins the queen
 * at the origin and the player at a chosen spot, usually FAR. Angles, positions and telegraph
 * centres can therefore be checked as exact numbers. Combat state is read through its saved tag
 * and forced through load, for example by setting a large rain cooldown so that another attack
 * runs alone.
 */
package com.cyvebex.bossrefactortf.snowqueen;

import static com.cyvebex.bossrefactortf.snowqueen.QueenWorld.count;
import static com.cyvebex.bossrefactortf.snowqueen.QueenWorld.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.boss.SnowQueenIceShield;
import twilightforest.entity.monster.UnstableIceCore;
import twilightforest.init.TFMobEffects;

class SnowQueenJobsTest {
    /**
     * These values show up in the assertions: radius 2.5, 8 degrees per tick, 25 ticks between
     * hits, four shields in phase two, and a one-tick explosion delay.
     */
    private static final String CONFIG = """
            [snow_queen.ice_shields]
            second_phase_count = 4
            orbit_radius = 2.5
            angular_speed_degrees_per_tick = 8.0
            collision_damage_cooldown_ticks = 25
            [snow_queen.shattered_ice_rain]
            explosion_delay_ticks = 1
            explosion_radius = 6.0
            """;
    /**
     * Beam and drop telegraphs are centred at x 8, which is where this spot places the player.
     */
    private static final Vec3 FAR = new Vec3(8.0D, 0.0D, 0.0D);

    @TempDir
    static Path gameDir;

    private static QueenWorld start(Consumer<Host.Options> part) throws Exception {
        return QueenWorld.start(gameDir, CONFIG, part);
    }

    /**
     * This is the angle around the origin in the x-z plane, which is valid because the queen is
     * held at the origin.
     */
    private static double angle(SnowQueenIceShield shield) {
        return Math.toDegrees(Math.atan2(shield.m_20189_(), shield.m_20185_()));
    }

    @Test
    void shieldsOrbitAtTheConfiguredRadiusAndSpeedHitAToucherOncePerCooldownAndCoolABlockingShield() throws Exception {
        QueenWorld world = start(options -> { });
        SnowQueen queen = world.queen();
        queen.m_21557_(true);
        // The player stands on the orbit radius, so the passing shields strike it.
        world.tickHeld(1, new Vec3(2.5D, 0.0D, 0.0D));
        double first = angle(queen.iceArray[0]);
        for (int i = 0; i < 7; i++) {
            SnowQueenIceShield shield = queen.iceArray[i];
            // Only the seventh shield has the flag set.
            assertEquals(i >= 6, shield.m_20145_());
            if (i < 6) {
                assertEquals(2.5D, Math.hypot(shield.m_20185_(), shield.m_20189_()), 1.0E-6D);
                // A sine of zero puts shield i at the first shield's angle plus 60 times i, give
                // or take half a turn; for example, shield 2 sits at plus 120 degrees.
                assertEquals(0.0D, Math.sin(Math.toRadians(angle(shield) - first - 60.0D * i)), 1.0E-6D);
            }
        }
        world.tickHeld(1, new Vec3(2.5D, 0.0D, 0.0D));
        // After one more tick, the first shield has moved on by the configured 8 degrees.
        assertEquals(0.0D, Math.sin(Math.toRadians(angle(queen.iceArray[0]) - first - 8.0D)), 1.0E-6D);

        world.tickHeld(100, new Vec3(2.5D, 0.0D, 0.0D));
        List<Long> hits = HostLog.lines("hurt").stream().filter(line -> line.text().startsWith("player")).map(HostLog.Line::tick).toList();
        assertTrue(hits.size() >= 3, "struck again and again: " + hits);
        // Each hit lands at least 25 ticks after the one before, matching the collision cooldown.
        for (int i = 1; i < hits.size(); i++) assertTrue(hits.get(i) - hits.get(i - 1) >= 25, "once per cooldown: " + hits);
        assertTrue(world.playerHurts().stream().allMatch("minecraft:mob_attack 7.00"::equals));

        QueenWorld blocking = start(options -> options.shield = true);
        blocking.queen().m_21557_(true);
        // In this second world the player blocks with a shield from z -2.5, also on the orbit.
        blocking.tickHeld(60, new Vec3(0.0D, 0.0D, -2.5D));
        HostLog.Line cooled = HostLog.lines("cooldown").get(0);
        assertEquals("shield for 60 ticks", cooled.text());
        // No hurt is logged on the tick the shield went on its 60-tick cooldown, and the player is
        // no longer using it.
        assertTrue(HostLog.lines("hurt").stream().noneMatch(line -> line.tick() == cooled.tick()), "the blocked hit did no harm");
        assertFalse(blocking.player().m_6117_(), "the shield was lowered");
    }

    @Test
    void atTheThresholdPhaseTwoIsSyncedWithStrongerFasterQueenAndFourShields() throws Exception {
        QueenWorld world = start(options -> { });
        SnowQueen queen = world.queen();
        world.tickHeld(1, FAR);
        assertFalse(world.access().bossRefactorTF$isSnowQueenSecondPhase());
        assertEquals(6, world.access().bossRefactorTF$getSnowQueenActiveShieldCount());

        // Health 100 crosses the threshold, and the next tick switches her to phase two: damage
        // becomes 7 times 1.2, or 8.4, and speed becomes 0.23 times 1.2, or 0.276.
        queen.m_21153_(100.0F);
        world.tickHeld(1, FAR);
        assertTrue(world.access().bossRefactorTF$isSnowQueenSecondPhase());
        assertEquals(7.0D * 1.2D, queen.m_21133_(Attributes.f_22281_), 1.0E-6D);
        assertEquals(0.23D * 1.2D, queen.m_21133_(Attributes.f_22279_), 1.0E-6D);
        assertEquals(4, world.access().bossRefactorTF$getSnowQueenActiveShieldCount());
        // Only shields 4 to 6 have the flag set, which leaves four active.
        for (int i = 0; i < 7; i++) assertEquals(i >= 4, queen.iceArray[i].m_20145_());

        queen.m_21153_(200.0F);
        world.tickHeld(1, FAR);
        // Raising her health back to 200 does not undo the phase.
        assertTrue(world.access().bossRefactorTF$isSnowQueenSecondPhase(), "the phase stays once reached");
    }

    @Test
    void shatteredIceRainDashesCoresInTurnThatHitFreezeAndExplodeHarmlessToHerKind() throws Exception {
        QueenWorld world = start(options -> { });
        while (world.cores().isEmpty()) world.tickHeld(1, FAR);
        // The first cores appear at tick 30.
        assertEquals(30, world.host.level.m_46467_(), "after the queen's windup");
        List<UnstableIceCore> cores = world.cores();
        assertTrue(cores.size() >= 2 && cores.size() <= 4);
        // Each core spawns at x -3, on the side away from the player at x 8.
        for (UnstableIceCore core : cores) assertEquals(-3.0D, core.m_20185_(), 1.0E-6D, "behind her, away from the player");

        Map<UnstableIceCore, Long> launched = new HashMap<>();
        List<String> hurtsBefore = new ArrayList<>();
        // For each core, this loop records the first tick its summon state reads 2, and checks the
        // frost effect when the first hurt arrives.
        while (world.combat().m_128471_("RainRoundActive")) {
            world.tickHeld(1, FAR);
            for (UnstableIceCore core : cores) {
                if (summon(core).bossRefactorTF$getSnowQueenSummonState() == 2) launched.putIfAbsent(core, world.host.level.m_46467_());
            }
            if (hurtsBefore.isEmpty() && !world.playerHurts().isEmpty()) {
                hurtsBefore.addAll(world.playerHurts());
                assertNotNull(world.player().m_21124_(TFMobEffects.FROSTY.get()), "frozen by the first hit ");
            }
            assertTrue(world.host.level.m_46467_() < 200);
        }
        // Launches go in turn, 10 ticks apart from tick 50, so the third core launches at tick 70.
        for (int i = 0; i < cores.size(); i++) assertEquals(50L + 10L * i, launched.get(cores.get(i)));
        assertTrue(cores.stream().noneMatch(UnstableIceCore::m_6084_));
        // The cooldown has barely counted down, which shows the round ended when the last core
        // died.
        assertTrue(world.combat().m_128451_("RainCooldownRemaining") > 230, "the round ended when the last one died");
        world.tickHeld(2, FAR);
        // With the one-tick delay, two more ticks bring one explosion sound and one mob-attack
        // hurt per core.
        assertEquals(cores.size(), count("sound", "explode"));
        assertEquals(cores.size(), world.playerHurts().stream().filter(hurt -> hurt.startsWith("minecraft:mob_attack")).count());
        assertTrue(world.playerHurts().stream().anyMatch(hurt -> hurt.startsWith("minecraft:explosion")));
        // Her health is still 200, and the next line shows no core was hurt by an explosion
        // either.
        assertEquals(200.0F, world.queen().m_21223_());
        assertTrue(HostLog.lines("hurt").stream().noneMatch(line -> line.text().startsWith("unstable_ice_core") && line.text().contains("explosion")));
        assertTrue(HostLog.lines("block").isEmpty());
        // No block events were logged, and the floor under the player is still the same block.
        for (int z = -2; z <= 2; z++) assertTrue(world.host.level.m_8055_(new BlockPos(8, -1, z)).m_60713_(Blocks.f_50069_), "no ice made of the floor");
    }

    @Test
    void linkedCoresShieldHerStrengthenTheirHitsSparePeersAndOnDeathPullHerIntoABurst() throws Exception {
        QueenWorld world = start(options -> options.attackDamage = 10.0D);
        SnowQueen queen = world.queen();
        while (world.cores().isEmpty()) world.tickHeld(1, FAR);
        List<UnstableIceCore> cores = world.cores();
        // Every core is set back to summon state 0 before the 20 held ticks in which linking
        // happens.
        for (UnstableIceCore core : cores) summon(core).bossRefactorTF$setSnowQueenSummonState(0);
        world.tickHeld(20, FAR);
        List<UnstableIceCore> linked = cores.stream().filter(core -> summon(core).bossRefactorTF$isSnowQueenLinked()).toList();
        assertEquals(2, linked.size());
        assertEquals(2, world.combat().m_128437_("LinkedSummons", 10).size());
        // The combat state lists two linked summons, and the last core spawned is among them.
        assertTrue(linked.contains(cores.get(cores.size() - 1)), "the last one spawned is linked first");

        linked.get(0).m_7327_(queen);
        linked.get(0).m_7327_(linked.get(1));
        assertEquals(200.0F, queen.m_21223_());
        // A linked core's strike leaves the queen at 200 and the other linked core at 8.
        assertEquals(8.0F, linked.get(1).m_21223_());
        world.tickHeld(11, FAR);
        world.player().m_5706_(queen);
        // After 11 ticks, the player's strike takes 7 from her, and the linked core's strike then
        // hurts the player for 2.60.
        assertEquals(200.0F - 7.0F, queen.m_21223_(), 1.0E-4F);
        linked.get(0).m_7327_(world.player());
        assertEquals(List.of("minecraft:mob_attack 2.60"), world.playerHurts());

        UnstableIceCore dying = linked.get(0);
        dying.m_6034_(6.0D, 0.0D, 3.0D);
        dying.m_6074_();
        world.tickHeld(19, FAR);
        // The core is killed at (6, 0, 3); for 19 ticks no 10.50 hurt appears.
        assertFalse(world.playerHurts().stream().anyMatch(hurt -> hurt.equals("minecraft:mob_attack 10.50")));
        world.host.tick();
        assertTrue(queen.m_20182_().m_82554_(new Vec3(6.0D, 0.0D, 3.0D)) < 1.0D, "teleported to where it died");
        // On the twentieth tick she is within a block of that spot and the 10.50 burst strikes the
        // player.
        assertTrue(world.playerHurts().contains("minecraft:mob_attack 10.50"), "burst round her");
    }

    @Test
    void inPhaseTwoBeamFallingIceLandsOnTheLockedSpotUnderACircle() throws Exception {
        // Half health is the 100 of her 200 that the threshold test uses, so she starts in phase
        // two.
        QueenWorld world = start(options -> options.healthFraction = 0.5D);
        SnowQueen queen = world.queen();
        // The large rain cooldown keeps the rain from starting, so only the beam runs.
        world.load("RainCooldownRemaining", 100000);
        world.tickHeld(1, FAR);
        queen.setCurrentPhase(SnowQueen.Phase.BEAM);
        while (world.telegraphs().isEmpty()) world.tickHeld(1, FAR);
        long windup = world.host.level.m_46467_();
        AttackTelegraph circle = world.telegraphs().get(0);
        assertEquals(AttackTelegraphShape.CIRCLE, circle.shape());
        assertEquals(8.0F, circle.originX());
        assertEquals(2.5F, circle.radius());
        // The circle sits at x 8 with radius 2.5, and six falling-ice entities are added with it.
        assertEquals(6, count("added", "falling_ice"));

        while (!world.telegraphs().isEmpty()) world.tickHeld(1, FAR);
        assertEquals(windup + 19, world.host.level.m_46467_(), "on the twentieth tick of the windup");
        // The telegraph is cleared 19 ticks after it appeared; the only hurt is 8.40, which is 7
        // times the phase-two 1.2.
        assertEquals(List.of("minecraft:mob_attack 8.40"), world.playerHurts());
        world.tickHeld(3, FAR);
        // The six falling-ice entities are gone three ticks after the strike.
        assertEquals(6, count("removed", "falling_ice"), "the ice came down with the strike");
    }

    @Test
    void dropsWarnWithACircleSquishWhatTheyLandOnHitTheCircleAndStopAtTheBound() throws Exception {
        QueenWorld world = start(options -> { });
        SnowQueen queen = world.queen();
        world.load("RainCooldownRemaining", 100000);
        world.player().m_146884_(FAR);
        queen.setCurrentPhase(SnowQueen.Phase.DROP);
        while (world.telegraphs().isEmpty()) world.tickPlayerHeld(FAR);
        AttackTelegraph circle = world.telegraphs().get(0);
        assertEquals(AttackTelegraphShape.CIRCLE, circle.shape());
        assertEquals(3.0F, circle.radius());
        assertEquals(8.0F, circle.originX());
        assertEquals(0.0F, circle.originY());
        assertEquals(1, count("sound", "snow_queen.attack"));
        world.tickPlayerHeld(FAR);
        // The tick after the warning logs eight snowflake particles.
        assertEquals(8, HostLog.lines("particle").stream().filter(line -> line.tick() == world.host.level.m_46467_()
                && line.text().contains("snowflake")).count());

        while (world.playerHurts().isEmpty()) world.tickPlayerHeld(FAR);
        assertEquals(List.of("twilightforest:squish 7.00"), world.playerHurts(), "squished under her");
        while (count("sound", "snow_queen.attack") < 2) world.tickPlayerHeld(FAR);
        while (queen.getCurrentPhase() == SnowQueen.Phase.DROP) {
            // At (8, 0, 2) the player is 2 blocks from the circle's centre, inside its radius of
            // 3.
            world.tickPlayerHeld(new Vec3(8.0D, 0.0D, 2.0D));
            assertTrue(world.host.level.m_46467_() < 400);
        }
        assertEquals("minecraft:mob_attack 7.00", world.playerHurts().get(1), "struck in the circle on landing");
        // The drop phase ends after the second attack sound and goes on to the beam.
        assertEquals(2, count("sound", "snow_queen.attack"), "two drops, as at most two are configured");
        assertEquals(SnowQueen.Phase.BEAM, queen.getCurrentPhase());
    }

    @Test
    void sheFliesThroughTheArenaIceWithoutBreakingIt() throws Exception {
        QueenWorld world = start(options -> { });
        world.host.tick(40);
        // After 40 ticks she is past z -5, with no block events logged and the block at (0, 1, -4)
        // unchanged.
        assertTrue(world.queen().m_20189_() < -5.0D, "passed the ice");
        assertTrue(HostLog.lines("block").isEmpty());
        assertTrue(world.host.level.m_8055_(new BlockPos(0, 1, -4)).m_60713_(Blocks.f_50354_));
    }

    @Test
    void aQueenAndHerCoresSavedMidFightComeBackAndHerDeathRemovesThem() throws Exception {
        QueenWorld world = start(options -> options.healthFraction = 0.5D);
        while (world.combat().m_128437_("LinkedSummons", 10).isEmpty()) world.tickHeld(1, FAR);
        CompoundTag combat = world.combat();
        // Each core's own saved section is collected so it can be compared after the reload.
        List<CompoundTag> summons = world.cores().stream().map(core -> { CompoundTag tag = new CompoundTag(); core.m_20240_(tag); return tag.m_128469_("BossRefactorTFSnowQueenSummon"); }).toList();

        world.host.saveAndReload();
        // Saving and reloading leaves the combat tag and every core's section identical, and she
        // stays in phase two with 8.4 damage.
        assertEquals(combat, world.combat());
        assertTrue(world.access().bossRefactorTF$isSnowQueenSecondPhase());
        assertEquals(7.0D * 1.2D, world.queen().m_21133_(Attributes.f_22281_), 1.0E-6D);
        assertEquals(summons, world.cores().stream().map(core -> { CompoundTag tag = new CompoundTag(); core.m_20240_(tag); return tag.m_128469_("BossRefactorTFSnowQueenSummon"); }).toList());
        world.tickHeld(15, FAR);
        // Within 15 ticks at least one core is back in summon state 2.
        assertTrue(world.cores().stream().anyMatch(core -> summon(core).bossRefactorTF$getSnowQueenSummonState() == 2), "they go on dashing");

        List<UnstableIceCore> left = world.cores().stream().filter(UnstableIceCore::m_6084_).toList();
        world.queen().m_6469_(world.host.level.m_269111_().m_269075_(world.player()), 1000.0F);
        // A 1000-damage hit from the player kills her, and every core that was alive is marked
        // removed.
        assertTrue(left.stream().allMatch(UnstableIceCore::m_213877_), "her summons went with her");
    }
}
