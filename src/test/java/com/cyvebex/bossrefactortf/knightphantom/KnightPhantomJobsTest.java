/*
 * Drives Knight Phantom fights with the rework on and checks its charge rotation. Only one knight
 * owns possession at a time, and turns pass in knight-number order. All knights share one target,
 * and each charge is a telegraphed windup followed by a single-hit dash. The tests also cover the
 * strike and hand-over after a charge, the last-knight phase, damage scaling, waiting knights
 * backing off, and reloading mid-charge. Each test builds its own host through start and observes
 * the fight through HostLog's hurt, added and cooldown lines, the saved encounter data, and the
 * access interfaces the knights are cast to.
 */
package com.cyvebex.bossrefactortf.knightphantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.host.Host;
import standin.host.HostLog;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.KnightPhantom.Formation;

class KnightPhantomJobsTest {
    /**
     * Static, so every test in the class shares one temporary game directory.
     */
    @TempDir
    static Path gameDir;

    /**
     * The log is cleared before each start, so a test's tick-ranged log queries see only the host
     * it just started. The shield flag is handed straight to the host options.
     */
    static Host start(boolean shield) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = "knight_phantom";
        options.gameDir = gameDir;
        options.shield = shield;
        HostLog.clear();
        return Host.start(options);
    }

    static List<KnightPhantom> knights(Host host) {
        return host.bosses.stream().map(KnightPhantom.class::cast).toList();
    }

    static KnightPhantomCombatAccess access(KnightPhantom knight) {
        return (KnightPhantomCombatAccess) knight;
    }

    /**
     * Returns the living knight that holds possession, or null when no living knight does. Dead
     * knights are skipped, so a fallen owner never counts.
     */
    static KnightPhantom owner(Host host) {
        return knights(host).stream().filter(k -> k.m_6084_() && KnightPhantomCombat.isPossessionOwner(k)).findFirst().orElse(null);
    }

    /**
     * Returns the level's game time at the tick the condition first held. The test fails if
     * maxTicks pass without it holding.
     */
    static long tickUntil(Host host, int maxTicks, BooleanSupplier condition) {
        for (int i = 0; i < maxTicks; i++) {
            host.tick();
            if (condition.getAsBoolean()) return host.level.m_46467_();
        }
        return fail("condition not met in " + maxTicks + " ticks");
    }

    /**
     * Returns hurt log text from ticks from through to, both ends included, that contains the
     * given damage-type fragment.
     */
    static List<String> hurts(String type, long from, long to) {
        return HostLog.lines("hurt").stream().filter(l -> l.tick() >= from && l.tick() <= to && l.text().contains(type))
                .map(HostLog.Line::text).toList();
    }

    @Test
    void knightsShareThePlayerAndChargeOneAtATimeInNumberOrderWithTheOwnerSaved() throws Exception {
        Host host = start(false);
        List<Integer> order = new ArrayList<>();
        // Each owner number is added once, when ownership first passes to it. The loop stops at
        // four turns and fails if game time reaches 400 first.
        while (order.size() < 4) {
            host.tick();
            assertTrue(host.level.m_46467_() < 400);
            List<KnightPhantom> owners = knights(host).stream().filter(KnightPhantomCombat::isPossessionOwner).toList();
            assertTrue(owners.size() <= 1, "one charger at a time");
            if (owners.isEmpty()) continue;
            if (order.isEmpty() || order.get(order.size() - 1) != owners.get(0).getNumber()) order.add(owners.get(0).getNumber());
            for (KnightPhantom knight : knights(host)) {
                assertEquals(host.player, knight.m_5448_());
                // While one knight owns the turn, every knight targets the host player and each
                // one other than the owner waits in WAITING_FOR_LEADER.
                if (knight != owners.get(0)) assertEquals(Formation.WAITING_FOR_LEADER, knight.getCurrentFormation());
            }
        }
        assertEquals(List.of(0, 1, 2, 3), order);

        // The saved encounter's first entry must name the current owner and carry the same
        // encounter id that the owner reports.
        CompoundTag saved = host.level.m_8895_().save().get("bossrefactortf_knight_phantom_encounters");
        CompoundTag entry = (CompoundTag) saved.m_128469_("data").m_128437_("Encounters", 10).get(0);
        assertEquals(owner(host).m_20148_(), entry.m_128342_("OwnerId"));
        assertEquals(access(owner(host)).bossRefactorTF$getEncounterId(), entry.m_128342_("EncounterId"));
    }

    @Test
    void theKnightsKeepTheirSharedTargetWhenANearerPlayerComes() throws Exception {
        Host host = start(false);
        host.tick(5);
        // Adds a second player at the origin. For ten ticks after that, every knight must still
        // target the host player.
        ServerPlayer nearer = new ServerPlayer(ServerPlayer.TYPE, host.level);
        nearer.m_7678_(0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        host.level.m_7967_(nearer);
        for (int t = 0; t < 10; t++) {
            host.tick();
            for (KnightPhantom knight : knights(host)) assertEquals(host.player, knight.m_5448_());
        }
    }

    @Test
    void theChargerHoldsOverItsWindupWithACorridorThenDashesHittingOnceAndThrowing() throws Exception {
        Host host = start(false);
        KnightPhantom first = knights(host).get(0);
        Vec3 spawn = first.m_20182_();
        float lastProgress = -1.0F;
        // For 29 ticks the first knight stays in ATTACK_PLAYER_START without moving. Its corridor
        // telegraph points at the player, with a horizontal dot product above 0.99, and its
        // progress grows strictly on each tick.
        for (int t = 1; t < 30; t++) {
            host.tick();
            assertEquals(Formation.ATTACK_PLAYER_START, first.getCurrentFormation());
            assertEquals(spawn, first.m_20182_());
            AttackTelegraph telegraph = ((AttackTelegraphAccess) first).bossRefactorTF$getAttackTelegraph();
            assertEquals(AttackTelegraphShape.CORRIDOR, telegraph.shape());
            // y is zeroed before normalizing, so this is the horizontal unit direction from spawn
            // to player.
            Vec3 toPlayer = host.player.m_20182_().m_82546_(spawn).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            assertTrue(telegraph.directionX() * toPlayer.f_82479_ + telegraph.directionZ() * toPlayer.f_82481_ > 0.99D);
            assertTrue(telegraph.progress() > lastProgress);
            lastProgress = telegraph.progress();
        }
        long dashEnd = tickUntil(host, 60, () -> access(first).bossRefactorTF$isPostChargePossessionActive());
        // Exactly one haunt hurt lands before possession starts: 1.20 taken from 20 leaves 18.80.
        assertEquals(List.of(String.format("player#%d by twilightforest:haunt for 1.20, health 18.80/20.00", host.player.m_19879_())),
                hurts("haunt", 0, dashEnd));

        // Knight 1 is an axe knight, and its dash must log a thrown axe between the dash start and
        // the start of its possession.
        KnightPhantom axeKnight = knights(host).get(1);
        assertTrue(axeKnight.isAxeKnight());
        long axeDash = tickUntil(host, 150, axeKnight::isChargingAtPlayer);
        long axeDashEnd = tickUntil(host, 60, () -> access(axeKnight).bossRefactorTF$isPostChargePossessionActive());
        assertTrue(HostLog.lines("added").stream().anyMatch(l -> l.text().startsWith("thrown axe")
                && l.tick() >= axeDash && l.tick() <= axeDashEnd));

        // A fresh host with a shield. Because start clears the log, only this host's cooldown
        // lines are seen: the dash puts the shield on a 60-tick cooldown and the player loses no
        // health.
        Host shielded = start(true);
        tickUntil(shielded, 60, () -> access(knights(shielded).get(0)).bossRefactorTF$isPostChargePossessionActive());
        assertEquals(List.of("shield for 60 ticks"), HostLog.lines("cooldown").stream().map(HostLog.Line::text).toList());
        assertTrue(shielded.player.m_36335_().m_41519_(Items.f_42740_));
        assertEquals(20.0F, shielded.player.m_21223_());
    }

    @Test
    void afterItsLastSegmentTheKnightStrikesThenTheNextChargesAndRoundsRepeat() throws Exception {
        Host host = start(false);
        KnightPhantom first = knights(host).get(0);
        // Possession begins after the first knight's dash. About 60 ticks later, give or take one,
        // the turn passes to knight 1, and at least one melee hurt lands in between.
        long possession = tickUntil(host, 60, () -> access(first).bossRefactorTF$isPostChargePossessionActive());
        long handOver = tickUntil(host, 80, () -> owner(host) != first);
        assertEquals(60, handOver - possession, 1);
        assertEquals(1, owner(host).getNumber());
        assertFalse(hurts("mob_attack", possession, handOver).isEmpty());

        List<Integer> order = new ArrayList<>(List.of(0, 1));
        boolean hovered = false;
        // Follows the turns until seven have been seen, refilling the player's health before each
        // tick and failing past game time 800. At some tick all knights must hover at once.
        while (order.size() < 7) {
            host.player.m_21153_(20.0F);
            host.tick();
            hovered |= knights(host).stream().allMatch(k -> k.getCurrentFormation() == Formation.HOVER);
            KnightPhantom owner = owner(host);
            if (owner != null && owner.getNumber() != order.get(order.size() - 1)) order.add(owner.getNumber());
            assertTrue(host.level.m_46467_() < 800);
        }
        // Knight 5 hands the turn back to knight 0, so rounds repeat.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 0), order);
        assertTrue(hovered);
    }

    @Test
    void aDeathHandsTheTurnOnAfterTheDelayAndTheLastKnightGetsItsPhase() throws Exception {
        Host host = start(false);
        List<KnightPhantom> knights = knights(host);
        // Knight 5 is lowered to 10 health, then the other five each take 1000 damage. The
        // survivor enters the last-knight phase and reads 35 health.
        KnightPhantom last = knights.get(5);
        last.m_21153_(10.0F);
        host.tick(5);
        long death = host.level.m_46467_();
        for (KnightPhantom knight : knights.subList(0, 5)) knight.m_6469_(host.level.m_269111_().m_269075_(host.player), 1000.0F);
        assertEquals(1, KnightPhantomCombat.livingKnightCount(last));
        assertTrue(access(last).bossRefactorTF$isLastKnightPhaseActive());
        assertEquals(35.0F, last.m_21223_());

        long claimed = tickUntil(host, 60, () -> owner(host) == last);
        // The survivor claims the turn 30 ticks after the deaths, give or take one.
        assertEquals(death + 30, claimed, 1);
        int windups = 0;
        Formation previous = null;
        while (!access(last).bossRefactorTF$isPostChargePossessionActive()) {
            host.player.m_21153_(20.0F);
            host.tick();
            // Counts entries into ATTACK_PLAYER_START rather than ticks spent in it, so three
            // separate windups must happen before possession begins.
            if (last.getCurrentFormation() == Formation.ATTACK_PLAYER_START && previous != Formation.ATTACK_PLAYER_START) windups++;
            previous = last.getCurrentFormation();
            assertTrue(host.level.m_46467_() < claimed + 300);
        }
        assertEquals(3, windups);

        // The hurt cooldown field is cleared so the hit registers. Here 10 damage takes only 5
        // health, from 35 to 30.
        last.f_19802_ = 0;
        last.m_6469_(host.level.m_269111_().m_269075_(host.player), 10.0F);
        assertEquals(30.0F, last.m_21223_());
    }

    @Test
    void fireHitsAreMultipliedAndKnightsHitHarderForEachFallenKnight() throws Exception {
        Host host = start(false);
        List<KnightPhantom> knights = knights(host);
        host.tick();
        // A 5-point hit from this damage source leaves knight 3 at 25 health.
        knights.get(3).m_6469_(host.level.m_269111_().m_269233_(), 5.0F);
        assertEquals(25.0F, knights.get(3).m_21223_());

        // After two knights fall, knight 2's melee takes 1.1 health from the player. The player's
        // hurt cooldown is cleared first so that the hit lands.
        knights.get(4).m_6469_(host.level.m_269111_().m_269075_(host.player), 1000.0F);
        knights.get(5).m_6469_(host.level.m_269111_().m_269075_(host.player), 1000.0F);
        host.player.f_19802_ = 0;
        float before = host.player.m_21223_();
        knights.get(2).m_7327_(host.player);
        assertEquals(1.1F, before - host.player.m_21223_(), 1.0E-5F);
    }

    @Test
    void waitingKnightsBackAwayFromAClosePlayerInsideTheArenaBelowTheCeiling() throws Exception {
        Host host = start(false);
        KnightPhantom waiting = knights(host).get(3);
        host.tick(40);
        // After 40 ticks, moves the player to y 0, two blocks along z from waiting knight 3.
        host.player.m_6021_(waiting.m_20185_(), 0.0D, waiting.m_20189_() + 2.0D);
        double before = waiting.m_20182_().m_82546_(host.player.m_20182_()).m_82542_(1, 0, 1).m_82553_();
        Vec3 centre = Vec3.m_82512_(waiting.getRestrictionPoint().m_122646_());
        for (int t = 0; t < 40; t++) {
            host.tick();
            for (KnightPhantom knight : knights(host)) {
                // While the player is close, every knight stays within 9.25 horizontal blocks of
                // the restriction centre and at or below y 3.
                assertTrue(knight.m_20182_().m_82546_(centre).m_82542_(1, 0, 1).m_82553_() <= 9.25D + 1.0E-6D);
                assertTrue(knight.m_20186_() <= 3.0D);
            }
        }
        // By the end, the waiting knight must be more than 3 blocks farther from the player
        // horizontally than it was at the start.
        assertTrue(waiting.m_20182_().m_82546_(host.player.m_20182_()).m_82542_(1, 0, 1).m_82553_() > before + 3.0D);
    }

    @Test
    void aKnightSavedMidChargeIsLoadedWithItsCharge() throws Exception {
        Host host = start(false);
        KnightPhantom first = knights(host).get(0);
        tickUntil(host, 40, first::isChargingAtPlayer);
        host.tick(2);
        // Full entity NBT is taken two ticks into the charge and compared with the reloaded
        // knight's.
        CompoundTag before = first.m_20240_(new CompoundTag());
        host.saveAndReload();

        KnightPhantom loaded = knights(host).stream().filter(k -> k.m_20148_().equals(first.m_20148_())).findFirst().orElseThrow();
        assertEquals(access(first).bossRefactorTF$getEncounterId(), access(loaded).bossRefactorTF$getEncounterId());
        CompoundTag after = loaded.m_20240_(new CompoundTag());
        for (CompoundTag tag : List.of(before, after)) {
            // Both tags are stripped of the UUID and encounter id before comparing. The encounter
            // id is compared directly above, and the UUID was used to find the knight.
            tag.m_128473_("UUID");
            tag.m_128473_("BossRefactorTFEncounterId");
        }
        assertEquals(before.toString(), after.toString());
        assertEquals(Formation.ATTACK_PLAYER_ATTACK, loaded.getCurrentFormation());
        assertEquals(loaded, owner(host));
        // After the reload, every other knight is still queued for the round. The reloaded knight
        // then finishes its dash, and exactly one haunt hurt has landed in total.
        assertTrue(knights(host).stream().filter(k -> k != loaded).allMatch(k -> access(k).bossRefactorTF$isQueuedForChargeRound()));
        tickUntil(host, 40, () -> access(loaded).bossRefactorTF$isPostChargePossessionActive());
        assertEquals(1, hurts("haunt", 0, host.level.m_46467_()).size());
    }
}
