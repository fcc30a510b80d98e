/*
 * Drives full Ur-Ghast arena runs through UrGhastRun and judges each combat job by what HostLog
 * records: the goal swap, the giant fireball, the mist teleport, damage division in a tantrum,
 * minion waves at health steps, the hurt-sound cooldown, the trap hold while offensive, and a save
 * in the middle of the mist. Each test starts its own run, which clears the log, so lines() sees
 * only that test's events. A health fraction of 0.4 is used where the boss must be in its tantrum
 * from the first tick.
 */
package com.cyvebex.bossrefactortf.urghast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatGoal;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import standin.host.HostLog;
import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.ai.goal.UrGhastFlightGoal;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;
import twilightforest.entity.projectile.UrGhastFireball;

class UrGhastJobsTest {
    @TempDir
    static Path gameDir;

    @Test
    void combatGoalReplacesTheFlightAndAttackGoals() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);

        List<Goal> goals = run.boss().f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).toList();
        // Exactly one combat goal is expected, not one per replaced goal.
        assertEquals(1, goals.stream().filter(UrGhastCombatGoal.class::isInstance).count(), goals.toString());
        assertFalse(goals.stream().anyMatch(goal -> goal instanceof UrGhastFlightGoal || goal instanceof GhastguardAttackGoal), goals.toString());
    }

    @Test
    void giantFireballWarnsWindsUpAndExplodesByDistanceWithFireAndNoBlocksBroken() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);
        // 30 ticks leave room for the warning plus the 20-tick windup.
        run.tick(30);

        long warned = UrGhastRun.lines("sound", "ur_ghast.warn").get(0).tick();
        List<HostLog.Line> shots = UrGhastRun.lines("added", "ur_ghast_fireball");
        assertEquals(1, shots.size());
        // The 20-tick windup counts every tick.
        assertEquals(warned + 20, shots.get(0).tick());
        assertEquals(shots.get(0).tick(), UrGhastRun.lines("sound", "ur_ghast.shoot").get(0).tick());
        // The fireball is looked up in the level to read the telegraph it carries.
        UrGhastFireball fireball = (UrGhastFireball) run.host.level.entities().stream().filter(UrGhastFireball.class::isInstance).findFirst().orElseThrow();
        AttackTelegraph box = ((AttackTelegraphAccess) fireball).bossRefactorTF$getAttackTelegraph();
        assertEquals(AttackTelegraphShape.BOX, box.shape());
        // A half-size of 4 matches the box used by fireballDamageScale in UrGhastRulesTest.
        assertEquals(4.0F, box.radius());

        // Ticks one at a time, for at most 60 ticks, until the fireball is gone.
        for (int i = 0; i < 60 && fireball.m_6084_(); i++) run.tick(1);
        assertFalse(fireball.m_6084_());
        List<HostLog.Line> hurts = UrGhastRun.lines("hurt", run.host.player.getName() + " by minecraft:fireball");
        assertEquals(1, hurts.size());
        // Takes the number between " for " and the next comma from the hurt line, so a text like
        // "... for 11.25, ..." gives 11.25.
        float damage = Float.parseFloat(hurts.get(0).text().replaceAll(".* for ([0-9.]+),.*", "$1"));
        // 7.5 to 15 is half to all of 15, the falloff from the box centre to its edge.
        assertTrue(damage >= 7.5F && damage <= 15.0F, hurts.toString());
        assertTrue(run.host.player.m_6060_());
        // An empty block log means the blast broke no blocks, and the next line checks that the
        // boss took no damage from it.
        assertTrue(HostLog.lines("block").isEmpty(), HostLog.lines("block").toString());
        assertTrue(UrGhastRun.lines("hurt", run.boss().getName() + " ").isEmpty());
    }

    @Test
    void mistTelegraphsTwoColumnsTeleportsAndPulsesOnPlayersInsideAColumn() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 0.4D, 0);
        run.tick(1);

        List<AttackTelegraph> columns = run.telegraphs();
        assertEquals(2, columns.size());
        AttackTelegraph origin = columns.get(0);
        AttackTelegraph destination = columns.get(1);
        assertTrue(columns.stream().allMatch(column -> column.shape() == AttackTelegraphShape.CYLINDER && column.radius() == 6.0F));
        assertEquals(0.0F, origin.originY());
        assertEquals((float) run.boss().m_20185_(), origin.originX());
        // The destination column sits one block higher than the origin column.
        assertEquals(1.0F, destination.originY());
        // Inside the column's square but outside its circle: 5 * sqrt(2) > 6.
        run.placePlayer(origin.originX() + 5.0D, origin.originZ() + 5.0D);
        // 60 ticks take the mist to its teleport; the boss ends 20 blocks above the destination
        // column's base.
        run.tick(60);

        assertEquals(destination.originX(), run.boss().m_20185_(), 1.0E-4D);
        assertEquals(destination.originY() + 20.0D, run.boss().m_20186_(), 1.0E-4D);
        // In a tantrum the volley after the teleport has one extra fireball.
        assertEquals(2, UrGhastRun.lines("added", "ur_ghast_fireball").stream().filter(line -> line.tick() == 61).count());
        // At (5, 5) from the origin the player is outside the circle, so the 49 further ticks must
        // bring no hurt.
        run.tick(49);
        assertTrue(UrGhastRun.lines("hurt", run.host.player.getName() + " by minecraft:mob_attack").isEmpty());

        // 4 × sqrt(2) ≈ 5.66 is under 6, so this spot is inside the column.
        run.placePlayer(origin.originX() + 4.0D, origin.originZ() + 4.0D);
        run.tick(70);
        List<Long> pulses = UrGhastRun.lines("hurt", run.host.player.getName() + " by minecraft:mob_attack for 2.00").stream().map(HostLog.Line::tick).toList();
        // Pulses of 2.00 damage come 20 ticks apart, and the columns are gone once the pulses end.
        assertEquals(List.of(121L, 141L, 161L), pulses);
        assertTrue(run.telegraphs().isEmpty());
    }

    @Test
    void tantrumDividesDamageAndTheVanillaPhaseCounterNeverStartsATantrum() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);
        UrGhast boss = run.boss();

        // Outside a tantrum the full 30 is taken: 250 - 30 = 220.
        assertTrue(boss.m_6469_(run.playerHit(), 30.0F));
        assertEquals(220.0F, boss.m_21223_());
        assertFalse(boss.isInTantrum());

        // 100 is below half of the 250 maximum, and the 11 ticks let the combat goal notice this
        // and start the tantrum.
        boss.m_21153_(100.0F);
        run.tick(11);
        assertTrue(boss.isInTantrum());
        assertTrue(boss.m_6469_(run.playerHit(), 20.0F));
        // In the tantrum 20 damage costs only 5 (100 to 95), a quarter.
        assertEquals(95.0F, boss.m_21223_());
    }

    @Test
    void eachCrossedHealthStepCallsGhastsToTheTraps() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 0);
        UrGhast boss = run.boss();
        int[] waves = new int[4];
        float[] hits = {10.0F, 10.0F, 5.0F, 40.0F};
        for (int i = 0; i < hits.length; i++) {
            // The wave is counted right after the hit and before ticking, so the ghastguards
            // appear during the hit itself.
            boss.m_6469_(run.playerHit(), hits[i]);
            waves[i] = UrGhastRun.lines("added", "carminite_ghastguard").size();
            run.tick(11);
        }

        // 96% crosses nothing, 92% crosses 94%, 90% nothing, 74% crosses three steps: one wave.
        assertEquals(List.of(0, 4, 4, 8), Arrays.stream(waves).boxed().toList());
        // UrGhast is itself a CarminiteGhastguard, so it is left out; only block x and z are
        // compared.
        Set<String> spots = run.host.level.entities().stream().filter(entity -> entity instanceof CarminiteGhastguard && !(entity instanceof UrGhast))
                .map(entity -> entity.m_20183_().m_123341_() + "," + entity.m_20183_().m_123343_()).collect(Collectors.toSet());
        // Both waves use the same four spots, 20 blocks out along each axis, so the set has four
        // entries.
        assertEquals(Set.of("0,-20", "20,0", "0,20", "-20,0"), spots);
    }

    @Test
    void hurtSoundPlaysAtMostOncePerCooldown() throws Exception {
        // A strike interval of 10 gives 10 player hits in 100 ticks, but the hurt sound is heard
        // only every 20 ticks, so every other hit is silent.
        UrGhastRun run = UrGhastRun.start(gameDir, 1.0D, 10);
        run.tick(100);

        assertEquals(10, UrGhastRun.lines("hurt", run.boss().getName() + " by minecraft:player_attack").size());
        List<Long> sounds = UrGhastRun.lines("sound", "ur_ghast.hurt").stream().map(HostLog.Line::tick).toList();
        assertEquals(List.of(0L, 20L, 40L, 60L, 80L), sounds);
    }

    @Test
    void offensiveUrGhastIsHeldOnlyForTheShortenedTrapWindowAndKeepsItsTantrum() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 0.4D, 0);
        StringBuilder held = new StringBuilder();
        // Records one character per tick: 'x' where m_5448_ gives null, '.' otherwise; the boss
        // must also stay in its tantrum on every tick.
        for (int i = 0; i < 320; i++) {
            run.tick(1);
            assertTrue(run.boss().isInTantrum(), "tick " + i);
            held.append(run.boss().m_5448_() == null ? 'x' : '.');
        }
        // Held from the trap's tick 80 to 100, then 5 more ticks of the halved hold (not 10).
        assertEquals(24, Arrays.stream(held.toString().split("\\.+")).mapToInt(String::length).max().orElse(0), held.toString());

        List<HostLog.Line> trapHits = UrGhastRun.lines("hurt", run.boss().getName() + " by minecraft:magic");
        assertTrue(trapHits.size() >= 2, trapHits.toString());
        // The trap hurts every 10 ticks from tick 80 of its charge; offensive, it stops at 100
        // instead of 120 and never reaches its blast (12, a quarter in a tantrum).
        assertTrue(trapHits.stream().allMatch(line -> line.text().contains("for 0.75,")), trapHits.toString());
        // Any two hits that are two apart in the list must be more than 20 ticks apart, so no
        // charge gets a third hit at tick 100.
        for (int i = 2; i < trapHits.size(); i++) {
            assertTrue(trapHits.get(i).tick() - trapHits.get(i - 2).tick() > 20, trapHits.toString());
        }
    }

    @Test
    void savedMidMistTheUrGhastComesBackWithModeActionAndTelegraphs() throws Exception {
        UrGhastRun run = UrGhastRun.start(gameDir, 0.4D, 0);
        run.tick(30);
        UrGhast saved = run.boss();
        List<AttackTelegraph> telegraphs = run.telegraphs();
        assertEquals(2, telegraphs.size());
        // 30 ticks in, the saved combat tag must already show Mode 1 and Action 2.
        assertEquals(1, run.combat().m_128451_("Mode"));
        assertEquals(2, run.combat().m_128451_("Action"));

        run.host.saveAndReload();

        // The reload must bring back a new entity, not the same object.
        assertNotSame(saved, run.boss());
        assertTrue(run.boss().isInTantrum());
        for (int i = 0; i < 2; i++) {
            AttackTelegraph before = telegraphs.get(i);
            AttackTelegraph after = run.telegraphs().get(i);
            assertEquals(List.of(before.shape(), before.originX(), before.originY(), before.originZ()),
                    List.of(after.shape(), after.originX(), after.originY(), after.originZ()));
            // Progress may differ by 0.02, about one tick's worth of change.
            assertEquals(before.progress(), after.progress(), 0.02F);
        }
        // 30 ticks after the reload the boss is still where it was saved, and one tick later, 61
        // ticks after the start as in the unsaved mist run, it is at the destination column, so
        // the reload neither restarts nor skips the timer.
        run.tick(30);
        assertEquals(saved.m_20185_(), run.boss().m_20185_(), 1.0E-4D);
        run.tick(1);
        assertEquals(telegraphs.get(1).originX(), run.boss().m_20185_(), 1.0E-4D);
        assertEquals(telegraphs.get(1).originZ(), run.boss().m_20189_(), 1.0E-4D);
    }
}
