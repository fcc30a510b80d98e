/*
 * Runs a server-side state machine for the Alpha Yeti fight. The state is a per-yeti
 * AlphaYetiCombatState, read through the AlphaYetiCombatAccess cast. tick dispatches on
 * attackState to a handler, which counts stateTicks against stateDuration and moves on through
 * enterState. Cruise chases and swings until its timer picks a skill: a rampage, a pursuit roar
 * and then pursuit, or a stomp windup and then falling-ice rings. finishSkill then adds fatigue
 * and picks rest or a new cruise. tickIndependentIce separately drains a queue of second-phase ice
 * strikes, and after each dispatch the parry window and client indicators are re-derived from the
 * state.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.projectile.FallingIce;
import twilightforest.entity.projectile.IceBomb;
import twilightforest.init.TFEntities;
import twilightforest.init.TFSounds;

public final class AlphaYetiCombat {
    public static final String VISUAL_ONLY_FALLING_ICE_TAG = "BossRefactorTFVisualOnly";

    /**
     * Only static members, so the private constructor keeps the class from being instantiated.
     */
    private AlphaYetiCombat() {
    }

    /**
     * Read from config on every call, so toggling it takes effect at the next check without a
     * restart.
     */
    public static boolean customCombatEnabled() {
        return BossRefactorTwilightForestConfig.ALPHA_YETI.enabled.get();
    }

    /**
     * Reports pending work when a state other than IDLE is running, when any ice strike is still
     * queued, or when m_5448_ still yields a retainable target.
     */
    public static boolean hasCombatWork(AlphaYeti yeti) {
        AlphaYetiCombatState state = state(yeti);
        return state.attackState != AlphaYetiAttackState.IDLE
                || !state.secondaryIce.isEmpty()
                || isRetainableTarget(yeti, yeti.m_5448_());
    }

    public static void startIfIdle(AlphaYeti yeti) {
        // Only leaves IDLE; calling beginCruise from another state would discard the running
        // skill's timers and origin.
        if (state(yeti).attackState == AlphaYetiAttackState.IDLE && isRetainableTarget(yeti, yeti.m_5448_())) {
            beginCruise(yeti);
        }
    }

    public static void stopWhenUnusable(AlphaYeti yeti) {
        // Disabling the config wipes everything through resetCombat, including fatigue and queued
        // ice.
        if (!customCombatEnabled()) {
            resetCombat(yeti);
            return;
        }
        AlphaYetiCombatState state = state(yeti);
        // While enabled, only a cruise that lost its target drops to idle; a running skill is left
        // to end through its own handler.
        if (state.attackState == AlphaYetiAttackState.CRUISE && !isRetainableTarget(yeti, yeti.m_5448_())) {
            enterIdle(yeti);
        }
    }

    public static void tick(AlphaYeti yeti) {
        // Does nothing when the level's m_5776_ is true or the custom combat config is off.
        if (yeti.m_9236_().m_5776_() || !customCombatEnabled()) {
            return;
        }
        AlphaYetiCombatState state = state(yeti);
        // A handler may change attackState during its own tick (a cruise can start a skill), and
        // the new state first runs on the next tick.
        switch (state.attackState) {
            case IDLE -> startIfIdle(yeti);
            case CRUISE -> tickCruise(yeti, state);
            case RAMPAGE -> tickRampage(yeti, state);
            case PURSUIT_ROAR -> tickPursuitRoar(yeti, state);
            case PURSUIT -> tickPursuit(yeti, state);
            case STOMP_WINDUP -> tickStompWindup(yeti, state);
            case STOMP_ICE -> tickStompIce(yeti, state);
            case REST -> tickRest(yeti, state);
        }
        // Both sync calls run after dispatch, so the parry window and indicators match the state
        // the handler left behind.
        synchronizeParryWindow(yeti);
        synchronizeIndicators(yeti);
    }

    public static void tickIndependentIce(AlphaYeti yeti) {
        if (yeti.m_9236_().m_5776_() || !customCombatEnabled()) {
            return;
        }
        AlphaYetiCombatState state = state(yeti);
        // Only the head of the queue is processed, so strikes resolve one after another. A strike
        // waiting behind another has no telegraph and does not count down until it reaches the
        // head.
        AlphaYetiCombatState.IceStrike strike = state.secondaryIce.peekFirst();
        // With an empty queue the secondary telegraph is cleared on every call.
        if (strike == null) {
            access(yeti).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
            return;
        }
        // The first tick at the head only spawns the visual ice and the telegraph, and skips the
        // decrement. remainingTicks is passed as the impact time used for the ice's launch
        // velocity.
        if (!strike.visualsSpawned) {
            spawnIceCluster(yeti, strike.x, strike.y, strike.z, strike.radius,
                    BossRefactorTwilightForestConfig.ALPHA_YETI.secondPhaseIceCount.get(), strike.remainingTicks);
            strike.visualsSpawned = true;
            access(yeti).bossRefactorTF$setSecondaryTelegraph(circleAt(strike.x, strike.y, strike.z, strike.radius,
                    AttackTelegraph.windupProgress(strike.totalTicks - strike.remainingTicks, strike.totalTicks)));
            return;
        }
        // Example: totalTicks 40 with remainingTicks 30 gives elapsed 10 for windupProgress.
        int elapsedTicks = strike.totalTicks - strike.remainingTicks;
        access(yeti).bossRefactorTF$setSecondaryTelegraph(circleAt(strike.x, strike.y, strike.z, strike.radius,
                AttackTelegraph.windupProgress(elapsedTicks, strike.totalTicks)));
        // The telegraph is drawn before the decrement. With totalTicks 40 the head takes 41 ticks:
        // one spawn tick, then elapsed values 0 through 39, with damage on the last. A strike that
        // starts at 0 or less resolves on its first countdown tick.
        strike.remainingTicks--;
        if (strike.remainingTicks > 0) {
            return;
        }
        // Damage reaches 4 blocks above and below the strike's stored ground y, within the
        // horizontal radius; only then is the strike removed.
        damageCircle(yeti, strike.x, strike.y, strike.z, strike.radius, (float) AlphaYetiCombatRules.fallingIceDamage(attackDamage(yeti)), 4.0);
        state.secondaryIce.removeFirst();
        access(yeti).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
    }

    public static boolean isPursuing(AlphaYeti yeti) {
        // True only in PURSUIT, not during the roar that precedes it.
        return customCombatEnabled() && state(yeti).attackState == AlphaYetiAttackState.PURSUIT;
    }

    public static boolean acceptParry(AlphaYeti yeti) {
        AlphaYetiCombatState state = state(yeti);
        long gameTime = yeti.m_9236_().m_46467_();
        // A repeat call with the same game time (m_46467_) returns true without adding imbalance
        // again, so one parry counts once per tick. This check runs before isPursuing, so it still
        // succeeds after the first call in that tick ended pursuit.
        if (state.lastParryGameTime == gameTime) {
            return true;
        }
        if (!isPursuing(yeti)) {
            return false;
        }
        // The timestamp is stored before addImbalance because that call may run finishSkill and
        // leave PURSUIT.
        state.lastParryGameTime = gameTime;
        addImbalance(yeti, state);
        return true;
    }

    /**
     * Re-derives the rampaging and tired flags from the stored state and clears both telegraphs.
     * The tick handlers and tickIndependentIce draw the telegraphs again on their next run.
     */
    public static void restoreVisualState(AlphaYeti yeti) {
        AlphaYetiCombatState state = state(yeti);
        yeti.setRampaging(state.attackState == AlphaYetiAttackState.RAMPAGE);
        yeti.setTired(state.attackState == AlphaYetiAttackState.REST);
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        access(yeti).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
        synchronizeIndicators(yeti);
    }

    private static void tickCruise(AlphaYeti yeti, AlphaYetiCombatState state) {
        LivingEntity target = yeti.m_5448_();
        // Losing the target mid-cruise returns to IDLE, which keeps fatigue and queued ice.
        if (!isRetainableTarget(yeti, target)) {
            enterIdle(yeti);
            return;
        }
        // stateTicks is counted before the comparison, so a duration of N starts the next skill on
        // the Nth tick, with no chase on that tick.
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration) {
            beginNextSkill(yeti, target, state);
            return;
        }
        yeti.m_21573_().m_5624_(target, 1.0D);
        yeti.m_21563_().m_24960_(target, 30.0F, yeti.m_8132_());
        // While the cooldown is positive the tick only decrements it and skips the reach check.
        // After a swing that gives 20 ticks with no melee attempt.
        if (state.meleeCooldown > 0) {
            state.meleeCooldown--;
            return;
        }
        // reach is twice the yeti's m_20205_, and the target's m_20205_ is added after squaring.
        // Example: 3.0 gives reach 6.0 and 36.0, plus 0.6 gives 36.6, compared with m_20280_.
        double reach = yeti.m_20205_() * 2.0F;
        double reachSquared = reach * reach + target.m_20205_();
        // Both the distance test and the m_148306_ check on m_21574_ must pass before the swing.
        if (yeti.m_20280_(target) <= reachSquared && yeti.m_21574_().m_148306_(target)) {
            yeti.m_6674_(InteractionHand.MAIN_HAND);
            yeti.m_7327_(target);
            state.meleeCooldown = 20;
            // In the second phase each landed swing also queues an ice strike at the target.
            queueSecondPhaseIce(yeti, target);
        }
    }

    private static void tickRampage(AlphaYeti yeti, AlphaYetiCombatState state) {
        LivingEntity target = yeti.m_5448_();
        if (isRetainableTarget(yeti, target)) {
            yeti.m_21563_().m_24960_(target, 10.0F, yeti.m_8132_());
        }
        // Each tick on which m_20096_ is true sets m_20334_ to (0, 0.4, 0), which gives the
        // rampage its repeated hops.
        if (yeti.m_20096_()) {
            yeti.m_20334_(0.0D, 0.4D, 0.0D);
            yeti.m_146850_(GameEvent.f_157770_);
        }
        yeti.destroyBlocksInAABB(blockDestructionBounds(yeti, 1.0D, 4.0D));
        // remainingTicks runs from stateDuration down to 1 while stateTicks rises from 0. With a
        // duration of 100 the first tick has 100 remaining, so both the 10-tick and the 20-tick
        // pulses fire at once.
        int remainingTicks = state.stateDuration - state.stateTicks;
        int markedRange = Mth.m_14107_(BossRefactorTwilightForestConfig.ALPHA_YETI.rampageRange.get());
        // Example: rampageRange 12 floors to 12, divided by sqrt 2 gives 8.48 and floors to 8; the
        // late falls use 4. A range of 1 gives 0.7, floored to 0, and is raised to the minimum of
        // 1.
        int randomBlockRange = Math.max(1, Mth.m_14107_(markedRange / Math.sqrt(2.0D)));
        if (remainingTicks % 10 == 0) {
            yeti.makeRandomBlockFall(randomBlockRange, 80);
        }
        if (remainingTicks % 20 == 0) {
            yeti.makeBlockAboveTargetFall();
            spawnRampageIceBomb(yeti);
        }
        // In the last 40 ticks the same 10-tick pulse adds a second, tighter fall call on top of
        // the one above.
        if (remainingTicks < 40 && remainingTicks % 10 == 0) {
            yeti.makeRandomBlockFall(Math.max(1, randomBlockRange / 2), 40);
        }
        // Rampage shows no primary telegraph, so it is cleared on every tick.
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration) {
            // Completion counts as not stopped by imbalance when fatigue is computed.
            finishSkill(yeti, false);
        }
    }

    private static void tickPursuitRoar(AlphaYeti yeti, AlphaYetiCombatState state) {
        // The yeti holds still during the roar, but it keeps turning toward a retainable target.
        stopHorizontalMovement(yeti);
        LivingEntity target = yeti.m_5448_();
        if (isRetainableTarget(yeti, target)) {
            yeti.m_21563_().m_24960_(target, 30.0F, yeti.m_8132_());
        }
        // The circle's progress follows the roar's windup, so it fills up just as the pursuit
        // begins.
        access(yeti).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(AttackTelegraphShape.CIRCLE, 0.0F, 1.0F, 0.0F,
                0.0F, pursuitRadius(yeti), AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }
        // Imbalance restarts at zero for the pursuit. setPursuing is raised at once, although the
        // end-of-tick sync would set it as well.
        enterState(state, AlphaYetiAttackState.PURSUIT, BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitDurationTicks.get());
        state.imbalance = 0;
        access(yeti).bossRefactorTF$setPursuing(true);
    }

    private static void tickPursuit(AlphaYeti yeti, AlphaYetiCombatState state) {
        LivingEntity target = yeti.m_5448_();
        // A lost target ends the pursuit like a normal finish, so fatigue still accrues.
        if (!isRetainableTarget(yeti, target)) {
            finishSkill(yeti, false);
            return;
        }
        yeti.m_21573_().m_5624_(target, BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitSpeedMultiplier.get());
        yeti.m_21563_().m_24960_(target, 30.0F, yeti.m_8132_());
        double inflation = BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitHitboxInflation.get();
        yeti.destroyBlocksInAABB(blockDestructionBounds(yeti, inflation, 1.0D));
        // Contacts are the bounding box (m_20191_) grown by the inflation horizontally and by 0.5
        // vertically, filtered by isCombatTarget.
        List<LivingEntity> contacts = combatTargets(yeti, yeti.m_20191_().m_82377_(inflation, 0.5D, inflation));
        int knockbackInterval = BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitKnockbackIntervalTicks.get();
        // Knockback fires when stateTicks is a multiple of the interval, including tick 0. It
        // passes the yeti's x and z minus the contact's to m_147240_.
        if (state.stateTicks % knockbackInterval == 0) {
            double strength = BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitKnockbackStrength.get();
            for (LivingEntity contact : contacts) {
                contact.m_147240_(strength, yeti.m_20185_() - contact.m_20185_(), yeti.m_20189_() - contact.m_20189_());
            }
        }
        int damageInterval = BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitDamageIntervalTicks.get();
        // When a shield block pushes imbalance over its threshold, finishSkill has already
        // replaced PURSUIT. The return then skips redrawing the telegraph and advancing stateTicks
        // on a state that no longer applies.
        if (AlphaYetiCombatRules.isIntervalPulse(state.stateTicks, damageInterval) && damagePursuitContacts(yeti, state, contacts)) {
            return;
        }
        access(yeti).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(AttackTelegraphShape.CIRCLE, 0.0F, 1.0F, 0.0F,
                0.0F, pursuitRadius(yeti), 1.0F));
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration) {
            finishSkill(yeti, false);
        }
    }

    private static void tickStompWindup(AlphaYeti yeti, AlphaYetiCombatState state) {
        stopHorizontalMovement(yeti);
        // The circle is centred on the origin captured in beginStompWindup, not on the yeti's
        // current position.
        access(yeti).bossRefactorTF$setPrimaryTelegraph(circleAt(state.originX, state.originY, state.originZ,
                BossRefactorTwilightForestConfig.ALPHA_YETI.stompRadius.get().floatValue(),
                AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }
        performStomp(yeti, state);
        // The rings start at index 1, matching the ring-count comparison in tickStompIce.
        state.ringIndex = 1;
        beginFallingIceRing(yeti, state);
    }

    private static void tickStompIce(AlphaYeti yeti, AlphaYetiCombatState state) {
        stopHorizontalMovement(yeti);
        setRingTelegraph(yeti, state);
        // Radius and half-width are read before the tick advances; they are the values used for
        // damage when the windup expires.
        double radius = currentRingRadius(state);
        double halfWidth = currentRingHalfWidth();
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }
        damageRing(yeti, state.originX, state.originY, state.originZ, radius, halfWidth,
                (float) AlphaYetiCombatRules.fallingIceDamage(attackDamage(yeti)));
        // Example: with a ring count of 3, rings 1, 2 and 3 each deal damage before the skill
        // finishes. A count below 1 still damages ring 1 once, because the test is >=.
        int ringCount = BossRefactorTwilightForestConfig.ALPHA_YETI.fallingIceRingCount.get();
        if (state.ringIndex >= ringCount) {
            finishSkill(yeti, false);
            return;
        }
        state.ringIndex++;
        beginFallingIceRing(yeti, state);
    }

    private static void tickRest(AlphaYeti yeti, AlphaYetiCombatState state) {
        stopHorizontalMovement(yeti);
        // The pant sound plays every 10 ticks, starting with tick 0.
        if (state.stateTicks % 10 == 0) {
            yeti.m_5496_(TFSounds.ALPHA_YETI_PANT.get(), 4.0F, 0.5F + yeti.m_217043_().m_188501_() * 0.5F);
        }
        // The required rest is recomputed every tick from config and current health. Crossing into
        // the second phase mid-rest therefore changes the length. The stateDuration set by
        // finishSkill is not consulted here.
        int restTicks = AlphaYetiCombatRules.restTicks(
                BossRefactorTwilightForestConfig.ALPHA_YETI.restDurationTicks.get(),
                AlphaYetiCombatRules.isSecondPhase(yeti.m_21223_(), yeti.m_21233_()));
        state.stateTicks++;
        if (state.stateTicks < restTicks) {
            return;
        }
        // Fatigue is cleared only here and in resetCombat.
        state.fatigue = 0;
        yeti.setTired(false);
        if (isRetainableTarget(yeti, yeti.m_5448_())) {
            beginCruise(yeti);
        } else {
            enterIdle(yeti);
        }
    }

    private static void beginCruise(AlphaYeti yeti) {
        AlphaYetiCombatState state = state(yeti);
        // The duration is drawn between the configured minimum and maximum from one random double
        // (m_188500_).
        int duration = AlphaYetiCombatRules.cruiseTicks(
                BossRefactorTwilightForestConfig.ALPHA_YETI.cruiseMinimumTicks.get(),
                BossRefactorTwilightForestConfig.ALPHA_YETI.cruiseMaximumTicks.get(),
                yeti.m_217043_().m_188500_());
        enterState(state, AlphaYetiAttackState.CRUISE, duration);
        // The melee cooldown restarts at zero, so the first swing of a cruise can land at once.
        state.meleeCooldown = 0;
        state.imbalance = 0;
        yeti.setRampaging(false);
        yeti.setTired(false);
        access(yeti).bossRefactorTF$setPursuing(false);
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
    }

    private static void beginNextSkill(AlphaYeti yeti, LivingEntity target, AlphaYetiCombatState state) {
        // The pick depends on lastSkill and a random int. NONE is stored as lastSkill too and
        // simply begins a fresh cruise.
        AlphaYetiSkill nextSkill = AlphaYetiCombatRules.nextSkill(state.lastSkill, yeti.m_217043_().m_188502_());
        state.lastSkill = nextSkill;
        yeti.m_21573_().m_26573_();
        switch (nextSkill) {
            case RAMPAGE -> beginRampage(yeti, state);
            case PURSUIT -> beginPursuitRoar(yeti, state);
            case STOMP -> beginStompWindup(yeti, state);
            case NONE -> beginCruise(yeti);
        }
        // Runs after the new state is entered; it adds a strike only in the second phase with a
        // retainable target.
        queueSecondPhaseIce(yeti, target);
    }

    private static void beginRampage(AlphaYeti yeti, AlphaYetiCombatState state) {
        enterState(state, AlphaYetiAttackState.RAMPAGE, BossRefactorTwilightForestConfig.ALPHA_YETI.rampageDurationTicks.get());
        yeti.setRampaging(true);
        yeti.setTired(false);
        playRoar(yeti);
    }

    private static void beginPursuitRoar(AlphaYeti yeti, AlphaYetiCombatState state) {
        enterState(state, AlphaYetiAttackState.PURSUIT_ROAR, BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitRoarTicks.get());
        state.imbalance = 0;
        yeti.setRampaging(false);
        yeti.setTired(false);
        playRoar(yeti);
    }

    private static void beginStompWindup(AlphaYeti yeti, AlphaYetiCombatState state) {
        enterState(state, AlphaYetiAttackState.STOMP_WINDUP, BossRefactorTwilightForestConfig.ALPHA_YETI.stompWindupTicks.get());
        // The yeti's position is frozen as the origin for the windup telegraph, the stomp and
        // every later ring.
        state.originX = yeti.m_20185_();
        state.originY = yeti.m_20186_();
        state.originZ = yeti.m_20189_();
        yeti.setRampaging(false);
        yeti.setTired(false);
        playRoar(yeti);
    }

    private static void beginFallingIceRing(AlphaYeti yeti, AlphaYetiCombatState state) {
        // The ice is spawned once, when the ring starts, with the windup length as its impact
        // time, so its fall is timed to the damageRing call in tickStompIce.
        enterState(state, AlphaYetiAttackState.STOMP_ICE,
                BossRefactorTwilightForestConfig.ALPHA_YETI.fallingIceRingWindupTicks.get());
        double radius = currentRingRadius(state);
        int count = BossRefactorTwilightForestConfig.ALPHA_YETI.fallingIcePerRing.get();
        spawnIceRing(yeti, state.originX, state.originY, state.originZ, radius, count, state.stateDuration);
        setRingTelegraph(yeti, state);
    }

    private static void finishSkill(AlphaYeti yeti, boolean stoppedByImbalance) {
        AlphaYetiCombatState state = state(yeti);
        // A pursuit adds fatigue through fatigueAfterPursuit, which is told whether imbalance
        // stopped it. Every other skill uses fatigueAfterSkill, and the result is capped at
        // FATIGUE_THRESHOLD.
        state.fatigue = state.lastSkill == AlphaYetiSkill.PURSUIT
                ? AlphaYetiCombatRules.fatigueAfterPursuit(state.fatigue, stoppedByImbalance)
                : AlphaYetiCombatRules.fatigueAfterSkill(state.fatigue);
        state.fatigue = Math.min(AlphaYetiCombatRules.FATIGUE_THRESHOLD, state.fatigue);
        state.imbalance = 0;
        yeti.setRampaging(false);
        yeti.setTired(false);
        yeti.m_21573_().m_26573_();
        access(yeti).bossRefactorTF$setPursuing(false);
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        // The parry window is closed on every finish, so a window opened for the ended attack does
        // not linger.
        closeParryWindow(yeti);
        if (AlphaYetiCombatRules.shouldRest(state.fatigue)) {
            // REST gets restDurationTicks as stateDuration, but tickRest ends it by its own
            // restTicks calculation.
            enterState(state, AlphaYetiAttackState.REST, BossRefactorTwilightForestConfig.ALPHA_YETI.restDurationTicks.get());
            yeti.setTired(true);
        } else {
            beginCruise(yeti);
        }
    }

    private static boolean damagePursuitContacts(AlphaYeti yeti, AlphaYetiCombatState state, List<LivingEntity> contacts) {
        // One damage source and one damage value serve every contact in this pulse.
        DamageSource source = yeti.m_269291_().m_269333_(yeti);
        float damage = (float) AlphaYetiCombatRules.pursuitDamage(attackDamage(yeti));
        for (LivingEntity contact : contacts) {
            // The block is judged before m_6469_ applies the damage: only a ServerPlayer passing
            // m_21275_ for this source with a ShieldItem in m_21211_ counts.
            boolean shieldBlocked = contact instanceof ServerPlayer player
                    && player.m_21275_(source)
                    && player.m_21211_().m_41720_() instanceof ShieldItem;
            contact.m_6469_(source, damage);
            if (shieldBlocked) {
                addImbalance(yeti, state);
                // Returns true once a block ended PURSUIT, which leaves the remaining contacts
                // unhit for this pulse.
                if (state.attackState != AlphaYetiAttackState.PURSUIT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushes the new count to the indicators at once, because acceptParry can call this outside
     * tick. Reaching the threshold ends the skill as stopped by imbalance.
     */
    private static void addImbalance(AlphaYeti yeti, AlphaYetiCombatState state) {
        state.imbalance++;
        synchronizeIndicators(yeti);
        if (AlphaYetiCombatRules.reachesImbalanceThreshold(state.imbalance)) {
            finishSkill(yeti, true);
        }
    }

    private static void performStomp(AlphaYeti yeti, AlphaYetiCombatState state) {
        double radius = BossRefactorTwilightForestConfig.ALPHA_YETI.stompRadius.get();
        float damage = (float) AlphaYetiCombatRules.stompDamage(attackDamage(yeti));
        double horizontal = BossRefactorTwilightForestConfig.ALPHA_YETI.stompHorizontalKnockback.get();
        double vertical = BossRefactorTwilightForestConfig.ALPHA_YETI.stompVerticalVelocity.get();
        DamageSource source = yeti.m_269291_().m_269333_(yeti);
        // The box only narrows the search, and the distance test below makes the area a cylinder
        // of the stomp radius, 4 blocks tall each way.
        for (LivingEntity target : combatTargets(yeti, new AABB(
                state.originX - radius, state.originY - 4.0D, state.originZ - radius,
                state.originX + radius, state.originY + 4.0D, state.originZ + radius))) {
            if (horizontalDistance(target, state.originX, state.originZ) > radius) {
                continue;
            }
            // Knockback and lift are applied only when m_6469_ returns true.
            if (target.m_6469_(source, damage)) {
                target.m_147240_(horizontal, state.originX - target.m_20185_(), state.originZ - target.m_20189_());
                Vec3 movement = target.m_20184_();
                // Vertical velocity is raised to at least the configured value and never lowered.
                // With a config of 0.6, an existing 0.8 is kept while 0.1 becomes 0.6.
                target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, vertical), movement.f_82481_);
            }
        }
        playIceImpact(yeti);
    }

    private static void damageRing(AlphaYeti yeti, double x, double y, double z, double radius, double halfWidth, float damage) {
        double outerRadius = radius + halfWidth;
        DamageSource source = yeti.m_269291_().m_269333_(yeti);
        // The search box reaches the outer edge (radius plus half-width) and 6 blocks up and down.
        // isInsideRing then keeps only entities in the band.
        for (LivingEntity target : combatTargets(yeti, new AABB(
                x - outerRadius, y - 6.0D, z - outerRadius, x + outerRadius, y + 6.0D, z + outerRadius))) {
            if (AlphaYetiCombatRules.isInsideRing(horizontalDistance(target, x, z), radius, halfWidth)) {
                target.m_6469_(source, damage);
            }
        }
    }

    private static void damageCircle(AlphaYeti yeti, double x, double y, double z, double radius, float damage, double verticalRange) {
        DamageSource source = yeti.m_269291_().m_269333_(yeti);
        for (LivingEntity target : combatTargets(yeti, new AABB(
                x - radius, y - verticalRange, z - radius, x + radius, y + verticalRange, z + radius))) {
            // A horizontal distance equal to the radius still counts as a hit.
            if (horizontalDistance(target, x, z) <= radius) {
                target.m_6469_(source, damage);
            }
        }
    }

    private static void queueSecondPhaseIce(AlphaYeti yeti, LivingEntity target) {
        // Strikes are queued only in the second phase and only against a retainable target.
        if (!AlphaYetiCombatRules.isSecondPhase(yeti.m_21223_(), yeti.m_21233_()) || !isRetainableTarget(yeti, target)) {
            return;
        }
        int windupTicks = BossRefactorTwilightForestConfig.ALPHA_YETI.secondPhaseIceWindupTicks.get();
        float radius = BossRefactorTwilightForestConfig.ALPHA_YETI.secondPhaseIceRadius.get().floatValue();
        // The strike is fixed at the target's x and z at queue time, on the ground found there, so
        // moving off the spot during the windup avoids it.
        double y = findGroundY(yeti, target.m_20185_(), target.m_20186_(), target.m_20189_());
        state(yeti).secondaryIce.addLast(new AlphaYetiCombatState.IceStrike(
                target.m_20185_(), y, target.m_20189_(), radius, windupTicks));
    }

    private static void spawnIceRing(AlphaYeti yeti, double x, double y, double z, double radius, int count, int impactTicks) {
        for (int index = 0; index < count; index++) {
            // The angles are evenly spaced: a count of 8 places ice every 45 degrees, and a count
            // of 0 spawns nothing.
            double angle = Math.PI * 2.0D * index / count;
            spawnVisualFallingIce(yeti, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius, impactTicks);
        }
    }

    private static void spawnIceCluster(AlphaYeti yeti, double x, double y, double z, double radius, int count, int impactTicks) {
        for (int index = 0; index < count; index++) {
            // Each angle gets up to 0.35 radians of random jitter.
            double angle = Math.PI * 2.0D * index / count + yeti.m_217043_().m_188500_() * 0.35D;
            // Scaling by the square root of a uniform value spreads the ice evenly over the disc's
            // area instead of bunching it at the centre.
            double distance = radius * Math.sqrt(yeti.m_217043_().m_188500_());
            spawnVisualFallingIce(yeti, x + Math.cos(angle) * distance, y, z + Math.sin(angle) * distance, impactTicks);
        }
    }

    private static void spawnVisualFallingIce(AlphaYeti yeti, double x, double referenceY, double z, int impactTicks) {
        double groundY = findGroundY(yeti, x, referenceY, z);
        double spawnY = findIceSpawnY(yeti, x, groundY, z);
        FallingIce fallingIce = new FallingIce(yeti.m_9236_(), x, spawnY, z, Blocks.f_50354_.m_49966_(), 0);
        ((AlphaYetiFallingIceAccess) fallingIce).bossRefactorTF$markVisualOnly();
        // The initial vertical velocity comes from the drop height and the impact tick count, so
        // the ice reaches the ground at the time given.
        fallingIce.m_20334_(0.0D, AlphaYetiCombatRules.fallingIceInitialVelocity(spawnY - groundY, impactTicks), 0.0D);
        yeti.m_9236_().m_7967_(fallingIce);
    }

    private static double findGroundY(AlphaYeti yeti, double x, double referenceY, double z) {
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        // The scan starts 3 blocks above the reference and goes no lower than 16 below it or
        // m_141937_.
        int minimumY = Math.max(yeti.m_9236_().m_141937_(), Mth.m_14107_(referenceY) - 16);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(blockX, Mth.m_14107_(referenceY) + 3, blockZ);
        // The cursor moves down while m_83281_ holds for the block's m_60812_ shape. Example: a
        // reference of 64.3 starts at 67; if the block at 63 is the first to fail the test, the
        // result is 64.0. If nothing fails before the limit, the result is that limit plus 1.
        while (cursor.m_123342_() > minimumY && yeti.m_9236_().m_8055_(cursor).m_60812_(yeti.m_9236_(), cursor).m_83281_()) {
            cursor.m_122184_(0, -1, 0);
        }
        return cursor.m_123342_() + 1.0D;
    }

    private static double findIceSpawnY(AlphaYeti yeti, double x, double groundY, double z) {
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        double preferredHeight = BossRefactorTwilightForestConfig.ALPHA_YETI.fallingIceSpawnHeight.get();
        // The cap is the preferred height above the ground, kept below m_151558_.
        int maximumY = Math.min(yeti.m_9236_().m_151558_() - 1, Mth.m_14107_(groundY + preferredHeight));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(blockX, Mth.m_14107_(groundY) + 1, blockZ);
        while (cursor.m_123342_() < maximumY) {
            if (!yeti.m_9236_().m_8055_(cursor).m_60812_(yeti.m_9236_(), cursor).m_83281_()) {
                // The first block that fails the shape test acts as a ceiling, and the ice spawns
                // half a block below it but at least 1.5 above the ground. Example: ground 64 with
                // a ceiling at 70 gives 69.5; a ceiling at 65 gives 65.5.
                return Math.max(groundY + 1.5D, cursor.m_123342_() - 0.5D);
            }
            cursor.m_122184_(0, 1, 0);
        }
        // With no ceiling found, the ice spawns at the cap itself, for example 74 for ground 64
        // and height 10.
        return maximumY;
    }

    private static void spawnRampageIceBomb(AlphaYeti yeti) {
        IceBomb iceBomb = new IceBomb(TFEntities.THROWN_ICE.get(), yeti.m_9236_(), yeti);
        // The direction has a random forward and upward part and is turned by m_82524_ with a
        // random 0 to 360 value; the speed is 0.4 to 0.7.
        Vec3 direction = new Vec3(0.5F + yeti.m_217043_().m_188501_() * 0.5F, 0.5F + yeti.m_217043_().m_188501_() * 0.3F, 0.0F)
                .m_82524_(yeti.m_217043_().m_188501_() * 360.0F);
        iceBomb.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.4F + yeti.m_217043_().m_188501_() * 0.3F, 0.0F);
        yeti.m_5496_(TFSounds.ALPHA_YETI_ICE.get(), 1.0F, 1.0F / (yeti.m_217043_().m_188501_() * 0.4F + 0.8F));
        yeti.m_146850_(GameEvent.f_157778_);
        yeti.m_9236_().m_7967_(iceBomb);
    }

    private static List<LivingEntity> combatTargets(AlphaYeti yeti, AABB bounds) {
        return yeti.m_9236_().m_6443_(LivingEntity.class, bounds, target -> isCombatTarget(yeti, target));
    }

    private static boolean isCombatTarget(AlphaYeti yeti, LivingEntity target) {
        // Excludes the yeti itself, entities for which m_6084_ is false or m_7307_ is true, and
        // players for which m_7500_ or m_5833_ is true.
        return target != yeti && target.m_6084_() && !yeti.m_7307_(target)
                && (!(target instanceof Player player && (player.m_7500_() || player.m_5833_())));
    }

    private static boolean isRetainableTarget(AlphaYeti yeti, LivingEntity target) {
        // Adds a null check and the m_213877_ check on top of isCombatTarget.
        return target != null && isCombatTarget(yeti, target) && !target.m_213877_();
    }

    private static float attackDamage(AlphaYeti yeti) {
        // The attribute value is the base that AlphaYetiCombatRules scales into each attack's
        // damage.
        return (float) yeti.m_21133_(Attributes.f_22281_);
    }

    private static float pursuitRadius(AlphaYeti yeti) {
        // Example: m_20205_ of 3.0 with an inflation of 1.5 gives a telegraph radius of 3.0.
        return yeti.m_20205_() * 0.5F
                + BossRefactorTwilightForestConfig.ALPHA_YETI.pursuitHitboxInflation.get().floatValue();
    }

    private static double currentRingRadius(AlphaYetiCombatState state) {
        BossRefactorTwilightForestConfig.AlphaYetiConfig config = BossRefactorTwilightForestConfig.ALPHA_YETI;
        return AlphaYetiCombatRules.fallingIceRingRadius(
                state.ringIndex,
                config.fallingIceRingCount.get(),
                config.fallingIceMaximumRadius.get());
    }

    private static double currentRingHalfWidth() {
        BossRefactorTwilightForestConfig.AlphaYetiConfig config = BossRefactorTwilightForestConfig.ALPHA_YETI;
        return AlphaYetiCombatRules.fallingIceRingHalfWidth(
                config.fallingIceRingCount.get(),
                config.fallingIceMaximumRadius.get());
    }

    private static void setRingTelegraph(AlphaYeti yeti, AlphaYetiCombatState state) {
        access(yeti).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(AttackTelegraphShape.RING,
                (float) state.originX, (float) state.originY, (float) state.originZ, 0.0F, 1.0F, 0.0F,
                (float) currentRingHalfWidth(), (float) currentRingRadius(state),
                AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
    }

    private static double horizontalDistance(LivingEntity entity, double x, double z) {
        double deltaX = entity.m_20185_() - x;
        double deltaZ = entity.m_20189_() - z;
        return Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    /**
     * Grows the box horizontally and upward by the given amounts, while the floor comes from
     * blockDestructionMinimumY applied to the box's bottom.
     */
    private static AABB blockDestructionBounds(AlphaYeti yeti, double horizontalInflation, double upwardInflation) {
        AABB bounds = yeti.m_20191_();
        return new AABB(
                bounds.f_82288_ - horizontalInflation,
                AlphaYetiCombatRules.blockDestructionMinimumY(bounds.f_82289_),
                bounds.f_82290_ - horizontalInflation,
                bounds.f_82291_ + horizontalInflation,
                bounds.f_82292_ + upwardInflation,
                bounds.f_82293_ + horizontalInflation);
    }

    private static AttackTelegraph circleAt(double x, double y, double z, float radius, float progress) {
        return new AttackTelegraph(AttackTelegraphShape.CIRCLE, (float) x, (float) y, (float) z, 0.0F, 1.0F, 0.0F,
                0.0F, radius, progress);
    }

    private static void playRoar(AlphaYeti yeti) {
        yeti.m_5496_(TFSounds.ALPHA_YETI_ROAR.get(), 4.0F, 0.5F + yeti.m_217043_().m_188501_() * 0.5F);
        yeti.m_146850_(GameEvent.f_223709_);
    }

    private static void playIceImpact(AlphaYeti yeti) {
        yeti.m_5496_(TFSounds.ALPHA_YETI_ICE.get(), 1.0F, 1.0F / (yeti.m_217043_().m_188501_() * 0.4F + 0.8F));
        yeti.m_146850_(GameEvent.f_157770_);
    }

    private static void stopHorizontalMovement(AlphaYeti yeti) {
        yeti.m_21573_().m_26573_();
        Vec3 movement = yeti.m_20184_();
        yeti.m_20334_(0.0D, movement.f_82480_, 0.0D);
    }

    private static void enterState(AlphaYetiCombatState state, AlphaYetiAttackState attackState, int duration) {
        state.attackState = attackState;
        state.stateTicks = 0;
        // Negative durations become 0; a handler that increments and then compares will then
        // finish on its first tick. ringIndex, imbalance and fatigue are left unchanged.
        state.stateDuration = Math.max(0, duration);
    }

    private static void enterIdle(AlphaYeti yeti) {
        // Unlike resetCombat, idling keeps fatigue and the queued ice strikes.
        AlphaYetiCombatState state = state(yeti);
        enterState(state, AlphaYetiAttackState.IDLE, 0);
        state.imbalance = 0;
        yeti.m_21573_().m_26573_();
        yeti.setRampaging(false);
        yeti.setTired(false);
        access(yeti).bossRefactorTF$setPursuing(false);
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        closeParryWindow(yeti);
    }

    private static void resetCombat(AlphaYeti yeti) {
        // Returns every combat field and visual to neutral and clears the ice queue, so nothing
        // carries over when the custom combat is turned back on.
        AlphaYetiCombatState state = state(yeti);
        state.attackState = AlphaYetiAttackState.IDLE;
        state.stateTicks = 0;
        state.stateDuration = 0;
        state.fatigue = 0;
        state.imbalance = 0;
        state.secondaryIce.clear();
        yeti.setRampaging(false);
        yeti.setTired(false);
        access(yeti).bossRefactorTF$setPursuing(false);
        access(yeti).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        access(yeti).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
        closeParryWindow(yeti);
        synchronizeIndicators(yeti);
    }

    private static void synchronizeIndicators(AlphaYeti yeti) {
        AlphaYetiCombatState state = state(yeti);
        AlphaYetiCombatAccess access = access(yeti);
        // Imbalance is shown only during PURSUIT and capped at its threshold; fatigue is shown at
        // any time and capped too.
        access.bossRefactorTF$setVisibleFatigue(Math.min(AlphaYetiCombatRules.FATIGUE_THRESHOLD, state.fatigue));
        access.bossRefactorTF$setVisibleImbalance(state.attackState == AlphaYetiAttackState.PURSUIT
                ? Math.min(AlphaYetiCombatRules.IMBALANCE_THRESHOLD, state.imbalance)
                : 0);
        access.bossRefactorTF$setPursuing(state.attackState == AlphaYetiAttackState.PURSUIT);
    }

    /**
     * Keeps the optional SenDimS parry window aligned with whether the current
     * attack is parryable.
     */
    private static void synchronizeParryWindow(AlphaYeti yeti) {
        if (!(yeti instanceof TwilightBossParryAccess parryAccess)) {
            return;
        }

        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable()) {
            return;
        }

        // A window is opened only when none is parryable or parried yet. A failed open is logged
        // and tried again on the next tick, since this runs on every tick.
        if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
            closeParryWindow(yeti);
        } else if (!bridge.isParryable(yeti) && !bridge.isParried(yeti)
                && !bridge.openWindow(yeti)) {
            BossRefactorTwilightForest.LOGGER.warn("Unable to open the SenDimS parry window for Alpha Yeti {}",
                    yeti.m_20148_());
        }
    }

    private static void closeParryWindow(AlphaYeti yeti) {
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        // Closes only when the bridge is available and the window is still parryable; a failed
        // close is logged.
        if (bridge.isAvailable() && bridge.isParryable(yeti)
                && !bridge.closeWindow(yeti)) {
            BossRefactorTwilightForest.LOGGER.warn("Unable to close the SenDimS parry window for Alpha Yeti {}",
                    yeti.m_20148_());
        }
    }

    private static AlphaYetiCombatAccess access(AlphaYeti yeti) {
        // The cast assumes the yeti implements AlphaYetiCombatAccess and throws ClassCastException
        // otherwise; every state read passes through here.
        return (AlphaYetiCombatAccess) yeti;
    }

    private static AlphaYetiCombatState state(AlphaYeti yeti) {
        return access(yeti).bossRefactorTF$getAlphaYetiCombatState();
    }
}
