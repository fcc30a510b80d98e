/*
 * Drives a tick-based attack state machine for the Minoshroom boss, whose per-entity state lives
 * on the entity itself and is reached by casting it to MinoshroomCombatAccess. tick dispatches on
 * the stored attack state. CRUISE chases the target until a timer built from the cruise config and
 * a random draw runs out, then picks a stomp or a sweep. A sweep runs windup, dash and strike
 * windup and may repeat; a stomp runs a windup and possibly more impacts at intervals; a parry
 * accepted during any sweep stage switches to STUNNED. Each stage updates a telegraph on the
 * entity, tick then syncs an external parry window, and all numbers come from the MINOSHROOM
 * config scaled by second-phase rules derived from health.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import static com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig.MINOSHROOM;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import twilightforest.entity.boss.Minoshroom;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class MinoshroomCombat {
    private MinoshroomCombat() {
    }

    /**
     * Read on every call, so a config change takes effect on the next tick; tick, stopWhenUnusable
     * and isCurrentAttackParryable all gate on it.
     */
    public static boolean customCombatEnabled() {
        return MINOSHROOM.enabled.get();
    }

    /**
     * True while any attack stage is in progress or the current target still passes
     * isRetainableTarget, so callers can tell there is combat work even from IDLE.
     */
    public static boolean hasCombatWork(Minoshroom minoshroom) {
        return state(minoshroom).attackState != MinoshroomAttackState.IDLE
                || isRetainableTarget(minoshroom, minoshroom.m_5448_());
    }

    /**
     * Only moves IDLE to CRUISE; any other state is left alone, so an attack in progress is never
     * restarted here.
     */
    public static void startIfIdle(Minoshroom minoshroom) {
        if (state(minoshroom).attackState == MinoshroomAttackState.IDLE
                && isRetainableTarget(minoshroom, minoshroom.m_5448_())) {
            beginCruise(minoshroom);
        }
    }

    /**
     * Disabling the config does a full reset that leaves movement untouched, while losing the
     * target only ends CRUISE; later stages are left to their own handlers, and the dash and
     * strike stages do not check the target at all.
     */
    public static void stopWhenUnusable(Minoshroom minoshroom) {
        if (!customCombatEnabled()) {
            resetCombat(minoshroom);
            return;
        }
        if (state(minoshroom).attackState == MinoshroomAttackState.CRUISE
                && !isRetainableTarget(minoshroom, minoshroom.m_5448_())) {
            enterIdle(minoshroom);
        }
    }

    /**
     * Runs one step of the current stage, then syncs the parry window so it reflects the state
     * after any transition made during this tick. Returns early with the state untouched when the
     * level check on the first line holds or custom combat is off.
     */
    public static void tick(Minoshroom minoshroom) {
        if (minoshroom.m_9236_().m_5776_() || !customCombatEnabled()) {
            return;
        }

        MinoshroomCombatState state = state(minoshroom);
        // Each handler increments stateTicks and leaves its stage once that count reaches
        // stateDuration, usually through enterState for the next stage.
        switch (state.attackState) {
            case IDLE -> startIfIdle(minoshroom);
            case CRUISE -> tickCruise(minoshroom, state);
            case SWEEP_WINDUP -> tickSweepWindup(minoshroom, state);
            case SWEEP_DASH -> tickSweepDash(minoshroom, state);
            case SWEEP_STRIKE_WINDUP -> tickSweepStrikeWindup(minoshroom, state);
            case STOMP_WINDUP -> tickStompWindup(minoshroom, state);
            case STOMP_INTERVAL -> tickStompInterval(minoshroom, state);
            case STUNNED -> tickStunned(minoshroom, state);
        }
        synchronizeParryWindow(minoshroom);
    }

    /**
     * The second-phase flag is refreshed even when custom combat is off; block destruction only
     * runs for a live Minoshroom with custom combat on.
     */
    public static void tickBaseTraits(Minoshroom minoshroom) {
        if (minoshroom.m_9236_().m_5776_()) {
            return;
        }
        access(minoshroom).bossRefactorTF$setSecondPhase(isSecondPhase(minoshroom));
        if (!customCombatEnabled() || !minoshroom.m_6084_()) {
            return;
        }
        int interval = MINOSHROOM.blockDestructionIntervalTicks.get();
        // With an interval of 20, blocks are broken when the counter is 0, 20, 40 and so on.
        if (minoshroom.f_19797_ % interval == 0) {
            destroyNearbyBlocks(minoshroom);
        }
    }

    /**
     * Only the three sweep stages can be parried; stomps, cruise, stun and idle cannot.
     */
    public static boolean isCurrentAttackParryable(Minoshroom minoshroom) {
        if (!customCombatEnabled()) {
            return false;
        }
        return switch (state(minoshroom).attackState) {
            case SWEEP_WINDUP, SWEEP_DASH, SWEEP_STRIKE_WINDUP -> true;
            default -> false;
        };
    }

    /**
     * Returns true when a parry is taken now or was already taken this game tick, false when the
     * current stage is not parryable. Accepting it ends the sweep chain by zeroing completed
     * rounds and dash hits, switches to STUNNED for the configured stun ticks, halts motion and
     * clears the charge flag, telegraph and parry window.
     */
    public static boolean acceptParry(Minoshroom minoshroom) {
        MinoshroomCombatState state = state(minoshroom);
        long gameTime = minoshroom.m_9236_().m_46467_();
        // A parry in the same game tick has already been handled
        if (state.lastParryGameTime == gameTime) {
            return true;
        }
        if (!isCurrentAttackParryable(minoshroom)) {
            return false;
        }
        // Recording the tick first makes a second call in the same tick return true at the top,
        // even though the state is then STUNNED and no longer parryable.
        state.lastParryGameTime = gameTime;
        state.sweepRoundsCompleted = 0;
        state.dashHits.clear();
        enterState(state, MinoshroomAttackState.STUNNED, MINOSHROOM.sweepParryStunTicks.get());
        stopHorizontalMovement(minoshroom);
        minoshroom.setGroundAttackCharge(false);
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        closeParryWindow(minoshroom);
        return true;
    }

    /**
     * Resets only the visible side: charge flag, phase flag, telegraph and parry window; the
     * attack state and its counters are kept.
     */
    public static void restoreVisualState(Minoshroom minoshroom) {
        minoshroom.setGroundAttackCharge(false);
        access(minoshroom).bossRefactorTF$setSecondPhase(isSecondPhase(minoshroom));
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        closeParryWindow(minoshroom);
    }

    /**
     * Chases and looks at the target for the cruise duration, then chooses the next attack.
     */
    private static void tickCruise(Minoshroom minoshroom, MinoshroomCombatState state) {
        LivingEntity target = minoshroom.m_5448_();
        if (!isRetainableTarget(minoshroom, target)) {
            enterIdle(minoshroom);
            return;
        }

        minoshroom.m_21573_().m_5624_(
                target,
                navigationSpeed(MINOSHROOM.cruiseNavigationSpeed.get(), minoshroom));
        minoshroom.m_21563_().m_148051_(target);
        // The counter is compared after incrementing, so a duration of 40 ends cruise on the 40th
        // call.
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        // The choice is delegated to the rules with the current horizontal distance, the stomp
        // radius, the selection chance and a fresh random double.
        if (MinoshroomCombatRules.shouldSelectStomp(
                horizontalDistance(minoshroom, target),
                MINOSHROOM.stompRadius.get(),
                MINOSHROOM.stompSelectionProbability.get(),
                minoshroom.m_217043_().m_188500_())) {
            beginStomp(minoshroom, state);
        } else {
            // A new sweep chain starts from zero rounds; repeated rounds started from
            // tickSweepStrikeWindup skip this reset.
            state.sweepRoundsCompleted = 0;
            beginSweepRound(minoshroom, state);
        }
    }

    /**
     * The Minoshroom stands still and re-aims at the target on every windup tick, so the dash
     * corridor follows the target until the windup ends.
     */
    private static void tickSweepWindup(Minoshroom minoshroom, MinoshroomCombatState state) {
        LivingEntity target = minoshroom.m_5448_();
        if (!isRetainableTarget(minoshroom, target)) {
            enterIdle(minoshroom);
            return;
        }

        stopHorizontalMovement(minoshroom);
        lockDirectionToward(minoshroom, target, state);
        // Progress uses stateTicks before the increment, so the first tick shows the start of the
        // windup.
        setTelegraph(minoshroom, dashTelegraph(minoshroom, state, AttackTelegraph.windupProgress(
                state.stateTicks,
                state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        // The dash origin is the position at the end of the windup, and dashDistance and dashHits
        // start fresh for this dash.
        state.originX = minoshroom.m_20185_();
        state.originY = minoshroom.m_20186_();
        state.originZ = minoshroom.m_20189_();
        state.dashDistance = 0.0D;
        state.dashHits.clear();
        enterState(state, MinoshroomAttackState.SWEEP_DASH, MINOSHROOM.sweepDashDurationTicks.get());
    }

    /**
     * There is no target check here: the dash continues along the locked direction even if the
     * target is lost.
     */
    private static void tickSweepDash(Minoshroom minoshroom, MinoshroomCombatState state) {
        var config = MINOSHROOM;
        double maximumDistance = config.sweepDashMaximumDistance.get();
        // Navigates toward the far end of the corridor. Example: origin (10, 64, 20), direction
        // (0.6, 0.8) and maximum distance 8 give the point (14.8, 64, 26.4).
        minoshroom.m_21573_().m_26519_(
                state.originX + state.directionX * maximumDistance,
                state.originY,
                state.originZ + state.directionZ * maximumDistance,
                navigationSpeed(config.sweepDashNavigationSpeed.get(), minoshroom));

        faceLockedDirection(minoshroom, state);
        setTelegraph(minoshroom, dashTelegraph(minoshroom, state, 1.0F));
        // Contact damage runs on every dash tick; dashHits limits each entity to one hit per dash.
        damageDashContacts(minoshroom, state);
        state.stateTicks++;
        // Distance is measured horizontally from the dash origin, so vertical movement does not
        // count toward the maximum.
        state.dashDistance = horizontalDistance(minoshroom.m_20185_(), minoshroom.m_20189_(), state.originX, state.originZ);
        // The dash ends when its duration elapses or the maximum distance is covered
        if (state.stateTicks < state.stateDuration && state.dashDistance < maximumDistance) {
            return;
        }

        // The stop position becomes the new origin, so the strike arc is centred where the dash
        // ended, not where it began.
        stopHorizontalMovement(minoshroom);
        state.originX = minoshroom.m_20185_();
        state.originY = minoshroom.m_20186_();
        state.originZ = minoshroom.m_20189_();
        enterState(state, MinoshroomAttackState.SWEEP_STRIKE_WINDUP,
                windupTicks(config.sweepStrikeWindupTicks.get(), minoshroom));
    }

    /**
     * The Minoshroom stays still and faces the locked dash direction while the arc telegraph
     * fills.
     */
    private static void tickSweepStrikeWindup(Minoshroom minoshroom, MinoshroomCombatState state) {
        stopHorizontalMovement(minoshroom);
        faceLockedDirection(minoshroom, state);
        setTelegraph(minoshroom, sweepTelegraph(state, AttackTelegraph.windupProgress(
                state.stateTicks,
                state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        // The strike lands when the windup ends; the rules then decide whether to chain another
        // round from the rounds done, the repeat cap, the phase, the second-phase minimum rounds
        // and a random draw.
        performSweepStrike(minoshroom, state);
        state.sweepRoundsCompleted++;
        boolean repeat = MinoshroomCombatRules.shouldRepeatSweep(
                state.sweepRoundsCompleted,
                MINOSHROOM.sweepMaximumRepeats.get(),
                isSecondPhase(minoshroom),
                MINOSHROOM.secondPhaseMinimumSweepRounds.get(),
                MINOSHROOM.sweepRepeatProbability.get(),
                minoshroom.m_217043_().m_188500_());
        if (repeat) {
            // A repeated round runs a fresh windup that re-locks direction toward the target from
            // the current position.
            beginSweepRound(minoshroom, state);
        } else {
            beginCruise(minoshroom);
        }
    }

    /**
     * The charge flag stays on for the whole windup, and the circle stays on the origin fixed by
     * beginStomp.
     */
    private static void tickStompWindup(Minoshroom minoshroom, MinoshroomCombatState state) {
        stopHorizontalMovement(minoshroom);
        minoshroom.setGroundAttackCharge(true);
        setTelegraph(minoshroom, circleTelegraph(
                state.originX,
                state.originY,
                state.originZ,
                AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        // Cleared before the impact, so the later intervals run without the charge flag.
        minoshroom.setGroundAttackCharge(false);
        performStomp(minoshroom, state);
        // Counted after performStomp, so continueOrFinishStomp compares completed impacts with the
        // allowed count.
        state.stompImpactsCompleted++;
        continueOrFinishStomp(minoshroom, state);
    }

    /**
     * Same as the windup apart from the charge flag; each interval ends in another impact at the
     * same origin.
     */
    private static void tickStompInterval(Minoshroom minoshroom, MinoshroomCombatState state) {
        stopHorizontalMovement(minoshroom);
        setTelegraph(minoshroom, circleTelegraph(
                state.originX,
                state.originY,
                state.originZ,
                AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        performStomp(minoshroom, state);
        state.stompImpactsCompleted++;
        continueOrFinishStomp(minoshroom, state);
    }

    /**
     * When the stun ends the boss returns to cruise if the target still qualifies, otherwise it
     * goes idle.
     */
    private static void tickStunned(Minoshroom minoshroom, MinoshroomCombatState state) {
        stopHorizontalMovement(minoshroom);
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        if (isRetainableTarget(minoshroom, minoshroom.m_5448_())) {
            beginCruise(minoshroom);
        } else {
            enterIdle(minoshroom);
        }
    }

    /**
     * Used at first engagement, after each finished attack chain and after a stun; it clears all
     * per-attack counters and visuals. The cruise length comes from the rules using the cruise
     * minimum, maximum and a random draw.
     */
    private static void beginCruise(Minoshroom minoshroom) {
        MinoshroomCombatState state = state(minoshroom);
        enterState(state, MinoshroomAttackState.CRUISE, MinoshroomCombatRules.cruiseTicks(
                MINOSHROOM.cruiseMinimumTicks.get(),
                MINOSHROOM.cruiseMaximumTicks.get(),
                minoshroom.m_217043_().m_188500_()));
        state.sweepRoundsCompleted = 0;
        state.stompImpactsCompleted = 0;
        state.dashHits.clear();
        minoshroom.setGroundAttackCharge(false);
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        closeParryWindow(minoshroom);
    }

    /**
     * The windup state is set before locking direction so stateTicks starts at zero. If the target
     * is no longer retainable, the previous direction and origin stay, and tickSweepWindup then
     * sends the boss idle on its first tick.
     */
    private static void beginSweepRound(Minoshroom minoshroom, MinoshroomCombatState state) {
        enterState(state, MinoshroomAttackState.SWEEP_WINDUP,
                windupTicks(MINOSHROOM.sweepInitialWindupTicks.get(), minoshroom));
        state.dashHits.clear();
        minoshroom.m_21573_().m_26573_();
        LivingEntity target = minoshroom.m_5448_();
        if (isRetainableTarget(minoshroom, target)) {
            lockDirectionToward(minoshroom, target, state);
        }
        setTelegraph(minoshroom, dashTelegraph(minoshroom, state, 0.0F));
    }

    /**
     * The stomp origin is fixed here and reused by every impact of this stomp, even if the
     * Minoshroom is moved. setMaxCharge gets the same phase-scaled duration as the state timer.
     */
    private static void beginStomp(Minoshroom minoshroom, MinoshroomCombatState state) {
        state.originX = minoshroom.m_20185_();
        state.originY = minoshroom.m_20186_();
        state.originZ = minoshroom.m_20189_();
        state.stompImpactsCompleted = 0;
        int duration = windupTicks(MINOSHROOM.stompWindupTicks.get(), minoshroom);
        enterState(state, MinoshroomAttackState.STOMP_WINDUP, duration);
        minoshroom.setMaxCharge(duration);
        minoshroom.setGroundAttackCharge(true);
        setTelegraph(minoshroom, circleTelegraph(state.originX, state.originY, state.originZ, 0.0F));
    }

    /**
     * Ends the stomp chain once completed impacts reach the count from the rules; otherwise waits
     * secondPhaseStompIntervalTicks, which is not phase-scaled here, before the next impact.
     */
    private static void continueOrFinishStomp(Minoshroom minoshroom, MinoshroomCombatState state) {
        int impacts = MinoshroomCombatRules.stompCount(
                isSecondPhase(minoshroom),
                MINOSHROOM.secondPhaseStompCount.get());
        if (state.stompImpactsCompleted >= impacts) {
            beginCruise(minoshroom);
            return;
        }
        enterState(state, MinoshroomAttackState.STOMP_INTERVAL,
                MINOSHROOM.secondPhaseStompIntervalTicks.get());
        setTelegraph(minoshroom, circleTelegraph(state.originX, state.originY, state.originZ, 0.0F));
    }

    /**
     * Damages each combat target in the inflated box around the Minoshroom; source and damage are
     * built once per tick.
     */
    private static void damageDashContacts(Minoshroom minoshroom, MinoshroomCombatState state) {
        double inflation = MINOSHROOM.sweepDashHitboxInflation.get();
        float damage = skillDamage(minoshroom, MINOSHROOM.sweepDashDamageMultiplier.get());
        DamageSource source = minoshroom.m_269291_().m_269333_(minoshroom);
        // Each entity is hit at most once per dash
        for (LivingEntity target : combatTargets(minoshroom, minoshroom.m_20191_().m_82400_(inflation))) {
            // add returns false for an id already in the set, which skips the hit.
            if (state.dashHits.add(target.m_20148_())) {
                target.m_6469_(source, damage);
            }
        }
    }

    /**
     * Gathers combat targets in a cube whose side is twice the radius around the strike origin,
     * then keeps those passing the rules' arc test for the locked direction and the half angle of
     * the configured arc. Sounds play once per strike whether or not anything is hit.
     */
    private static void performSweepStrike(Minoshroom minoshroom, MinoshroomCombatState state) {
        var config = MINOSHROOM;
        double radius = config.sweepStrikeRadius.get();
        double halfAngle = MinoshroomCombatRules.halfAngleDegrees(config.sweepStrikeArcDegrees.get());
        float damage = skillDamage(minoshroom, config.sweepStrikeDamageMultiplier.get());
        DamageSource source = minoshroom.m_269291_().m_269333_(minoshroom);
        for (LivingEntity target : combatTargets(minoshroom, new AABB(
                state.originX - radius, state.originY - radius, state.originZ - radius,
                state.originX + radius, state.originY + radius, state.originZ + radius))) {
            if (MinoshroomCombatRules.isInsideArc(
                    state.originX, state.originZ,
                    state.directionX, state.directionZ,
                    target.m_20185_(), target.m_20189_(),
                    radius, halfAngle)) {
                target.m_6469_(source, damage);
            }
        }
        minoshroom.m_6674_(minoshroom.m_7655_());
        minoshroom.m_216990_(SoundEvents.f_12317_);
    }

    /**
     * Uses the stomp damage source from MinoshroomDamageTypes; targets in the cube are filtered by
     * the rules from a value read off each target, its horizontal distance to the origin and the
     * radius.
     */
    private static void performStomp(Minoshroom minoshroom, MinoshroomCombatState state) {
        var config = MINOSHROOM;
        double radius = config.stompRadius.get();
        float damage = skillDamage(minoshroom, config.stompDamageMultiplier.get());
        DamageSource source = MinoshroomDamageTypes.stomp(minoshroom);
        for (LivingEntity target : combatTargets(minoshroom, new AABB(
                state.originX - radius, state.originY - radius, state.originZ - radius,
                state.originX + radius, state.originY + radius, state.originZ + radius))) {
            if (!MinoshroomCombatRules.shouldDamageWithStomp(
                    target.m_20096_(),
                    horizontalDistance(target.m_20185_(), target.m_20189_(), state.originX, state.originZ),
                    radius)) {
                continue;
            }
            // Knockback and lift only apply when the damage call returns true; the knockback
            // arguments are the origin minus the target position.
            if (target.m_6469_(source, damage)) {
                target.m_147240_(
                        config.stompHorizontalKnockback.get(),
                        state.originX - target.m_20185_(),
                        state.originZ - target.m_20189_());
                Vec3 movement = target.m_20184_();
                // Keeps horizontal motion and raises vertical motion to at least the configured
                // minimum, never lowering a larger upward speed. Example: a current y speed of 0.1
                // and a minimum of 0.4 give 0.4.
                target.m_20334_(
                        movement.f_82479_,
                        Math.max(movement.f_82480_, config.stompMinimumVerticalVelocity.get()),
                        movement.f_82481_);
            }
        }
        minoshroom.m_216990_(SoundEvents.f_11913_);
    }

    /**
     * Only runs when the game rule checked first holds. The scan covers the Minoshroom's box
     * expanded by the horizontal and vertical ranges, with the lower Y bound taken from the rules
     * instead of the box.
     */
    private static void destroyNearbyBlocks(Minoshroom minoshroom) {
        if (!minoshroom.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }
        var config = MINOSHROOM;
        AABB bounds = minoshroom.m_20191_().m_82377_(
                config.blockDestructionHorizontalRange.get(),
                config.blockDestructionVerticalRange.get(),
                config.blockDestructionHorizontalRange.get());
        int minimumBlockY = MinoshroomCombatRules.blockDestructionMinimumY(
                minoshroom.m_20191_().f_82289_);
        // Visits every position between the two corners, so cost grows with the cube of the
        // configured ranges.
        for (BlockPos position : BlockPos.m_121940_(
                BlockPos.m_274561_(bounds.f_82288_, minimumBlockY, bounds.f_82290_),
                BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_))) {
            BlockState blockState = minoshroom.m_9236_().m_8055_(position);
            // Skip air, block entities, unbreakable blocks and vetoed destruction
            if (blockState.m_60795_()
                    || minoshroom.m_9236_().m_7702_(position) != null
                    || blockState.m_60800_(minoshroom.m_9236_(), position) < 0.0F
                    || !blockState.canEntityDestroy(minoshroom.m_9236_(), position, minoshroom)
                    || !ForgeEventFactory.onEntityDestroyBlock(minoshroom, position, blockState)) {
                continue;
            }
            minoshroom.m_9236_().m_46953_(position, true, minoshroom);
        }
    }

    /**
     * The corridor starts at the locked origin, points along the locked direction, spans the full
     * dash length and has a half width that adds the same inflation damageDashContacts uses for
     * contact damage.
     */
    private static AttackTelegraph dashTelegraph(
            Minoshroom minoshroom,
            MinoshroomCombatState state,
            float progress) {
        return new AttackTelegraph(
                AttackTelegraphShape.CORRIDOR,
                (float) state.originX, (float) state.originY, (float) state.originZ,
                (float) state.directionX, (float) state.directionZ,
                MINOSHROOM.sweepDashMaximumDistance.get().floatValue(),
                minoshroom.m_20205_() * 0.5F + MINOSHROOM.sweepDashHitboxInflation.get().floatValue(),
                0.0F,
                progress);
    }

    /**
     * Uses the same radius and half angle as performSweepStrike, so the shape shown matches the
     * area tested for hits.
     */
    private static AttackTelegraph sweepTelegraph(MinoshroomCombatState state, float progress) {
        return new AttackTelegraph(
                AttackTelegraphShape.ARC,
                (float) state.originX, (float) state.originY, (float) state.originZ,
                (float) state.directionX, (float) state.directionZ,
                MINOSHROOM.sweepStrikeRadius.get().floatValue(),
                (float) MinoshroomCombatRules.halfAngleDegrees(
                        MINOSHROOM.sweepStrikeArcDegrees.get()),
                0.0F,
                progress);
    }

    /**
     * The direction is fixed at (0, 1) with zero length and width; the stomp radius goes in the
     * slot after those.
     */
    private static AttackTelegraph circleTelegraph(double x, double y, double z, float progress) {
        return new AttackTelegraph(
                AttackTelegraphShape.CIRCLE,
                (float) x, (float) y, (float) z,
                0.0F, 1.0F,
                0.0F, 0.0F,
                MINOSHROOM.stompRadius.get().floatValue(),
                progress);
    }

    /**
     * Stores a flattened unit direction from the Minoshroom to the target and resets the origin to
     * the current position. Example: a target offset of (3, 5, 4) flattens to (3, 0, 4) and
     * normalizes to (0.6, 0.8).
     */
    private static void lockDirectionToward(
            Minoshroom minoshroom,
            LivingEntity target,
            MinoshroomCombatState state) {
        Vec3 direction = target.m_20182_().m_82546_(minoshroom.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // Fall back to the look direction, then to +Z, when the target is directly above or below
        if (direction.m_82556_() == 0.0D) {
            direction = minoshroom.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        }
        if (direction.m_82556_() == 0.0D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        direction = direction.m_82541_();
        state.directionX = direction.f_82479_;
        state.directionZ = direction.f_82481_;
        state.originX = minoshroom.m_20185_();
        state.originY = minoshroom.m_20186_();
        state.originZ = minoshroom.m_20189_();
        minoshroom.m_21563_().m_148051_(target);
    }

    /**
     * Aims at a point one block along the locked direction, so the boss keeps facing the dash line
     * rather than the target.
     */
    private static void faceLockedDirection(Minoshroom minoshroom, MinoshroomCombatState state) {
        minoshroom.m_21563_().m_24946_(
                minoshroom.m_20185_() + state.directionX,
                minoshroom.m_20188_(),
                minoshroom.m_20189_() + state.directionZ);
    }

    /**
     * Every attack hit test goes through this list, so isCombatTarget alone decides who can be
     * damaged.
     */
    private static List<LivingEntity> combatTargets(Minoshroom minoshroom, AABB bounds) {
        return minoshroom.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> isCombatTarget(minoshroom, target));
    }

    /**
     * Excludes the Minoshroom itself, targets failing the first live check, allies by the
     * Minoshroom's own check, and players for whom either of the two checked player flags is true.
     */
    private static boolean isCombatTarget(Minoshroom minoshroom, LivingEntity target) {
        return target != minoshroom
                && target.m_6084_()
                && !minoshroom.m_7307_(target)
                && (!(target instanceof Player player) || (!player.m_7500_() && !player.m_5833_()));
    }

    /**
     * Adds a null check and one more condition on top of isCombatTarget; used to decide whether to
     * keep chasing or attacking.
     */
    private static boolean isRetainableTarget(Minoshroom minoshroom, LivingEntity target) {
        return target != null && isCombatTarget(minoshroom, target) && !target.m_213877_();
    }

    /**
     * Recomputed on every call from the two health values, so the phase can change between ticks
     * and even between stages of one attack.
     */
    private static boolean isSecondPhase(Minoshroom minoshroom) {
        return MinoshroomCombatRules.isSecondPhase(
                minoshroom.m_21223_(),
                minoshroom.m_21233_(),
                MINOSHROOM.secondPhaseHealthFraction.get());
    }

    /**
     * Windup lengths are fixed when a stage starts; a phase change mid-windup does not alter the
     * running duration.
     */
    private static int windupTicks(int configuredTicks, Minoshroom minoshroom) {
        return MinoshroomCombatRules.windupTicks(
                configuredTicks,
                isSecondPhase(minoshroom),
                MINOSHROOM.secondPhaseWindupMultiplier.get());
    }

    private static double navigationSpeed(double configuredSpeed, Minoshroom minoshroom) {
        return MinoshroomCombatRules.navigationSpeed(
                configuredSpeed,
                isSecondPhase(minoshroom),
                MINOSHROOM.secondPhaseSpeedMultiplier.get());
    }

    /**
     * Damage is the attack attribute value passed to the rules with the skill multiplier and the
     * second-phase multiplier, then narrowed to float.
     */
    private static float skillDamage(Minoshroom minoshroom, double skillMultiplier) {
        return (float) MinoshroomCombatRules.skillDamage(
                minoshroom.m_21133_(Attributes.f_22281_),
                skillMultiplier,
                isSecondPhase(minoshroom),
                MINOSHROOM.secondPhaseDamageMultiplier.get());
    }

    private static double horizontalDistance(LivingEntity first, LivingEntity second) {
        return horizontalDistance(first.m_20185_(), first.m_20189_(), second.m_20185_(), second.m_20189_());
    }

    /**
     * Example: points (3, 4) and (0, 0) give sqrt(9 + 16) = 5.
     */
    private static double horizontalDistance(double firstX, double firstZ, double secondX, double secondZ) {
        double deltaX = firstX - secondX;
        double deltaZ = firstZ - secondZ;
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * Stops navigation and zeroes X and Z velocity while keeping Y, so falling and vertical motion
     * still apply.
     */
    private static void stopHorizontalMovement(Minoshroom minoshroom) {
        minoshroom.m_21573_().m_26573_();
        Vec3 movement = minoshroom.m_20184_();
        minoshroom.m_20334_(0.0D, movement.f_82480_, 0.0D);
    }

    /**
     * Negative durations are clamped to zero; since handlers increment before comparing, a zero
     * duration still lasts one tick.
     */
    private static void enterState(MinoshroomCombatState state, MinoshroomAttackState attackState, int duration) {
        state.attackState = attackState;
        state.stateTicks = 0;
        state.stateDuration = Math.max(0, duration);
    }

    /**
     * Full reset including a movement stop, used when the target is lost or after a stun without a
     * target.
     */
    private static void enterIdle(Minoshroom minoshroom) {
        MinoshroomCombatState state = state(minoshroom);
        enterState(state, MinoshroomAttackState.IDLE, 0);
        state.sweepRoundsCompleted = 0;
        state.stompImpactsCompleted = 0;
        state.dashHits.clear();
        stopHorizontalMovement(minoshroom);
        minoshroom.setGroundAttackCharge(false);
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        closeParryWindow(minoshroom);
    }

    /**
     * Same reset as enterIdle except movement is left untouched; used when the feature is turned
     * off.
     */
    private static void resetCombat(Minoshroom minoshroom) {
        MinoshroomCombatState state = state(minoshroom);
        state.attackState = MinoshroomAttackState.IDLE;
        state.stateTicks = 0;
        state.stateDuration = 0;
        state.sweepRoundsCompleted = 0;
        state.stompImpactsCompleted = 0;
        state.dashHits.clear();
        minoshroom.setGroundAttackCharge(false);
        setTelegraph(minoshroom, AttackTelegraph.NONE);
        closeParryWindow(minoshroom);
    }

    /**
     * Does nothing without the access interface or when the bridge reports unavailable. For a
     * parryable stage it opens the window only when the bridge shows it neither open nor already
     * parried, warning if opening fails; otherwise it closes the window.
     */
    private static void synchronizeParryWindow(Minoshroom minoshroom) {
        if (!(minoshroom instanceof TwilightBossParryAccess parryAccess)) {
            return;
        }
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable()) {
            return;
        }
        if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
            closeParryWindow(minoshroom);
        } else if (!bridge.isParryable(minoshroom)
                && !bridge.isParried(minoshroom)
                && !bridge.openWindow(minoshroom)) {
            BossRefactorTwilightForest.LOGGER.warn(
                    "Unable to open the SenDimS parry window for Minoshroom {}",
                    minoshroom.m_20148_());
        }
    }

    /**
     * Asks the bridge to close only when it reports the window open, and logs a warning if closing
     * fails.
     */
    private static void closeParryWindow(Minoshroom minoshroom) {
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (bridge.isAvailable()
                && bridge.isParryable(minoshroom)
                && !bridge.closeWindow(minoshroom)) {
            BossRefactorTwilightForest.LOGGER.warn(
                    "Unable to close the SenDimS parry window for Minoshroom {}",
                    minoshroom.m_20148_());
        }
    }

    private static void setTelegraph(Minoshroom minoshroom, AttackTelegraph telegraph) {
        access(minoshroom).bossRefactorTF$setMinoshroomTelegraph(telegraph);
    }

    /**
     * Unchecked cast: any Minoshroom passed here must implement MinoshroomCombatAccess, or a
     * ClassCastException is thrown.
     */
    private static MinoshroomCombatAccess access(Minoshroom minoshroom) {
        return (MinoshroomCombatAccess) minoshroom;
    }

    /**
     * The state object is held by the entity, so all handlers mutate the same instance across
     * ticks.
     */
    private static MinoshroomCombatState state(Minoshroom minoshroom) {
        return access(minoshroom).bossRefactorTF$getMinoshroomCombatState();
    }
}
