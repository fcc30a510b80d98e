/*
 * Runs the Knight Phantom charge rounds. All living knights that share an encounter are queued.
 * One knight at a time holds possession, which is recorded as the encounter's owner in
 * KnightPhantomEncounterData. That knight runs one or more charge segments, then hands off to the
 * next knight in CHARGE_ORDER. Each public entry point first resolves the encounter's knights
 * through encounterKnights. It then calls reconcilePossessionOwner or startNextQueuedKnight to
 * restore or claim an owner, and advanceCustomChargeFormation moves the owner through
 * ATTACK_PLAYER_START, ATTACK_PLAYER_ATTACK and post-charge possession. Per-knight state sits
 * behind KnightPhantomCombatAccess, shared ownership sits in level data, and the geometry and
 * timing formulas live in KnightPhantomCombatRules.
 */
package com.cyvebex.bossrefactortf.boss.knightphantom;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.ai.goal.PhantomThrowWeaponGoal;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFDamageTypes;

/**
 * Stateless holder of static combat helpers; all mutable state lives on the knights or in the
 * level's encounter data.
 */
public final class KnightPhantomCombat {
    /**
     * Sorts by knight number, with UUID as the tiebreak, so every call sees the same order even
     * for knights with equal numbers. This order decides which queued knight is offered possession
     * first and which knight's target findChargeTarget prefers.
     */
    private static final Comparator<KnightPhantom> CHARGE_ORDER = Comparator
            .comparingInt(KnightPhantom::getNumber)
            .thenComparing(Entity::m_20148_);

    /**
     * Not instantiable; only the static members are used.
     */
    private KnightPhantomCombat() {
    }

    /**
     * Both the master switch and the charge switch must be on; every charge-round entry point
     * returns early otherwise.
     */
    public static boolean customChargesEnabled() {
        final var configuration = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
        return configuration.enabled.get() && configuration.chargeEnabled.get();
    }

    /**
     * Returns false only when custom charges are off, so the caller can keep its own charge
     * selection. The knight list is rebuilt from the encounter rather than taken from the
     * argument. A new round is queued only when none exists (no registered owner and nobody
     * queued). Then the next queued knight is offered possession.
     */
    public static boolean replaceRandomChargeSelection(final KnightPhantom initiator, final List<KnightPhantom> knights) {
        if (!customChargesEnabled()) {
            return false;
        }

        final List<KnightPhantom> livingKnights = encounterKnights(initiator);
        // With no living knights the selection still counts as handled (true), but no knight
        // starts a charge.
        if (livingKnights.isEmpty()) {
            return true;
        }

        // May be null; queueChargeRound then queues every knight without changing their targets.
        final LivingEntity sharedTarget = findChargeTarget(livingKnights, initiator);
        if (!hasChargeRound(initiator, livingKnights)) {
            queueChargeRound(livingKnights, sharedTarget);
        }

        startNextQueuedKnight(initiator, livingKnights);
        return true;
    }

    /**
     * Keeps a round moving from any knight's perspective. Duplicate owners are resolved first.
     * Then every knight is pointed at one shared target, a round is queued only when nothing is
     * pending and a target exists, and finally the next knight is started.
     */
    public static void ensureChargeRoundProgress(final KnightPhantom reference) {
        if (!customChargesEnabled()) {
            return;
        }

        final List<KnightPhantom> livingKnights = encounterKnights(reference);
        reconcilePossessionOwner(reference, livingKnights);

        final LivingEntity target = findChargeTarget(livingKnights, reference);
        for (final KnightPhantom livingKnight : livingKnights) {
            // Compared by reference. A null shared target is also written here, so every knight's
            // target is cleared when no target is found.
            if (livingKnight.m_5448_() != target) {
                livingKnight.m_6710_(target);
            }
        }

        // Unlike replaceRandomChargeSelection, no round is queued without a target, so an idle
        // encounter without players stays idle.
        if (!hasChargeRound(reference, livingKnights) && target != null) {
            queueChargeRound(livingKnights, target);
        }

        startNextQueuedKnight(reference, livingKnights);
    }

    /**
     * Replaces the formation tick while custom charges are on (true); false means the caller runs
     * its own logic. Non-owners and knights without a round drift via moveWaitingKnight. The owner
     * freezes while it has no valid target or is parry-stunned, otherwise it counts formation
     * ticks and then either holds still (windup) or flies toward its charge point or target.
     */
    public static boolean tickCustomFormation(final KnightPhantom knight) {
        if (!customChargesEnabled()) {
            return false;
        }

        final List<KnightPhantom> livingKnights = encounterKnights(knight);
        // Runs before this knight's own logic, so a knight that gains possession here acts on it
        // in the same tick.
        startNextQueuedKnight(knight, livingKnights);

        final KnightPhantomCombatAccess access = access(knight);
        knight.m_5810_();
        knight.f_19794_ = true;

        // With no round queued or owned, leftover attack formations fall back to HOVER so knights
        // stop charging.
        if (!hasChargeRound(knight, livingKnights)) {
            if (isAttackFormation(knight)) {
                switchFormation(knight, KnightPhantom.Formation.HOVER);
            }
            moveWaitingKnight(knight);
            return true;
        }

        if (!isPossessionOwner(knight)) {
            moveWaitingKnight(knight);
            return true;
        }

        // The owner keeps possession but stops moving. The formation timer is not advanced, so the
        // charge resumes once a valid player target returns.
        if (!isRetainableTarget(knight, knight.m_5448_())) {
            knight.m_20256_(Vec3.f_82478_);
            return true;
        }

        // During parry stun the timer is frozen as well; updateParryStun handles the handoff once
        // the stun ends.
        if (access.bossRefactorTF$isParryStunActive()) {
            knight.m_20256_(Vec3.f_82478_);
            return true;
        }

        knight.setTicksProgress(knight.getTicksProgress() + 1);
        // Advancing can move possession to another knight, which is why ownership is checked again
        // right after.
        if (knight.getTicksProgress() >= knight.getMaxTicksForFormation()) {
            advanceCustomChargeFormation(knight);
        }

        if (!isPossessionOwner(knight)) {
            moveWaitingKnight(knight);
            return true;
        }

        final KnightPhantom.Formation formation = knight.getCurrentFormation();
        // Windup: the knight hovers in place while refreshChargeDestination keeps retargeting the
        // charge point.
        if (formation == KnightPhantom.Formation.ATTACK_PLAYER_START) {
            knight.m_20256_(Vec3.f_82478_);
            return true;
        }

        // Formations other than the two attack ones get no movement from here, and the tick still
        // counts as handled.
        if (formation != KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            return true;
        }

        final boolean postCharge = access.bossRefactorTF$isPostChargePossessionActive();
        // Post-charge possession chases the target (or a point just ahead) at speed 1.0. A real
        // charge flies to the locked charge point at speed 2.0 and throws the vanilla weapon skill
        // along the way.
        final Vec3 destination = postCharge
                ? postChargePossessionDestination(knight)
                : Vec3.m_82528_(knight.getChargePos());

        knight.m_21566_().m_6849_(destination.f_82479_, destination.f_82480_, destination.f_82481_, postCharge ? 1.0 : 2.0);
        if (postCharge) {
            attackDuringPostChargePossession(knight);
        } else {
            useVanillaChargeSkill(knight);
        }
        return true;
    }

    /**
     * State machine for the end of a formation. A non-owner with no round starts one. A parry stun
     * freezes everything. A non-owner inside a round waits. Post-charge possession hands off to
     * the next knight or releases the round. START locks the charge point and begins ATTACK.
     * ATTACK either loops back to START for another segment or enters post-charge possession.
     * Returns false only when charges are off or the owner is in a non-attack formation.
     */
    public static boolean advanceCustomChargeFormation(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!customChargesEnabled()) {
            return false;
        }

        if (!isPossessionOwner(knight) && !isChargeRoundInProgress(knight)) {
            final List<KnightPhantom> livingKnights = encounterKnights(knight);
            final LivingEntity target = findChargeTarget(livingKnights, knight);
            if (target == null) {
                // No target anywhere: the formation timer restarts from zero instead of queuing an
                // empty round.
                knight.setTicksProgress(0);
                return true;
            }
            queueChargeRound(livingKnights, target);
            startNextQueuedKnight(knight, livingKnights);
            return true;
        }

        if (access.bossRefactorTF$isParryStunActive()) {
            knight.m_20256_(Vec3.f_82478_);
            return true;
        }

        // Inside a round but not the owner: the knight is parked as WAITING_FOR_LEADER.
        if (!isPossessionOwner(knight)) {
            switchFormation(knight, KnightPhantom.Formation.WAITING_FOR_LEADER);
            return true;
        }

        // End of post-charge possession. The knight gives up ownership through finishCurrentKnight
        // and waits. If no queued knight remains to take over, the whole round is released and
        // knights return to HOVER.
        if (access.bossRefactorTF$isPostChargePossessionActive()) {
            knight.m_20256_(Vec3.f_82478_);
            finishCurrentKnight(knight);
            switchFormation(knight, KnightPhantom.Formation.WAITING_FOR_LEADER);

            final List<KnightPhantom> livingKnights = encounterKnights(knight);
            if (!startNextQueuedKnight(knight, livingKnights)) {
                releaseCompletedRound(knight, livingKnights);
            }
            return true;
        }

        // Windup is over. The charge point is locked at this moment, so the target's later
        // movement does not steer the charge, and the per-segment hit set is cleared before the
        // attack starts.
        if (knight.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_START) {
            knight.m_20256_(Vec3.f_82478_);
            lockChargePosition(knight);
            access.bossRefactorTF$clearChargeSegmentHits();
            switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_ATTACK);
            return true;
        }

        if (knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            return false;
        }

        // Each true result from consumeAdditionalChargeSegment sends the knight back through
        // windup for another segment with a fresh hit set.
        if (access.bossRefactorTF$consumeAdditionalChargeSegment()) {
            knight.m_20256_(Vec3.f_82478_);
            access.bossRefactorTF$clearChargeSegmentHits();
            switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_START);
            return true;
        }

        knight.m_20256_(Vec3.f_82478_);
        // Out of segments: post-charge possession begins while the formation stays
        // ATTACK_PLAYER_ATTACK. The tick path then chases the target at speed 1.0 instead of
        // flying to the charge point.
        access.bossRefactorTF$beginPostChargePossession();
        switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_ATTACK);
        return true;
    }

    /**
     * With parryCancelsRemainingCharges on, the rest of the segments are dropped, so the stun ends
     * in post-charge possession. The stun ends at the current game time plus parryFeedbackTicks;
     * for example, time 1000 with 20 ticks gives 1020.
     */
    public static void beginParryStun(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.parryCancelsRemainingCharges.get()) {
            access.bossRefactorTF$cancelRemainingChargeSegments();
        }

        knight.m_20256_(Vec3.f_82478_);
        access.bossRefactorTF$beginParryStun(knight.m_9236_().m_46467_()
                + BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.parryFeedbackTicks.get());
    }

    /**
     * Only the owner in an active stun is handled; false lets the caller continue normally.
     * Returns true for every stunned tick. When chargeHandoffReady reports the stored end time
     * reached, the stun ends, and the knight either starts another segment from windup or enters
     * post-charge possession, the same choice advanceCustomChargeFormation makes at the end of
     * ATTACK.
     */
    public static boolean updateParryStun(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!isPossessionOwner(knight) || !access.bossRefactorTF$isParryStunActive()) {
            return false;
        }

        knight.m_20256_(Vec3.f_82478_);
        if (!KnightPhantomCombatRules.chargeHandoffReady(
                knight.m_9236_().m_46467_(),
                access.bossRefactorTF$getParryStunEndGameTime()
        )) {
            return true;
        }

        access.bossRefactorTF$finishParryStun();
        if (access.bossRefactorTF$consumeAdditionalChargeSegment()) {
            access.bossRefactorTF$clearChargeSegmentHits();
            switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_START);
        } else {
            knight.m_20256_(Vec3.f_82478_);
            access.bossRefactorTF$beginPostChargePossession();
            switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_ATTACK);
        }
        return true;
    }

    /**
     * Cleanup when a knight dies. It works out whether the dead knight held possession, removes
     * it, possibly starts the last-knight phase, and ends its round. If it was the owner, the
     * handoff is delayed by deathHandoffDelayTicks for every survivor. A new round may be queued,
     * and then the next knight starts or the round is released.
     */
    public static void finishDeadKnight(final KnightPhantom knight) {
        final KnightPhantomCombatAccess deadAccess = access(knight);
        final List<KnightPhantom> livingKnights = encounterKnights(knight);
        final UUID encounterId = encounterId(knight);
        final KnightPhantomEncounterData encounterData = encounterData(knight);
        UUID registeredOwnerId = encounterData.owner(encounterId);
        // A dead knight with an active round but no registered owner first claims ownership. That
        // way it counts as the possessed knight, and releaseAfterDeath applies the handoff delay.
        if (registeredOwnerId == null && deadAccess.bossRefactorTF$isChargeRoundActive()) {
            encounterData.tryClaim(encounterId, knight.m_20148_(), knight.m_9236_().m_46467_());
            registeredOwnerId = encounterData.owner(encounterId);
        }
        final boolean possessedKnightDied = knight.m_20148_().equals(registeredOwnerId);

        // Explicit removal keeps the dead knight out even if the level query still returned it;
        // when it is absent, remove does nothing.
        livingKnights.remove(knight);
        // Runs after removal, so the phase starts exactly when one knight survives.
        activateLastKnightIfNeeded(livingKnights);
        deadAccess.bossRefactorTF$finishChargeRound();

        long readyGameTime = knight.m_9236_().m_46467_();
        if (possessedKnightDied) {
            // For example, death at time 500 with a 40-tick delay makes the encounter and each
            // survivor ready at 540.
            readyGameTime += BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.deathHandoffDelayTicks.get();
            encounterData.releaseAfterDeath(encounterId, knight.m_20148_(), readyGameTime);
        }

        final boolean roundInProgress = hasChargeRound(knight, livingKnights);
        // The rule sees the count after removal and whether any round is still owned or queued.
        // findChargeTarget may return null, in which case knights are queued without a retarget.
        if (KnightPhantomCombatRules.shouldQueueChargeRoundAfterDeath(
                customChargesEnabled(), livingKnights.size(), roundInProgress
        )) {
            queueChargeRound(livingKnights, findChargeTarget(livingKnights, knight));
        }
        // With charges off, the delays and handoff below are skipped; only the cleanup above has
        // run.
        if (!customChargesEnabled()) {
            return;
        }

        if (possessedKnightDied) {
            for (final KnightPhantom livingKnight : livingKnights) {
                access(livingKnight).bossRefactorTF$delayChargeUntil(readyGameTime);
            }
        }

        // startNextQueuedKnight returns true while a delay is pending, so the round is released
        // only when nobody is left in the queue.
        if (!startNextQueuedKnight(knight, livingKnights)) {
            releaseCompletedRound(knight, livingKnights);
        }
    }

    /**
     * The last-knight windup applies only when its config flag is on and this knight is in the
     * last-knight phase; otherwise the normal windup is used.
     */
    public static int chargeWindupTicks(final KnightPhantom knight) {
        final var configuration = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
        return KnightPhantomCombatRules.chargeWindupTicks(
                configuration.lastKnightEnabled.get() && access(knight).bossRefactorTF$isLastKnightPhaseActive(),
                configuration.chargeWindupTicks.get(),
                configuration.lastKnightChargeWindupTicks.get()
        );
    }

    /**
     * While this knight is the possession owner and actively charging (not in post-charge
     * possession), chargeSpeedMultiplier replaces the caller's speed. If fallen-knight scaling is
     * on, the result is then multiplied by the rule's factor for this knight's fallen-knight count
     * and the per-knight bonus.
     */
    public static double adjustedMoveSpeed(final KnightPhantom knight, final double original) {
        if (!BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.enabled.get()) {
            return original;
        }

        final KnightPhantomCombatAccess access = access(knight);
        double baseSpeed = customChargesEnabled()
                && isPossessionOwner(knight)
                && !access.bossRefactorTF$isPostChargePossessionActive()
                && knight.isChargingAtPlayer()
                ? BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeSpeedMultiplier.get()
                : original;

        if (!BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.fallenKnightScalingEnabled.get()) {
            return baseSpeed;
        }

        return baseSpeed * KnightPhantomCombatRules.fallenKnightMultiplier(
                access.bossRefactorTF$getFallenKnightCount(),
                BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.speedBonusPerFallenKnight.get()
        );
    }

    /**
     * Goes through encounterKnights, so as a side effect it may assign or correct encounter IDs.
     */
    public static int livingKnightCount(final KnightPhantom reference) {
        return encounterKnights(reference).size();
    }

    /**
     * Server-only reset of an encounter's charge state. It does nothing unless the encounter has a
     * registered owner or some knight is active or queued. Otherwise the shared ownership is
     * cleared and every knight's round ends, with attack and waiting knights moved to HOVER.
     */
    public static void stopCustomCombat(final KnightPhantom reference) {
        if (!(reference.m_9236_() instanceof ServerLevel)) {
            return;
        }

        final List<KnightPhantom> livingKnights = encounterKnights(reference);
        final UUID encounterId = access(reference).bossRefactorTF$getEncounterId();
        boolean controlled = encounterId != null
                && encounterData(reference).owner(encounterId) != null;
        if (!controlled) {
            controlled = livingKnights.stream()
                    .map(KnightPhantomCombat::access)
                    .anyMatch(access -> access.bossRefactorTF$isChargeRoundActive()
                            || access.bossRefactorTF$isQueuedForChargeRound());
        }
        if (!controlled) {
            return;
        }

        if (encounterId != null) {
            encounterData(reference).clear(encounterId);
        }

        for (final KnightPhantom knight : livingKnights) {
            access(knight).bossRefactorTF$finishChargeRound();
            if (isAttackFormation(knight)
                    || knight.getCurrentFormation() == KnightPhantom.Formation.WAITING_FOR_LEADER) {
                switchFormation(knight, KnightPhantom.Formation.HOVER);
            }
        }
    }

    /**
     * Requires the knight's own active-round flag. On a non-server level that flag alone decides,
     * since ownership data is only read from a ServerLevel. On the server the knight's UUID must
     * also match the encounter's registered owner, so a stale local flag on a second knight does
     * not count.
     */
    public static boolean isPossessionOwner(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!access.bossRefactorTF$isChargeRoundActive()) {
            return false;
        }
        if (!(knight.m_9236_() instanceof ServerLevel)) {
            return true;
        }

        final UUID encounterId = access.bossRefactorTF$getEncounterId();
        return encounterId != null && knight.m_20148_().equals(encounterData(knight).owner(encounterId));
    }

    /**
     * True only for a Player target that passes isRetainableTarget's targeting check; null targets
     * fail.
     */
    public static boolean hasRetainableChargeTarget(final KnightPhantom knight) {
        return isRetainableTarget(knight, knight.m_5448_());
    }

    /**
     * True only for the owner during windup or the charge itself. In post-charge possession, melee
     * is left to the caller and to attackDuringPostChargePossession.
     */
    public static boolean interceptsCurrentMeleeAttack(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!customChargesEnabled()
                || !isPossessionOwner(knight)
                || access.bossRefactorTF$isPostChargePossessionActive()) {
            return false;
        }

        final KnightPhantom.Formation formation = knight.getCurrentFormation();
        return formation == KnightPhantom.Formation.ATTACK_PLAYER_START
                || formation == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK;
    }

    /**
     * Broad phase of charge damage. Living entities inside the box swept since the previous tick
     * are collected. Each passes through attackChargeTarget, which re-checks the exact path and
     * skips targets already hit in this segment.
     */
    public static void attackChargePath(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!customChargesEnabled()
                || !isPossessionOwner(knight)
                || !hasRetainableChargeTarget(knight)
                || access.bossRefactorTF$isParryStunActive()
                || access.bossRefactorTF$isPostChargePossessionActive()
                || knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            return;
        }

        final AABB sweptBox = chargeHitBox(knight);
        for (final LivingEntity target : knight.m_9236_().m_6443_(
                LivingEntity.class, sweptBox, candidate -> isValidChargeTarget(knight, candidate)
        )) {
            attackChargeTarget(knight, target);
        }
    }

    /**
     * Ends a charge segment once the movement since the previous tick passes within
     * completionRadius of the locked charge point. The knight snaps onto that point and stops, and
     * the formation advances immediately instead of waiting for the formation timer.
     */
    public static void finishChargeAtDestination(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!customChargesEnabled()
                || !isPossessionOwner(knight)
                || !hasRetainableChargeTarget(knight)
                || access.bossRefactorTF$isParryStunActive()
                || access.bossRefactorTF$isPostChargePossessionActive()
                || knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            return;
        }

        final Vec3 destination = Vec3.m_82528_(knight.getChargePos());
        // Half the knight's width with a floor of 0.5: width 0.6 gives 0.5, width 3.0 gives 1.5.
        final double completionRadius = Math.max(0.5, knight.m_20205_() * 0.5);
        if (KnightPhantomCombatRules.movementSegmentReaches(
                knight.f_19790_, knight.f_19791_, knight.f_19792_,
                knight.m_20185_(), knight.m_20186_(), knight.m_20189_(),
                destination.f_82479_, destination.f_82480_, destination.f_82481_,
                completionRadius
        )) {
            knight.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            knight.m_20256_(Vec3.f_82478_);
            advanceCustomChargeFormation(knight);
        }
    }

    /**
     * Keeps the charge point following the target during windup only; once ATTACK starts, the
     * point locked at the transition stays fixed.
     */
    public static void refreshChargeDestination(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        if (!customChargesEnabled()
                || !isPossessionOwner(knight)
                || !hasRetainableChargeTarget(knight)
                || access.bossRefactorTF$isParryStunActive()
                || knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_START) {
            return;
        }

        lockChargePosition(knight);
    }

    /**
     * Chases a living target's position. Otherwise the point is one block ahead along the knight's
     * facing vector, with +Z used when that vector is effectively zero (squared length below
     * 1e-8).
     */
    public static Vec3 postChargePossessionDestination(final KnightPhantom knight) {
        final LivingEntity target = knight.m_5448_();
        if (target != null && target.m_6084_()) {
            return target.m_20182_();
        }

        Vec3 direction = knight.m_20154_();
        if (direction.m_82556_() < 1.0E-8) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        return knight.m_20182_().m_82549_(direction.m_82541_());
    }

    /**
     * True while the owner in post-charge possession is within 1.75 blocks of a living target;
     * 3.0625 is 1.75 squared, since the distance check is squared.
     */
    public static boolean shouldHoldPostChargePossession(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        final LivingEntity target = knight.m_5448_();
        return customChargesEnabled()
                && isPossessionOwner(knight)
                && access.bossRefactorTF$isPostChargePossessionActive()
                && target != null
                && target.m_6084_()
                && knight.m_20280_(target) < 3.0625;
    }

    /**
     * Pushes a non-charging knight out of a living player's personal space while keeping it inside
     * the arena. Only horizontal distance is checked, and only the X and Z of the destination
     * change. The destination is unchanged when avoidance is off, the target is not a living
     * player, the player is already far enough away, or the knight's home is in another dimension
     * or missing.
     */
    public static Vec3 avoidPlayerWithinArena(final KnightPhantom knight, final Vec3 originalDestination) {
        final var configuration = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
        if (!configuration.enabled.get()
                || !configuration.playerAvoidanceEnabled.get()
                || knight.isChargingAtPlayer()) {
            return originalDestination;
        }

        final LivingEntity target = knight.m_5448_();
        if (!(target instanceof Player player) || !player.m_6084_()) {
            return originalDestination;
        }

        final double avoidanceDistance = configuration.playerAvoidanceDistance.get();
        final Vec3 horizontalOffset = new Vec3(
                knight.m_20185_() - player.m_20185_(),
                0.0,
                knight.m_20189_() - player.m_20189_()
        );
        // Squared comparison: with distance 4, an offset of (3, 0, 0) gives 9 < 16 and triggers
        // avoidance, while (5, 0, 0) gives 25 and keeps the original destination.
        if (horizontalOffset.m_82556_() >= avoidanceDistance * avoidanceDistance) {
            return originalDestination;
        }

        final GlobalPos restrictionPoint = knight.getRestrictionPoint();
        if (restrictionPoint == null || restrictionPoint.m_122640_() != knight.m_9236_().m_46472_()) {
            return originalDestination;
        }

        final Vec3 arenaCenter = Vec3.m_82512_(restrictionPoint.m_122646_());
        final double maximumRadius = arenaRadius(knight);
        final var desired = KnightPhantomCombatRules.avoidanceDestination(
                knight.m_20185_(), knight.m_20189_(),
                player.m_20185_(), player.m_20189_(),
                originalDestination.f_82479_, originalDestination.f_82481_,
                arenaCenter.f_82479_, arenaCenter.f_82481_,
                avoidanceDistance, maximumRadius, knight.getNumber()
        );
        return new Vec3(desired.x(), originalDestination.f_82480_, desired.z());
    }

    /**
     * Lowers a destination above the flight ceiling onto it. The ceiling is the configured height
     * above the ground under the target, or above the home point when there is no target.
     */
    public static Vec3 clampToFlightCeiling(final KnightPhantom knight, final Vec3 destination) {
        final var configuration = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
        final LivingEntity target = knight.m_5448_();
        final GlobalPos restrictionPoint = knight.getRestrictionPoint();
        // && binds tighter than ||, so the destination is unchanged when the feature is off, or
        // when there is neither a target nor a home point.
        if (!configuration.enabled.get() || target == null && restrictionPoint == null) {
            return destination;
        }

        // The target's ground is the heightmap column at its X and Z, not its own Y, so a player
        // standing on a tower still gives the terrain height. The home point's own Y is used as
        // ground when there is no target.
        final double ground = target != null
                ? knight.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        target.m_20183_().m_123341_(), target.m_20183_().m_123343_())
                : restrictionPoint.m_122646_().m_123342_();
        // For example, ground 64 with a maximum height of 10 gives ceiling 74: a destination at Y
        // 80 becomes 74, one at Y 70 stays. Destinations are only lowered, never raised.
        final double ceiling = ground + configuration.maximumHeightAboveGround.get();
        return destination.f_82480_ > ceiling
                ? new Vec3(destination.f_82479_, ceiling, destination.f_82481_)
                : destination;
    }

    /**
     * Keeps a knight horizontally inside its arena circle. If clamping moves it, only the outward
     * part of its velocity is removed, so sliding along the edge or moving inward still works.
     */
    public static void confineKnightToArena(final KnightPhantom knight) {
        if (!BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.enabled.get()) {
            return;
        }

        final GlobalPos restrictionPoint = knight.getRestrictionPoint();
        if (restrictionPoint == null
                || !restrictionPoint.m_122640_().equals(knight.m_9236_().m_46472_())) {
            return;
        }

        final Vec3 arenaCenter = Vec3.m_82512_(restrictionPoint.m_122646_());
        final double maximumRadius = arenaRadius(knight);
        final var confined = KnightPhantomCombatRules.clampToArena(
                knight.m_20185_(), knight.m_20189_(),
                arenaCenter.f_82479_, arenaCenter.f_82481_, maximumRadius
        );
        // Exact comparison: any clamp, however small, goes on to the position and velocity
        // correction.
        if (confined.x() == knight.m_20185_() && confined.z() == knight.m_20189_()) {
            return;
        }

        // Computed from the pre-clamp position, before the knight is moved onto the boundary.
        final Vec3 outwardDirection = knight.m_20182_()
                .m_82546_(arenaCenter).m_82542_(1.0, 0.0, 1.0).m_82541_();
        knight.m_6034_(confined.x(), knight.m_20186_(), confined.z());
        final Vec3 movement = knight.m_20184_();
        // For example, velocity (0.3, 0, 0.1) with outward direction (1, 0, 0) gives outwardSpeed
        // 0.3, leaving (0, 0, 0.1). A negative or zero dot product means the knight is already
        // heading inward, so nothing changes.
        final double outwardSpeed = movement.m_82526_(outwardDirection);
        if (outwardSpeed > 0.0) {
            knight.m_20256_(movement.m_82546_(outwardDirection.m_82490_(outwardSpeed)));
        }
    }

    /**
     * Narrow phase of charge damage. The target must be a valid living entity whose box the
     * knight's swept path actually crosses. The knight must be the unstunned owner in
     * ATTACK_PLAYER_ATTACK. The target is struck at most once per segment. Returns true when
     * damage landed or a shield blocked it.
     */
    public static boolean attackChargeTarget(final KnightPhantom knight, final Entity entity) {
        if (!(entity instanceof LivingEntity target)
                || !isPossessionOwner(knight)
                || !hasRetainableChargeTarget(knight)
                || knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_ATTACK
                || !isValidChargeTarget(knight, target)
                || !chargePathIntersects(knight, target.m_20191_())) {
            return false;
        }

        final KnightPhantomCombatAccess access = access(knight);
        if (access.bossRefactorTF$isParryStunActive()) {
            return false;
        }

        // A false result means this UUID was already recorded for the current segment; the hit set
        // is cleared at each START-to-ATTACK transition and between segments.
        if (!access.bossRefactorTF$markChargeSegmentHit(target.m_20148_())) {
            return false;
        }

        // Damage comes from one of the knight's attribute values combined with
        // chargeDamageMultiplier in the rules class.
        final float damage = KnightPhantomCombatRules.chargeDamage(
                knight.m_21133_(Attributes.f_22281_),
                BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeDamageMultiplier.get()
        );
        final DamageSource source = TFDamageTypes.getEntityDamageSource(
                knight.m_9236_(), TFDamageTypes.HAUNT, knight
        );

        // Evaluated before the damage call, so it reflects the shield state the player had when
        // the charge connected.
        final boolean shieldBlocked = target instanceof ServerPlayer player
                && player.m_21275_(source)
                && player.m_21211_().m_41720_() instanceof ShieldItem;
        final boolean hurt = target.m_6469_(source, damage);

        if (shieldBlocked && BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.shieldCooldownEnabled.get()) {
            final ServerPlayer player = (ServerPlayer) target;
            final ItemStack shield = player.m_21211_();
            final int cooldownTicks = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.shieldCooldownTicks.get();
            // A cooldown is applied only when the used item is non-empty and the configured ticks
            // are positive; zero disables it even when the option is on.
            if (!shield.m_41619_() && cooldownTicks > 0) {
                player.m_36335_().m_41524_(shield.m_41720_(), cooldownTicks);
            }
            player.m_5810_();
        }

        // A fully blocked hit still counts as a connected charge even if hurt returned false.
        return hurt || shieldBlocked;
    }

    /**
     * Closes the parry window only when the bridge is available and the knight is currently marked
     * parryable. A failed close is logged, not retried.
     */
    public static void closeParryWindow(final KnightPhantom knight) {
        final TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable() || !bridge.isParryable(knight)) {
            return;
        }

        if (!bridge.closeWindow(knight)) {
            BossRefactorTwilightForest.LOGGER.warn(
                "Unable to close the SenDimS parry window for Knight Phantom {}",
                knight.m_20148_()
            );
        }
    }

    /**
     * Mirrors isCurrentAttackParryable onto the parry bridge. The window is closed when the attack
     * is not parryable. It is opened only if no window is open and the knight is not already
     * parried, which keeps one parry from reopening the window. Knights without
     * TwilightBossParryAccess are ignored.
     */
    public static void synchronizeParryWindow(final KnightPhantom knight) {
        if (!(knight instanceof TwilightBossParryAccess access)) {
            return;
        }

        final TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable()) {
            return;
        }

        final boolean shouldBeOpen = access.bossRefactorTF$isCurrentAttackParryable();
        if (!shouldBeOpen) {
            closeParryWindow(knight);
            return;
        }

        if (!bridge.isParryable(knight) && !bridge.isParried(knight)
            && !bridge.openWindow(knight)) {
            BossRefactorTwilightForest.LOGGER.warn(
                "Unable to open the SenDimS parry window for Knight Phantom {}",
                knight.m_20148_()
            );
        }
    }

    /**
     * Returns false only when no owner exists and no knight is queued, which is the callers'
     * signal to release the round. Queued knights are tried in CHARGE_ORDER. The first queued one
     * blocks the rest: if its delay has not passed or its claim fails, the method returns true
     * without trying later knights.
     */
    private static boolean startNextQueuedKnight(final KnightPhantom reference, final List<KnightPhantom> livingKnights) {
        final UUID ownerId = reconcilePossessionOwner(reference, livingKnights);
        if (ownerId != null) {
            return true;
        }

        final UUID encounterId = encounterId(reference);
        final KnightPhantomEncounterData encounterData = encounterData(reference);
        for (final KnightPhantom knight : livingKnights) {
            final KnightPhantomCombatAccess access = access(knight);
            if (!access.bossRefactorTF$isQueuedForChargeRound()) {
                continue;
            }
            if (!KnightPhantomCombatRules.chargeHandoffReady(
                    knight.m_9236_().m_46467_(),
                    access.bossRefactorTF$getChargeReadyGameTime()
            )) {
                return true;
            }
            // The claim goes through shared encounter data, so two knights ticking in the same
            // game tick cannot both take possession.
            if (!encounterData.tryClaim(encounterId, knight.m_20148_(), knight.m_9236_().m_46467_())) {
                return true;
            }

            // Lock before the round starts, so the first windup begins with a charge point already
            // set toward the current target.
            lockChargePosition(knight);
            knight.m_20256_(Vec3.f_82478_);
            access.bossRefactorTF$beginChargeRound(chargeSegmentCount(knight));
            switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_START);
            return true;
        }

        return false;
    }

    /**
     * Restores a single consistent owner. If the data has none, the first knight in order whose
     * local round is active and whose claim succeeds becomes the owner. The owner is made visible
     * and started if its local round had ended. Any other knight with an active round or attack
     * formation goes back to the queue. The returned ID may belong to a knight absent from the
     * list; then nobody here is marked owner and every active or attacking knight is requeued.
     */
    private static UUID reconcilePossessionOwner(final KnightPhantom reference, final List<KnightPhantom> livingKnights) {
        final UUID encounterId = encounterId(reference);
        final KnightPhantomEncounterData encounterData = encounterData(reference);
        UUID ownerId = encounterData.owner(encounterId);

        if (ownerId == null) {
            for (final KnightPhantom knight : livingKnights) {
                final KnightPhantomCombatAccess access = access(knight);
                if (!(access.bossRefactorTF$isChargeRoundActive()
                        && encounterData.tryClaim(encounterId, knight.m_20148_(), knight.m_9236_().m_46467_()))) {
                    continue;
                }

                ownerId = knight.m_20148_();
                break;
            }
        }

        for (final KnightPhantom knight : livingKnights) {
            final KnightPhantomCombatAccess access = access(knight);
            if (knight.m_20148_().equals(ownerId)) {
                access.bossRefactorTF$setPossessionVisible(true);
                if (!access.bossRefactorTF$isChargeRoundActive()) {
                    access.bossRefactorTF$beginChargeRound(chargeSegmentCount(knight));
                    switchFormation(knight, KnightPhantom.Formation.ATTACK_PLAYER_START);
                }
            } else if (access.bossRefactorTF$isChargeRoundActive() || isAttackFormation(knight)) {
                clearDuplicatePossession(knight, true);
            }
        }

        return ownerId;
    }

    /**
     * One segment normally. The last-knight phase with both last-knight options enabled uses
     * lastKnightChargeCount.
     */
    private static int chargeSegmentCount(final KnightPhantom knight) {
        final KnightPhantomCombatAccess access = access(knight);
        return access.bossRefactorTF$isLastKnightPhaseActive()
                && BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.lastKnightEnabled.get()
                && BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.lastKnightMultiChargeEnabled.get()
                ? BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.lastKnightChargeCount.get()
                : 1;
    }

    /**
     * Demotes a knight that acts as owner without being the owner. The ready time is read first so
     * it can be restored after finishChargeRound, and the knight keeps its place in the queue with
     * the same delay.
     */
    private static void clearDuplicatePossession(final KnightPhantom knight, final boolean keepQueued) {
        final KnightPhantomCombatAccess access = access(knight);
        final long readyGameTime = access.bossRefactorTF$getChargeReadyGameTime();
        knight.m_20256_(Vec3.f_82478_);
        access.bossRefactorTF$finishChargeRound();
        if (keepQueued) {
            access.bossRefactorTF$setQueuedForChargeRound(true);
            access.bossRefactorTF$delayChargeUntil(readyGameTime);
        }
        switchFormation(knight, KnightPhantom.Formation.WAITING_FOR_LEADER);
    }

    private static boolean isAttackFormation(final KnightPhantom knight) {
        final KnightPhantom.Formation formation = knight.getCurrentFormation();
        return formation == KnightPhantom.Formation.ATTACK_PLAYER_START
                || formation == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK;
    }

    /**
     * Ends this knight's round locally and, on the server, releases ownership in the encounter
     * data at the current game time.
     */
    private static void finishCurrentKnight(final KnightPhantom knight) {
        access(knight).bossRefactorTF$finishChargeRound();
        final UUID encounterId = access(knight).bossRefactorTF$getEncounterId();
        if (encounterId != null && knight.m_9236_() instanceof ServerLevel) {
            encounterData(knight).releaseCompleted(encounterId, knight.m_20148_(), knight.m_9236_().m_46467_());
        }
    }

    /**
     * Without a living target the previous charge point is kept unchanged.
     */
    private static void lockChargePosition(final KnightPhantom knight) {
        final LivingEntity target = knight.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        final Vec3 destination = chargeDestination(knight, target);
        knight.setChargePos(BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_));
    }

    /**
     * Charges straight along the horizontal line toward the target, or along the flattened facing
     * vector when the two stand at the same X and Z. The rule shortens the run to
     * chargeMaximumDistance and keeps it inside the arena circle. The destination takes the
     * target's Y, so the knight also dives or climbs to the target's height.
     */
    private static Vec3 chargeDestination(final KnightPhantom knight, final LivingEntity target) {
        Vec3 direction = target.m_20182_().m_82546_(knight.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (direction.m_82556_() < 1.0E-8) {
            direction = knight.m_20154_().m_82542_(1.0, 0.0, 1.0);
        }

        final double maximumDistance = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeMaximumDistance.get();
        final GlobalPos restrictionPoint = knight.getRestrictionPoint();
        if (restrictionPoint != null && restrictionPoint.m_122640_().equals(knight.m_9236_().m_46472_())) {
            final Vec3 arenaCenter = Vec3.m_82512_(restrictionPoint.m_122646_());
            final double maximumRadius = arenaRadius(knight);
            final var destination = KnightPhantomCombatRules.straightChargeDestination(
                    knight.m_20185_(), knight.m_20189_(), direction.f_82479_, direction.f_82481_,
                    maximumDistance, arenaCenter.f_82479_, arenaCenter.f_82481_, maximumRadius);
            return new Vec3(destination.x(), target.m_20186_(), destination.z());
        }

        // Without a usable arena, the charge is only bounded by the maximum distance around the knight itself.
        final var destination = KnightPhantomCombatRules.straightChargeDestination(
                knight.m_20185_(), knight.m_20189_(), direction.f_82479_, direction.f_82481_,
                maximumDistance, knight.m_20185_(), knight.m_20189_(), maximumDistance);
        return new Vec3(destination.x(), target.m_20186_(), destination.z());
    }

    /**
     * Usable radius for the knight's center: the smaller of the fixed cap and the home radius,
     * minus half the knight's width, never negative. For example, a smaller value of 20 with width
     * 2 gives 19.
     */
    private static double arenaRadius(final KnightPhantom knight) {
        return Math.max(0.0, Math.min(KnightPhantomCombatRules.ARENA_RADIUS, knight.getHomeRadius()) - knight.m_20205_() * 0.5);
    }

    /**
     * Picks the round's shared target in order: the initiator's own retainable target, then any
     * knight's retainable target in CHARGE_ORDER, then the player nearest the initiator, then the
     * player nearest each other knight. Returns null when none is found.
     */
    private static LivingEntity findChargeTarget(final List<KnightPhantom> livingKnights, final KnightPhantom initiator) {
        LivingEntity target = initiator.m_5448_();
        if (isRetainableTarget(initiator, target)) {
            return target;
        }

        for (final KnightPhantom knight : livingKnights) {
            target = knight.m_5448_();
            if (isRetainableTarget(knight, target)) {
                return target;
            }
        }

        target = nearestAttackablePlayer(initiator);
        if (target != null) {
            return target;
        }

        for (final KnightPhantom knight : livingKnights) {
            if (knight == initiator) {
                continue;
            }
            target = nearestAttackablePlayer(knight);
            if (target != null) {
                return target;
            }
        }
        return null;
    }

    /**
     * Only players can be kept as charge targets. The targeting check is a combat condition whose
     * range comes from one of the knight's attribute values, so a player outside that range is
     * dropped.
     */
    private static boolean isRetainableTarget(final KnightPhantom knight, final LivingEntity target) {
        return target instanceof Player
                && TargetingConditions.m_148352_()
                .m_26883_(knight.m_21133_(Attributes.f_22277_))
                .m_148355_()
                .m_26885_(knight, target);
    }

    /**
     * Same combat condition and range as isRetainableTarget, minus its extra condition, and
     * searched around this knight's position.
     */
    private static Player nearestAttackablePlayer(final KnightPhantom knight) {
        return knight.m_9236_().m_45946_(
                TargetingConditions.m_148352_()
                        .m_26883_(knight.m_21133_(Attributes.f_22277_)),
                knight
        );
    }

    /**
     * Union of the current box and the same box shifted back to the previous tick's position, then
     * inflated. A knight that moved 3 blocks along X in one tick gets a box covering that whole
     * 3-block path, so fast charges cannot skip over a player between ticks.
     */
    private static AABB chargeHitBox(final KnightPhantom knight) {
        final Vec3 currentPosition = knight.m_20182_();
        final Vec3 previousPosition = new Vec3(knight.f_19790_, knight.f_19791_, knight.f_19792_);
        final AABB currentBox = knight.m_20191_();
        final AABB previousBox = currentBox.m_82383_(previousPosition.m_82546_(currentPosition));
        return currentBox.m_82367_(previousBox)
                .m_82400_(BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeHitboxInflation.get());
    }

    /**
     * Exact path test: the target box is grown by the knight's half extents plus inflation, and
     * the knight's center is tested as a line segment from the previous tick to now. A hit counts
     * if either end lies inside or the segment clips the grown box. The X extent is used for Z as
     * well.
     */
    private static boolean chargePathIntersects(final KnightPhantom knight, final AABB targetBox) {
        final AABB currentBox = knight.m_20191_();
        final Vec3 currentCenter = currentBox.m_82399_();
        final Vec3 previousCenter = currentCenter.m_82520_(
                knight.f_19790_ - knight.m_20185_(),
                knight.f_19791_ - knight.m_20186_(),
                knight.f_19792_ - knight.m_20189_()
        );
        final double inflation = BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeHitboxInflation.get();
        final double halfWidth = (currentBox.f_82291_ - currentBox.f_82288_) * 0.5 + inflation;
        final double halfHeight = (currentBox.f_82292_ - currentBox.f_82289_) * 0.5 + inflation;
        final AABB expandedTarget = targetBox.m_82377_(halfWidth, halfHeight, halfWidth);

        return expandedTarget.m_82390_(previousCenter)
                || expandedTarget.m_82390_(currentCenter)
                || expandedTarget.m_82371_(previousCenter, currentCenter).isPresent();
    }

    /**
     * Convenience form that fetches the encounter's knights itself; note this can also update
     * encounter IDs.
     */
    private static boolean isChargeRoundInProgress(final KnightPhantom reference) {
        return hasChargeRound(reference, encounterKnights(reference));
    }

    /**
     * A round exists while an owner is registered or any knight is still queued. && binds before
     * ||, so a missing encounter ID still allows the queued-knight check.
     */
    private static boolean hasChargeRound(final KnightPhantom reference, final List<KnightPhantom> livingKnights) {
        final UUID encounterId = access(reference).bossRefactorTF$getEncounterId();
        return encounterId != null && encounterData(reference).owner(encounterId) != null
                || livingKnights.stream()
                        .map(KnightPhantomCombat::access)
                        .anyMatch(KnightPhantomCombatAccess::bossRefactorTF$isQueuedForChargeRound);
    }

    /**
     * Every living knight, including the current owner or initiator, is queued and set to
     * WAITING_FOR_LEADER. A null target leaves each knight's current target as is.
     */
    private static void queueChargeRound(final List<KnightPhantom> livingKnights, final LivingEntity sharedTarget) {
        for (final KnightPhantom knight : livingKnights) {
            if (sharedTarget != null) {
                knight.m_6710_(sharedTarget);
            }
            access(knight).bossRefactorTF$setQueuedForChargeRound(true);
            switchFormation(knight, KnightPhantom.Formation.WAITING_FOR_LEADER);
        }
    }

    /**
     * Ends every knight's round and moves waiting knights to HOVER. Encounter data is cleared only
     * when no owner is registered, so a pending ownership record is not wiped.
     */
    private static void releaseCompletedRound(final KnightPhantom reference, final List<KnightPhantom> livingKnights) {
        for (final KnightPhantom knight : livingKnights) {
            access(knight).bossRefactorTF$finishChargeRound();
            if (knight.getCurrentFormation() == KnightPhantom.Formation.WAITING_FOR_LEADER) {
                switchFormation(knight, KnightPhantom.Formation.HOVER);
            }
        }
        final UUID encounterId = access(reference).bossRefactorTF$getEncounterId();
        if (encounterId != null && encounterData(reference).owner(encounterId) == null) {
            encounterData(reference).clear(encounterId);
        }
    }

    /**
     * The destination starts at the knight's own position and changes only through player
     * avoidance. When the rule reports no movement is needed, velocity is zeroed so the knight
     * holds still.
     */
    private static void moveWaitingKnight(final KnightPhantom knight) {
        final Vec3 destination = avoidPlayerWithinArena(knight, knight.m_20182_());
        if (!KnightPhantomCombatRules.shouldMoveToDestination(
                knight.m_20185_(), knight.m_20186_(), knight.m_20189_(),
                destination.f_82479_, destination.f_82480_, destination.f_82481_)) {
            knight.m_20256_(Vec3.f_82478_);
            return;
        }
        knight.m_21566_().m_6849_(
                destination.f_82479_, destination.f_82480_, destination.f_82481_, 1D);
    }

    /**
     * Melee while holding post-charge possession: only every 20 formation ticks (0, 20, 40, …),
     * with a living target under 2 blocks away that passes the knight's sensing check.
     */
    private static void attackDuringPostChargePossession(final KnightPhantom knight) {
        final LivingEntity target = knight.m_5448_();
        if (target == null
                || !target.m_6084_()
                || knight.getTicksProgress() % 20 != 0
                || knight.m_20270_(target) >= 2.0F
                || !knight.m_21574_().m_148306_(target)) {
            return;
        }

        knight.m_21391_(target, 10.0F, 500.0F);
        knight.m_7327_(target);
    }

    /**
     * Fires the knight's vanilla weapon throw every 4 formation ticks during the charge. A fresh
     * PhantomThrowWeaponGoal is created only to reach its launch helpers through the access
     * interface. Axe knights throw at the target, pick knights launch picks, and other knights
     * throw nothing.
     */
    private static void useVanillaChargeSkill(final KnightPhantom knight) {
        final LivingEntity target = knight.m_5448_();
        if (!isPossessionOwner(knight)
                || target == null
                || !target.m_6084_()
                || knight.getTicksProgress() % 4 != 0) {
            return;
        }

        final PhantomThrowWeaponGoal goal = new PhantomThrowWeaponGoal(knight);
        final PhantomThrowWeaponGoalAccess access = (PhantomThrowWeaponGoalAccess) goal;
        if (knight.isAxeKnight()) {
            access.bossRefactorTF$launchAxeAt(target);
        } else if (knight.isPickKnight()) {
            access.bossRefactorTF$launchPicks();
        }
    }

    /**
     * Starts the last-knight phase only when exactly one knight is left and the option is on.
     */
    private static void activateLastKnightIfNeeded(final List<KnightPhantom> livingKnights) {
        if (livingKnights.size() != 1
                || !BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.lastKnightEnabled.get()) {
            return;
        }

        access(livingKnights.get(0)).bossRefactorTF$activateLastKnightPhase();
    }

    /**
     * Charges hit living entities other than this knight or any Knight Phantom that also pass two
     * further entity checks. Non-player entities are hit only when chargeHitsNonPlayers is on.
     */
    private static boolean isValidChargeTarget(final KnightPhantom knight, final LivingEntity target) {
        return target != knight
                && !(target instanceof KnightPhantom)
                && target.m_6084_()
                && !target.m_5833_()
                && !knight.m_7307_(target)
                && (target instanceof Player
                || BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeHitsNonPlayers.get());
    }

    /**
     * Keeps candidates that are alive, not removed and castable to KnightPhantomCombatAccess, so
     * later casts in access are valid. required is added when it qualifies and is missing, and the
     * result is sorted by CHARGE_ORDER.
     */
    private static List<KnightPhantom> orderedLivingKnights(final List<KnightPhantom> candidates, final KnightPhantom required) {
        final List<KnightPhantom> livingKnights = new ArrayList<>();
        for (final KnightPhantom candidate : candidates) {
            if (candidate.m_6084_()
                    && !candidate.m_213877_()
                    && candidate instanceof KnightPhantomCombatAccess) {
                livingKnights.add(candidate);
            }
        }
        if (required != null
                && required.m_6084_()
                && !required.m_213877_()
                && required instanceof KnightPhantomCombatAccess
                && !livingKnights.contains(required)) {
            livingKnights.add(required);
        }
        livingKnights.sort(CHARGE_ORDER);
        return livingKnights;
    }

    /**
     * Resolves the encounter ID and returns its living knights in CHARGE_ORDER. A knight with a
     * home uses an ID derived from that home, so all knights sharing it agree. A homeless knight
     * without an ID adopts the smallest ID among nearby homeless knights, or a new random one, and
     * passes it to nearby knights that lack one. Callers rely on this running before encounterId,
     * which throws when no ID is set.
     */
    private static List<KnightPhantom> encounterKnights(final KnightPhantom reference) {
        final KnightPhantomCombatAccess referenceAccess = access(reference);
        UUID encounterId = referenceAccess.bossRefactorTF$getEncounterId();
        final GlobalPos home = reference.getRestrictionPoint();
        if (home != null) {
            final UUID homeEncounterId = homeEncounterId(home);
            if (!homeEncounterId.equals(encounterId)) {
                referenceAccess.bossRefactorTF$setEncounterId(homeEncounterId);
            }
            encounterId = homeEncounterId;
        } else if (encounterId == null) {
            List<KnightPhantom> nearbyKnights = orderedLivingKnights(
                    reference.getNearbyKnights(), reference.m_6084_() && !reference.m_213877_() ? reference : null);
            // Knights with a home are excluded because they use the home-derived ID instead.
            nearbyKnights.removeIf(candidate -> candidate.getRestrictionPoint() != null);
            // Taking the smallest existing ID means nearby homeless knights settle on one shared
            // ID instead of each keeping its own.
            encounterId = nearbyKnights.stream()
                    .map(KnightPhantomCombat::access)
                    .map(KnightPhantomCombatAccess::bossRefactorTF$getEncounterId)
                    .filter(Objects::nonNull)
                    .min(UUID::compareTo)
                    .orElseGet(UUID::randomUUID);
            referenceAccess.bossRefactorTF$setEncounterId(encounterId);
            for (final KnightPhantom nearbyKnight : nearbyKnights) {
                final KnightPhantomCombatAccess nearbyAccess = access(nearbyKnight);
                if (nearbyAccess.bossRefactorTF$getEncounterId() == null) {
                    nearbyAccess.bossRefactorTF$setEncounterId(encounterId);
                }
            }
        }

        // On the server, every loaded knight in the level is matched by shared home or, for
        // homeless knights, by encounter ID. Knights with a home are then stamped with the
        // home-derived ID.
        if (reference.m_9236_() instanceof ServerLevel serverLevel) {
            final UUID requiredEncounterId = encounterId;
            final GlobalPos requiredHome = home;
            final List<KnightPhantom> livingKnights = new ArrayList<>(serverLevel.m_143280_(
                    EntityTypeTest.m_156916_(KnightPhantom.class),
                    knight -> knight.m_6084_()
                            && !knight.m_213877_()
                            && knight instanceof KnightPhantomCombatAccess knightAccess
                            && (requiredHome != null
                                    ? requiredHome.equals(knight.getRestrictionPoint())
                                    : requiredEncounterId.equals(knightAccess.bossRefactorTF$getEncounterId()))
            ));
            if (requiredHome != null) {
                for (final KnightPhantom livingKnight : livingKnights) {
                    access(livingKnight).bossRefactorTF$setEncounterId(requiredEncounterId);
                }
            }
            livingKnights.sort(CHARGE_ORDER);
            return livingKnights;
        }

        // Off the server, only the reference's nearby knights are considered, filtered to the same
        // home when one exists.
        final List<KnightPhantom> nearbyKnights = orderedLivingKnights(reference.getNearbyKnights(), reference);
        if (home != null) {
            nearbyKnights.removeIf(candidate -> !home.equals(candidate.getRestrictionPoint()));
        }
        return nearbyKnights;
    }

    /**
     * Builds a name-based UUID from the dimension identifier and the block position's numeric
     * form, so the same home always gives the same ID.
     */
    private static UUID homeEncounterId(final GlobalPos home) {
        final String key = home.m_122640_().m_135782_() + ":" + home.m_122646_().m_121878_();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Precondition: encounterKnights must have run for this knight first, since it is the only
     * place an ID is assigned.
     */
    private static UUID encounterId(final KnightPhantom reference) {
        final UUID encounterId = access(reference).bossRefactorTF$getEncounterId();
        if (encounterId == null) {
            throw new IllegalStateException("Knight Phantom encounter must be initialized before combat");
        }
        return encounterId;
    }

    /**
     * Only valid on a ServerLevel; the cast fails on other levels.
     */
    private static KnightPhantomEncounterData encounterData(final KnightPhantom reference) {
        return KnightPhantomEncounterData.get((ServerLevel) reference.m_9236_());
    }

    /**
     * Every knight passed in must implement the access interface; orderedLivingKnights and the
     * server query filter on that.
     */
    private static KnightPhantomCombatAccess access(final KnightPhantom knight) {
        return (KnightPhantomCombatAccess) knight;
    }

    /**
     * All formation changes go through the access interface instead of the knight's own switching.
     */
    private static void switchFormation(final KnightPhantom knight, final KnightPhantom.Formation formation) {
        access(knight).bossRefactorTF$switchToFormation(formation);
    }
}
