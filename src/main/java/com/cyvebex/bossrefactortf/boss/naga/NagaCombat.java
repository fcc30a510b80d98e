/*
 * Runs the Naga boss's custom fight as a state machine that tick advances once per call. Each tick
 * first latches the second phase, counts cooldowns and stun immunity down and runs the Fire Snake
 * trail. It then dispatches on the stored action state and finally re-syncs the parry window,
 * immunity indicator, Fire Snake visual and body pose. All mutable data lives in a NagaCombatState
 * reached by casting the Naga to NagaCombatAccess, so every entry point assumes the entity carries
 * that interface. Cruising picks the next skill through NagaCombatRules once its random duration
 * runs out, and each skill runs a windup and an active state before returning to cruise, or to a
 * stun when parried or shield-blocked. Venom projectiles and fire points are handed to the
 * level-wide NagaAreaEffectData, and parry windows go through TwilightBossParryIntegration's
 * bridge.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.boss.Naga;

/**
 * Drives Naga combat.
 */
public final class NagaCombat {
    /**
     * Fixed ids let synchronizeModifier find, replace or remove exactly its own modifiers on an
     * attribute instance, leaving any other modifiers on that attribute alone.
     */
    private static final UUID PHASE_ATTACK_MODIFIER_ID = UUID.fromString("60f46585-4e47-4d0b-9bea-e520a9c4fe15");
    private static final UUID PHASE_SPEED_MODIFIER_ID = UUID.fromString("8cf21532-23e2-43ec-b89b-bf74564f8ca0");
    private static final UUID FIRE_SNAKE_SPEED_MODIFIER_ID = UUID.fromString("12331942-fbb7-43f4-b818-c30159062e46");
    private static final String PHASE_ATTACK_MODIFIER_NAME = "bossrefactortf.naga_phase_attack";
    private static final String PHASE_SPEED_MODIFIER_NAME = "bossrefactortf.naga_phase_speed";
    private static final String FIRE_SNAKE_SPEED_MODIFIER_NAME = "bossrefactortf.naga_fire_snake_speed";

    /**
     * Holds only static entry points and is never instantiated.
     */
    private NagaCombat() {
    }

    public static boolean customCombatEnabled() {
        return BossRefactorTwilightForestConfig.NAGA.enabled.get();
    }

    /**
     * Reports false whenever custom combat is disabled, whatever action state is stored.
     */
    public static boolean isStunned(Naga naga) {
        return customCombatEnabled() && NagaCombatRules.isStunned(state(naga).actionState);
    }

    /**
     * Unlike isStunned this ignores the config switch. It is true while anything is pending: a
     * non-idle state, an active Fire Snake, a latched second phase, a usable target, or health
     * already past the second-phase threshold but not yet latched, so the next tick can latch it.
     */
    public static boolean hasCombatWork(Naga naga) {
        NagaCombatState state = state(naga);
        return state.actionState != NagaActionState.IDLE
                || state.fireSnakeTicks > 0
                || state.secondPhase
                || isRetainableTarget(naga, naga.m_5448_())
                || (!state.secondPhase && NagaCombatRules.isSecondPhase(naga.m_21223_(), naga.m_21233_(), BossRefactorTwilightForestConfig.NAGA.secondPhaseHealthFraction.get()));
    }

    /**
     * A Naga leaves IDLE only while it has a usable target, and it always enters CRUISING first
     * with a random duration.
     */
    public static void startIfIdle(Naga naga) {
        if (state(naga).actionState == NagaActionState.IDLE && isRetainableTarget(naga, naga.m_5448_())) {
            beginCruise(naga);
        }
    }

    /**
     * A disabled config forces idle from any state, which also removes a live venom projectile.
     * Otherwise only a cruising Naga without a usable target is dropped, and skill states are left
     * to their own handlers.
     */
    public static void stopWhenUnusable(Naga naga) {
        if (!customCombatEnabled()) {
            enterIdle(naga);
            return;
        }
        if (state(naga).actionState == NagaActionState.CRUISING && !isRetainableTarget(naga, naga.m_5448_())) {
            enterIdle(naga);
        }
    }

    public static void tick(Naga naga) {
        // Does nothing unless the level check passes and custom combat is on; the handlers below
        // cast the level to ServerLevel.
        if (naga.m_9236_().m_5776_() || !customCombatEnabled()) {
            return;
        }

        NagaCombatState state = state(naga);
        // The phase is latched before the Fire Snake step, so the tick that crosses the health
        // threshold already starts Fire Snake and applies the phase modifiers.
        updateSecondPhase(naga, state);
        decrementCooldowns(state);
        tickStunImmunity(naga, state);
        tickFireSnake(naga, state);
        // Visual and body state are synced both before and after the switch, so the entity flags
        // match the state while a handler runs and again after it changes state.
        synchronizeFireSnakeVisualState(naga, state);
        synchronizeBodyState(naga, state);

        // Each handler advances stateTicks against stateDuration and moves on through enterState
        // or beginCruise; IDLE reuses startIfIdle.
        switch (state.actionState) {
            case IDLE -> startIfIdle(naga);
            case CRUISING -> tickCruise(naga, state);
            case CHARGE_WINDUP -> tickChargeWindup(naga, state);
            case CHARGE -> tickCharge(naga, state);
            case POUNCE_WINDUP -> tickPounceWindup(naga, state);
            case POUNCE_FLIGHT -> tickPounceFlight(naga, state);
            case POUNCE_IMPACT -> performPounceImpact(naga, state);
            case VENOM_WINDUP -> tickVenomWindup(naga, state);
            case VENOM_PROJECTILE -> tickVenomProjectile(naga, state);
            case STUNNED -> tickStunned(naga, state);
        }

        // Synced after dispatch so the parry window reflects any state change made this tick.
        synchronizeParryWindow(naga);
        synchronizeIndicator(naga);
        synchronizeFireSnakeVisualState(naga, state);
        synchronizeBodyState(naga, state);
    }

    /**
     * Every windup and active attack state is parryable; IDLE, CRUISING and STUNNED are not.
     */
    public static boolean isCurrentAttackParryable(Naga naga) {
        return switch (state(naga).actionState) {
            case CHARGE_WINDUP, CHARGE, POUNCE_WINDUP, POUNCE_FLIGHT, POUNCE_IMPACT, VENOM_WINDUP, VENOM_PROJECTILE -> true;
            default -> false;
        };
    }

    public static boolean suppressesExternalParryStun(Naga naga) {
        NagaCombatState state = state(naga);
        return NagaCombatRules.suppressesExternalParryStun(state.actionState, state.secondPhase, state.stunImmunityAvailable);
    }

    /**
     * A second parry in the same game tick returns true without acting again, so two hits on one
     * tick cannot interrupt twice. The time is recorded only once a parry is accepted. Venom
     * parries just cancel the breath, while every other attack takes the interrupt path that may
     * stun.
     */
    public static boolean acceptParry(Naga naga) {
        NagaCombatState state = state(naga);
        long gameTime = naga.m_9236_().m_46467_();
        if (state.lastParryGameTime == gameTime) {
            return true;
        }
        if (!isCurrentAttackParryable(naga)) {
            return false;
        }
        state.lastParryGameTime = gameTime;
        if (state.actionState == NagaActionState.VENOM_WINDUP || state.actionState == NagaActionState.VENOM_PROJECTILE) {
            cancelVenom(naga, state);
        } else {
            interruptWithPossibleStun(naga, state);
        }
        return true;
    }

    public static boolean isCharging(Naga naga) {
        return state(naga).actionState == NagaActionState.CHARGE;
    }

    public static boolean isChargeShieldBlock(Naga naga, boolean holdingShield, boolean damageSourceBlocked) {
        return NagaCombatRules.isChargeShieldBlock(state(naga).actionState, holdingShield, damageSourceBlocked);
    }

    /**
     * Ignored unless the Naga is mid-charge. The shield cooldown is applied before the interrupt
     * so the block is paid for even if phase-two immunity prevents the stun.
     */
    public static void onChargeShieldBlocked(Naga naga, ServerPlayer player, ItemStack blockedShield) {
        NagaCombatState state = state(naga);
        if (state.actionState != NagaActionState.CHARGE) {
            return;
        }
        applyShieldCooldown(player, blockedShield);
        interruptWithPossibleStun(naga, state);
    }

    /**
     * Returns quietly when the owner is missing or is not a Naga with the access interface. Only
     * the currently tracked projectile clears state, so a stale id from an earlier breath is
     * ignored, and cruise resumes only if the Naga is still waiting in VENOM_PROJECTILE.
     */
    public static void onVenomProjectileResolved(ServerLevel level, UUID ownerId, UUID projectileId) {
        if (!(level.m_8791_(ownerId) instanceof Naga naga) || !(naga instanceof NagaCombatAccess access)) {
            return;
        }
        NagaCombatState state = access.bossRefactorTF$getNagaCombatState();
        if (projectileId.equals(state.venomProjectileId)) {
            state.venomProjectileId = null;
            if (state.actionState == NagaActionState.VENOM_PROJECTILE) {
                beginCruise(naga);
            }
        }
    }

    /**
     * A charge in progress becomes a one-tick cruise. The first tickCruise then raises stateTicks
     * to 1, which meets the duration, so a new skill is chosen on that tick unless a parry is
     * pending. Other states keep running, but their telegraphs are cleared here.
     */
    public static void restoreVisualState(Naga naga) {
        NagaCombatState state = state(naga);
        stopChargeMovement(naga);
        if (state.actionState == NagaActionState.CHARGE) {
            enterState(state, NagaActionState.CRUISING, 1);
        }
        access(naga).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        access(naga).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
        synchronizeIndicator(naga);
        synchronizeAttributeModifiers(naga, state);
        synchronizeFireSnakeVisualState(naga, state);
        synchronizeBodyState(naga, state);
    }

    private static void tickCruise(Naga naga, NagaCombatState state) {
        LivingEntity target = naga.m_5448_();
        if (!isRetainableTarget(naga, target)) {
            enterIdle(naga);
            return;
        }
        // Faces the target every cruise tick, including while Fire Snake drives navigation.
        naga.m_21563_().m_24960_(target, 30f, naga.m_8132_());
        // Fire Snake owns movement while active.
        if (state.fireSnakeTicks <= 0) {
            naga.m_21573_().m_5624_(target, BossRefactorTwilightForestConfig.NAGA.cruiseSpeed.get());
        }
        // Example: a duration of 40 picks a skill on the 40th cruise tick. While the bridge
        // reports a parry, stateTicks keeps growing and selection waits until the parry clears.
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration && !TwilightBossParryIntegration.bridge().isParried(naga)) {
            beginNextSkill(naga, target, state);
        }
    }

    /**
     * The charge itself is the vanilla movement pattern's; this only runs its tick and watches its
     * state to decide when the charge is over.
     */
    private static void tickCharge(Naga naga, NagaCombatState state) {
        LivingEntity target = naga.m_5448_();
        NagaMovementPattern movementPattern = access(naga).bossRefactorTF$getMovementPattern();
        if (!isRetainableTarget(naga, target) || movementPattern == null) {
            beginCruise(naga);
            return;
        }
        // The state is re-checked after the movement tick in case it left CHARGE during that call.
        movementPattern.m_8037_();
        if (state.actionState != NagaActionState.CHARGE) {
            return;
        }
        // A vanilla daze interrupts the charge; any other non-charge state ends it.
        if (isVanillaDazeState(movementPattern)) {
            interruptWithPossibleStun(naga, state);
            return;
        }
        // Any vanilla state other than the two charge names ends the charge normally.
        if (!isVanillaChargeState(movementPattern)) {
            beginCruise(naga);
        }
    }

    /**
     * During windup the Naga stays put, faces the locked point and the circle telegraph fills. On
     * the last tick the horizontal velocity comes from the locked direction; example: direction
     * (0.6, 0.8), horizontal 1.0 and vertical 0.5 give velocity (0.6, 0.5, 0.8).
     */
    private static void tickPounceWindup(Naga naga, NagaCombatState state) {
        stopHorizontalMovement(naga);
        lookAtLockedPoint(naga, state);
        setPounceTelegraph(naga, state);
        sendWindupParticles(naga, ParticleTypes.f_123796_);
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }
        enterState(state, NagaActionState.POUNCE_FLIGHT, BossRefactorTwilightForestConfig.NAGA.pounceFlightTicks.get());
        double horizontalSpeed = BossRefactorTwilightForestConfig.NAGA.pounceHorizontalSpeed.get();
        double verticalSpeed = BossRefactorTwilightForestConfig.NAGA.pounceVerticalSpeed.get();
        naga.m_20334_(state.directionX * horizontalSpeed, verticalSpeed, state.directionZ * horizontalSpeed);
        naga.m_6853_(false);
    }

    /**
     * Horizontal velocity is reasserted every tick while the vertical part is left to physics.
     * Flight ends at its duration or on a ground check after more than two ticks, so the launch
     * ticks cannot end it at once.
     */
    private static void tickPounceFlight(Naga naga, NagaCombatState state) {
        setPounceTelegraph(naga, state);
        lookAtLockedPoint(naga, state);
        double horizontalSpeed = BossRefactorTwilightForestConfig.NAGA.pounceHorizontalSpeed.get();
        Vec3 movement = naga.m_20184_();
        naga.m_20334_(state.directionX * horizontalSpeed, movement.f_82480_, state.directionZ * horizontalSpeed);
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration || state.stateTicks > 2 && naga.m_20096_()) {
            enterState(state, NagaActionState.POUNCE_IMPACT, 1);
        }
    }

    /**
     * Damage is centred on the locked point, not where the Naga lands; example: attack 8 ×
     * multiplier 1.5 = 12. This state lasts one call, and any player shield block in the circle
     * interrupts the Naga.
     */
    private static void performPounceImpact(Naga naga, NagaCombatState state) {
        stopHorizontalMovement(naga);
        float damage = attackDamage(naga) * BossRefactorTwilightForestConfig.NAGA.pounceDamageMultiplier.get().floatValue();
        double radius = BossRefactorTwilightForestConfig.NAGA.pounceImpactRadius.get();
        boolean shieldBlocked = damageCircle(naga, state.lockedX, state.lockedY, state.lockedZ, radius, damage, true);
        naga.m_5496_(SoundEvents.f_11913_, 2.0f, 0.8f);
        ((ServerLevel) naga.m_9236_()).m_8767_(
                ParticleTypes.f_123813_, state.lockedX, state.lockedY + 0.2, state.lockedZ,
                16, radius * 0.5, 0.3, radius * 0.5, 0.05);
        if (shieldBlocked) {
            interruptWithPossibleStun(naga, state);
        } else {
            beginCruise(naga);
        }
    }

    /**
     * The projectile starts 0.2 below the height value used here and half the Naga's width ahead
     * along the locked direction. The wait is ceil(length / speed) + 5 ticks, at least 1; example:
     * length 12 and speed 0.8 give 15 + 5 = 20 ticks.
     */
    private static void tickVenomWindup(Naga naga, NagaCombatState state) {
        stopHorizontalMovement(naga);
        setVenomTelegraphs(naga, state);
        sendWindupParticles(naga, ParticleTypes.f_123753_);
        state.stateTicks++;
        if (state.stateTicks < state.stateDuration) {
            return;
        }
        ServerLevel level = (ServerLevel) naga.m_9236_();
        Vec3 origin = new Vec3(naga.m_20185_(), naga.m_20188_() - 0.2, naga.m_20189_())
                .m_82520_(state.directionX * naga.m_20205_() * 0.5, 0.0, state.directionZ * naga.m_20205_() * 0.5);
        state.venomProjectileId = NagaAreaEffectData.get(level).spawnVenomProjectile(
                level, naga, origin, new Vec3(state.directionX, 0.0, state.directionZ),
                attackDamage(naga), state.secondPhase);
        enterState(state, NagaActionState.VENOM_PROJECTILE,
                Math.max(1, (int) Math.ceil(BossRefactorTwilightForestConfig.NAGA.venomLength.get() / BossRefactorTwilightForestConfig.NAGA.venomProjectileSpeed.get()) + 5));
        // The cloud telegraph goes at once; the corridor telegraph is cleared on the next tick by
        // tickVenomProjectile.
        access(naga).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
        naga.m_5496_(SoundEvents.f_12388_, 2.0f, 0.55f);
    }

    private static void tickVenomProjectile(Naga naga, NagaCombatState state) {
        stopHorizontalMovement(naga);
        access(naga).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        state.stateTicks++;
        // The Naga waits until the id is cleared, the area data no longer holds the projectile, or
        // the timeout is hit, whichever comes first.
        if (state.venomProjectileId == null
                || !NagaAreaEffectData.get((ServerLevel) naga.m_9236_()).hasVenomProjectile(state.venomProjectileId)
                || state.stateTicks >= state.stateDuration) {
            state.venomProjectileId = null;
            beginCruise(naga);
        }
    }

    /**
     * Stopping navigation and zeroing velocity each tick holds the Naga still for the stun
     * duration, with particles at the top of its bounding box.
     */
    private static void tickStunned(Naga naga, NagaCombatState state) {
        naga.m_21573_().m_26573_();
        naga.m_20256_(Vec3.f_82478_);
        naga.m_146922_(naga.f_19859_);
        ((ServerLevel) naga.m_9236_()).m_8767_(
                ParticleTypes.f_123797_, naga.m_20185_(), naga.m_20186_() + naga.m_20206_(), naga.m_20189_(),
                3, naga.m_20205_() * 0.35, 0.2, naga.m_20205_() * 0.35, 0.02);
        state.stateTicks++;
        if (state.stateTicks >= state.stateDuration) {
            beginCruise(naga);
        }
    }

    /**
     * Rules choose from the last skill, which cooldowns are at zero and a random int. lastSkill is
     * stored only for a real skill, so NONE never changes the rotation.
     */
    private static void beginNextSkill(Naga naga, LivingEntity target, NagaCombatState state) {
        NagaSkill next = NagaCombatRules.nextSkill(
                state.lastSkill,
                state.chargeCooldown <= 0,
                state.pounceCooldown <= 0,
                state.venomCooldown <= 0,
                naga.m_217043_().m_188502_());
        if (next == NagaSkill.NONE) {
            beginCruise(naga);
            return;
        }
        state.lastSkill = next;
        switch (next) {
            case CHARGE -> beginCharge(naga, state);
            case POUNCE -> beginPounce(naga, target, state);
            case VENOM_BREATH -> beginVenom(naga, target, state);
            case NONE -> beginCruise(naga);
        }
    }

    /**
     * Charge needs a movement pattern with NagaMovementPatternAccess; without one the Naga cruises
     * and the cooldown is not spent. The windup is timed by absolute game time rather than
     * stateTicks; example: at game time 1000 with a 20-tick windup it ends at 1020.
     */
    private static void beginCharge(Naga naga, NagaCombatState state) {
        if (!(access(naga).bossRefactorTF$getMovementPattern() instanceof NagaMovementPatternAccess)) {
            beginCruise(naga);
            return;
        }
        state.chargeCooldown = BossRefactorTwilightForestConfig.NAGA.chargeCooldownTicks.get();
        clearTelegraphs(naga);
        naga.m_21573_().m_26573_();
        enterState(state, NagaActionState.CHARGE_WINDUP, 0);
        state.chargeWindupEndGameTime = naga.m_9236_().m_46467_() + BossRefactorTwilightForestConfig.NAGA.chargeWindupTicks.get();
    }

    /**
     * Losing the target aborts to cruise. At the end, CHARGE is entered with duration 0 because
     * tickCharge ends it by watching the vanilla pattern rather than by counting ticks.
     */
    private static void tickChargeWindup(Naga naga, NagaCombatState state) {
        LivingEntity target = naga.m_5448_();
        if (!isRetainableTarget(naga, target)) {
            beginCruise(naga);
            return;
        }
        stopHorizontalMovement(naga);
        naga.m_21563_().m_24960_(target, 30f, naga.m_8132_());
        sendWindupParticles(naga, ParticleTypes.f_123796_);
        if (naga.m_9236_().m_46467_() < state.chargeWindupEndGameTime) {
            return;
        }

        NagaMovementPattern movementPattern = access(naga).bossRefactorTF$getMovementPattern();
        if (movementPattern instanceof NagaMovementPatternAccess charge) {
            enterState(state, NagaActionState.CHARGE, 0);
            charge.bossRefactorTF$doCharge(false);
        } else {
            beginCruise(naga);
        }
    }

    /**
     * The point and direction are locked once here, so a target that moves during windup is not
     * followed. The cooldown starts now even if the pounce is later interrupted.
     */
    private static void beginPounce(Naga naga, LivingEntity target, NagaCombatState state) {
        lockTargetPoint(naga, target, state);
        state.pounceCooldown = BossRefactorTwilightForestConfig.NAGA.pounceCooldownTicks.get();
        enterState(state, NagaActionState.POUNCE_WINDUP, BossRefactorTwilightForestConfig.NAGA.pounceWindupTicks.get());
        naga.m_21573_().m_26573_();
        setPounceTelegraph(naga, state);
    }

    /**
     * Venom locks only a horizontal direction; the corridor is later drawn from the Naga's live
     * position.
     */
    private static void beginVenom(Naga naga, LivingEntity target, NagaCombatState state) {
        lockDirection(naga, target.m_20182_(), state);
        state.venomCooldown = BossRefactorTwilightForestConfig.NAGA.venomCooldownTicks.get();
        enterState(state, NagaActionState.VENOM_WINDUP, BossRefactorTwilightForestConfig.NAGA.venomWindupTicks.get());
        naga.m_21573_().m_26573_();
        setVenomTelegraphs(naga, state);
    }

    /**
     * This is the common exit of every skill. It clears the daze flag, telegraphs and parry
     * window. It only forgets the projectile id, whereas enterIdle and interruptWithPossibleStun
     * also remove the projectile from the area data.
     */
    private static void beginCruise(Naga naga) {
        NagaCombatState state = state(naga);
        stopChargeMovement(naga);
        int duration = NagaCombatRules.cruiseTicks(
                BossRefactorTwilightForestConfig.NAGA.cruiseMinimumTicks.get(),
                BossRefactorTwilightForestConfig.NAGA.cruiseMaximumTicks.get(),
                naga.m_217043_().m_188500_());
        enterState(state, NagaActionState.CRUISING, duration);
        naga.setDazed(false);
        state.venomProjectileId = null;
        clearTelegraphs(naga);
        closeParryWindow(naga);
    }

    /**
     * Uses an instanceof check on the level because stopWhenUnusable reaches here without the side
     * check that tick makes.
     */
    private static void enterIdle(Naga naga) {
        NagaCombatState state = state(naga);
        stopChargeMovement(naga);
        if (state.venomProjectileId != null && naga.m_9236_() instanceof ServerLevel level) {
            NagaAreaEffectData.get(level).removeVenomProjectile(state.venomProjectileId);
        }
        state.venomProjectileId = null;
        enterState(state, NagaActionState.IDLE, 0);
        naga.setDazed(false);
        naga.m_21573_().m_26573_();
        clearTelegraphs(naga);
        closeParryWindow(naga);
    }

    /**
     * Cleanup runs before the stun decision so both outcomes start from a stopped, untelegraphed
     * Naga. When the rules deny a stun, the phase-two immunity is spent and its recovery timer
     * restarts; example: a recovery of 200 ticks restores it through tickStunImmunity 200 ticks
     * later.
     */
    private static void interruptWithPossibleStun(Naga naga, NagaCombatState state) {
        stopChargeMovement(naga);
        if (state.venomProjectileId != null) {
            NagaAreaEffectData.get((ServerLevel) naga.m_9236_()).removeVenomProjectile(state.venomProjectileId);
            state.venomProjectileId = null;
        }
        clearTelegraphs(naga);
        closeParryWindow(naga);
        naga.m_21573_().m_26573_();
        if (!NagaCombatRules.shouldEnterStunnedState(state.secondPhase, state.stunImmunityAvailable)) {
            state.stunImmunityAvailable = false;
            state.stunImmunityRecoveryTicks = BossRefactorTwilightForestConfig.NAGA.stunImmunityRecoveryTicks.get();
            beginCruise(naga);
            return;
        }
        enterState(state, NagaActionState.STUNNED, BossRefactorTwilightForestConfig.NAGA.stunDurationTicks.get());
        naga.setDazed(true);
    }

    /**
     * A parried breath cancels without any stun or immunity cost.
     */
    private static void cancelVenom(Naga naga, NagaCombatState state) {
        if (state.venomProjectileId != null) {
            NagaAreaEffectData.get((ServerLevel) naga.m_9236_()).removeVenomProjectile(state.venomProjectileId);
            state.venomProjectileId = null;
        }
        beginCruise(naga);
    }

    /**
     * The phase is latched once and never unset here. Entering it grants immunity, starts Fire
     * Snake straight away and plays the sound once, while the modifiers are re-synced on every
     * tick.
     */
    private static void updateSecondPhase(Naga naga, NagaCombatState state) {
        if (!state.secondPhase
                && NagaCombatRules.isSecondPhase(naga.m_21223_(), naga.m_21233_(), BossRefactorTwilightForestConfig.NAGA.secondPhaseHealthFraction.get())) {
            state.secondPhase = true;
            state.stunImmunityAvailable = true;
            state.stunImmunityRecoveryTicks = 0;
            startFireSnake(state);
            naga.m_5496_(SoundEvents.f_11894_, 3.0f, 0.7f);
        }
        synchronizeAttributeModifiers(naga, state);
    }

    /**
     * Applies the phase and Fire Snake bonuses as transient attribute modifiers.
     */
    private static void synchronizeAttributeModifiers(Naga naga, NagaCombatState state) {
        // MULTIPLY_TOTAL scales by (1 + amount), so 1.0 is subtracted; example: 1.25 becomes 0.25,
        // a ×1.25. The phase and Fire Snake speed modifiers stack multiplicatively: 1.2 and 1.5
        // give ×1.8.
        double phaseAttackAmount = BossRefactorTwilightForestConfig.NAGA.secondPhaseAttackMultiplier.get() - 1.0;
        double phaseSpeedAmount = BossRefactorTwilightForestConfig.NAGA.secondPhaseSpeedMultiplier.get() - 1.0;
        synchronizeModifier(naga.m_21051_(Attributes.f_22281_), PHASE_ATTACK_MODIFIER_ID,
                PHASE_ATTACK_MODIFIER_NAME, phaseAttackAmount, state.secondPhase);
        synchronizeModifier(naga.m_21051_(Attributes.f_22279_), PHASE_SPEED_MODIFIER_ID,
                PHASE_SPEED_MODIFIER_NAME, phaseSpeedAmount, state.secondPhase);
        synchronizeModifier(naga.m_21051_(Attributes.f_22279_), FIRE_SNAKE_SPEED_MODIFIER_ID,
                FIRE_SNAKE_SPEED_MODIFIER_NAME,
                BossRefactorTwilightForestConfig.NAGA.fireSnakeSpeedMultiplier.get() - 1.0,
                state.fireSnakeTicks > 0);
    }

    /**
     * Calling this repeatedly has the same effect as once. It does nothing when the attribute is
     * missing, removes the modifier when inactive and keeps an existing one with exactly the same
     * amount. Otherwise it replaces the modifier so a changed config value takes effect.
     */
    private static void synchronizeModifier(@Nullable AttributeInstance attribute, UUID id, String name,
                                            double amount, boolean active) {
        if (attribute == null) {
            return;
        }
        AttributeModifier existing = attribute.m_22111_(id);
        if (!active) {
            if (existing != null) {
                attribute.m_22120_(id);
            }
            return;
        }
        if (existing != null && Double.compare(existing.m_22218_(), amount) == 0) {
            return;
        }
        if (existing != null) {
            attribute.m_22120_(id);
        }
        attribute.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Counts down only in phase two while immunity is spent and the timer is positive; example: 3
     * ticks become 2, 1, 0, and immunity returns on the third. The indicator is updated at once
     * instead of waiting for the next sync.
     */
    private static void tickStunImmunity(Naga naga, NagaCombatState state) {
        if (!state.secondPhase || state.stunImmunityAvailable || state.stunImmunityRecoveryTicks <= 0) {
            return;
        }
        state.stunImmunityRecoveryTicks--;
        if (state.stunImmunityRecoveryTicks == 0) {
            state.stunImmunityAvailable = true;
            synchronizeIndicator(naga);
        }
    }

    /**
     * When Fire Snake is inactive, trail continuity is reset and in phase two the rules advance
     * its cooldown and may start a new run. While it is active and the target is usable, a
     * cruising Naga steers around the target and a trail is laid in any action state. The active
     * count then advances, and when the run ends the trail link is broken and the speed modifier
     * removed.
     */
    private static void tickFireSnake(Naga naga, NagaCombatState state) {
        if (state.fireSnakeTicks <= 0) {
            state.hasLastFirePoint = false;
            if (!state.secondPhase) {
                return;
            }
            NagaCombatRules.FireSnakeCycle cycle = NagaCombatRules.advanceFireSnakeCycle(
                    true,
                    0,
                    state.fireSnakeCooldownTicks,
                    BossRefactorTwilightForestConfig.NAGA.fireSnakeDurationTicks.get(),
                    BossRefactorTwilightForestConfig.NAGA.fireSnakeCooldownTicks.get());
            state.fireSnakeCooldownTicks = cycle.cooldownTicks();
            if (!cycle.started()) {
                return;
            }
            state.fireSnakeTicks = cycle.activeTicks();
            state.fireSnakeElapsedTicks = 0;
        }

        LivingEntity target = naga.m_5448_();
        if (isRetainableTarget(naga, target)) {
            if (state.actionState == NagaActionState.CRUISING) {
                // The orbit point is the target's position plus (cos, sin) of the angle times a
                // radius the rules derive from elapsed ticks, duration and the two configured
                // radii. Example: an angular speed of 0.1 turns about once every 63 ticks.
                double radius = NagaCombatRules.shrinkingOrbitRadius(
                        state.fireSnakeElapsedTicks,
                        BossRefactorTwilightForestConfig.NAGA.fireSnakeDurationTicks.get(),
                        BossRefactorTwilightForestConfig.NAGA.fireStartOrbitRadius.get(),
                        BossRefactorTwilightForestConfig.NAGA.fireEndOrbitRadius.get());
                double angle = state.fireSnakeElapsedTicks * BossRefactorTwilightForestConfig.NAGA.fireOrbitAngularSpeed.get();
                naga.m_21573_().m_26519_(
                        target.m_20185_() + Math.cos(angle) * radius,
                        target.m_20186_(),
                        target.m_20189_() + Math.sin(angle) * radius,
                        BossRefactorTwilightForestConfig.NAGA.cruiseSpeed.get());
            }
            appendFireTrail(naga, state);
        } else {
            state.hasLastFirePoint = false;
        }

        // Active ticks go in with cooldown 0, and the rules return both the new active count and
        // the cooldown to start.
        NagaCombatRules.FireSnakeCycle cycle = NagaCombatRules.advanceFireSnakeCycle(
                true,
                state.fireSnakeTicks,
                0,
                BossRefactorTwilightForestConfig.NAGA.fireSnakeDurationTicks.get(),
                BossRefactorTwilightForestConfig.NAGA.fireSnakeCooldownTicks.get());
        state.fireSnakeTicks = cycle.activeTicks();
        state.fireSnakeCooldownTicks = cycle.cooldownTicks();
        state.fireSnakeElapsedTicks++;
        if (cycle.ended()) {
            state.hasLastFirePoint = false;
            synchronizeAttributeModifiers(naga, state);
        }
    }

    /**
     * Phase entry bypasses the cooldown and starts a full-length run at once.
     */
    private static void startFireSnake(NagaCombatState state) {
        state.fireSnakeTicks = BossRefactorTwilightForestConfig.NAGA.fireSnakeDurationTicks.get();
        state.fireSnakeElapsedTicks = 0;
        state.fireSnakeCooldownTicks = 0;
        state.hasLastFirePoint = false;
    }

    /**
     * Gaps are filled at fixed spacing so fast movement leaves no holes. Example: spacing 1.0,
     * last point at 0 and Naga at 3.5 give count 3 and points at 1, 2 and 3. The last point
     * becomes 3, so the leftover 0.5 carries into the next tick.
     */
    private static void appendFireTrail(Naga naga, NagaCombatState state) {
        Vec3 position = naga.m_20182_();
        double spacing = BossRefactorTwilightForestConfig.NAGA.firePointSpacing.get();
        if (!state.hasLastFirePoint) {
            addFirePoint(naga, state, position);
            return;
        }

        Vec3 previous = new Vec3(state.lastFirePointX, state.lastFirePointY, state.lastFirePointZ);
        double distance = previous.m_82554_(position);
        if (distance < spacing) {
            return;
        }
        Vec3 direction = position.m_82546_(previous).m_82541_();
        int count = (int) Math.floor(distance / spacing);
        for (int index = 1; index <= count; index++) {
            addFirePoint(naga, state, previous.m_82549_(direction.m_82490_(spacing * index)));
        }
    }

    /**
     * Each point records the current attack damage, so phase modifiers apply, and becomes the
     * anchor for the next gap fill.
     */
    private static void addFirePoint(Naga naga, NagaCombatState state, Vec3 position) {
        NagaAreaEffectData.get((ServerLevel) naga.m_9236_()).addFirePoint(naga, position, attackDamage(naga));
        state.hasLastFirePoint = true;
        state.lastFirePointX = position.f_82479_;
        state.lastFirePointY = position.f_82480_;
        state.lastFirePointZ = position.f_82481_;
    }

    /**
     * The box uses the configured vertical range and the radius; the circle test then checks X and
     * Z only. With shieldStuns false, blocks never report true.
     */
    private static boolean damageCircle(Naga naga, double x, double y, double z, double radius,
                                        float damage, boolean shieldStuns) {
        DamageSource source = naga.m_269291_().m_269333_(naga);
        boolean shieldBlocked = false;
        double verticalRange = BossRefactorTwilightForestConfig.NAGA.pounceVerticalRange.get();
        AABB bounds = new AABB(x - radius, y - verticalRange, z - radius, x + radius, y + verticalRange, z + radius);
        for (LivingEntity target : combatTargets(naga, bounds)) {
            if (!NagaCombatRules.isInsideCircle(target.m_20185_(), target.m_20189_(), x, z, radius)) {
                continue;
            }
            boolean blocked = hurtWithShieldCheck(target, source, damage);
            if (shieldStuns && blocked) {
                shieldBlocked = true;
            }
        }
        return shieldBlocked;
    }

    /** Natural shield blocking already happens; this only observes it so shields can be cooled down. */
    private static boolean hurtWithShieldCheck(LivingEntity target, DamageSource source, float damage) {
        // The item in use is captured and the block is decided before damage is applied, so the
        // cooldown goes on the item that did the blocking.
        ItemStack usedShield = target instanceof ServerPlayer player ? player.m_21211_().m_41777_() : ItemStack.f_41583_;
        boolean shieldBlocked = target instanceof ServerPlayer player
                && usedShield.m_41720_() instanceof ShieldItem
                && player.m_21275_(source);
        target.m_6469_(source, damage);
        if (shieldBlocked) {
            applyShieldCooldown((ServerPlayer) target, usedShield);
        }
        return shieldBlocked;
    }

    /**
     * A cooldown is set only for a non-empty stack and a positive configured value; the call on
     * the last line runs either way.
     */
    private static void applyShieldCooldown(ServerPlayer player, ItemStack shield) {
        int cooldown = BossRefactorTwilightForestConfig.NAGA.shieldCooldownTicks.get();
        if (!shield.m_41619_() && cooldown > 0) {
            player.m_36335_().m_41524_(shield.m_41720_(), cooldown);
        }
        player.m_5810_();
    }

    private static List<LivingEntity> combatTargets(Naga naga, AABB bounds) {
        return naga.m_9236_().m_6443_(LivingEntity.class, bounds, target -> isCombatTarget(naga, target));
    }

    /**
     * Rejects the Naga itself, anything failing the liveness or alliance checks, and players for
     * whom either player-mode check holds.
     */
    private static boolean isCombatTarget(Naga naga, LivingEntity target) {
        return target != naga
                && target.m_6084_()
                && !naga.m_7307_(target)
                && (!(target instanceof Player player) || !player.m_7500_() && !player.m_5833_());
    }

    /**
     * Adds a null check and a removal check to the combat-target test, for targets kept across
     * ticks.
     */
    private static boolean isRetainableTarget(Naga naga, @Nullable LivingEntity target) {
        return target != null && !target.m_213877_() && isCombatTarget(naga, target);
    }

    private static void lockTargetPoint(Naga naga, LivingEntity target, NagaCombatState state) {
        state.lockedX = target.m_20185_();
        state.lockedY = target.m_20186_();
        state.lockedZ = target.m_20189_();
        lockDirection(naga, target.m_20182_(), state);
    }

    /**
     * The direction is horizontal only. When the target sits almost exactly above or below
     * (squared length under 1e-6) the Naga's facing is used instead. Example: an offset of (3, y,
     * 4) normalizes to (0.6, 0.8).
     */
    private static void lockDirection(Naga naga, Vec3 target, NagaCombatState state) {
        Vec3 direction = target.m_82546_(naga.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (direction.m_82556_() < 0.000001) {
            direction = naga.m_20154_().m_82542_(1.0, 0.0, 1.0);
        }
        direction = direction.m_82541_();
        state.directionX = direction.f_82479_;
        state.directionZ = direction.f_82481_;
    }

    private static void lookAtLockedPoint(Naga naga, NagaCombatState state) {
        naga.m_21563_().m_24950_(state.lockedX, state.lockedY, state.lockedZ, 30.0f, naga.m_8132_());
    }

    /**
     * The circle fills with windup progress and stays full (1.0) during flight; any venom cloud
     * telegraph is cleared.
     */
    private static void setPounceTelegraph(Naga naga, NagaCombatState state) {
        access(naga).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(
                AttackTelegraphShape.CIRCLE,
                (float) state.lockedX,
                (float) state.lockedY,
                (float) state.lockedZ,
                0.0f,
                1.0f,
                0.0f,
                0.0f,
                BossRefactorTwilightForestConfig.NAGA.pounceImpactRadius.get().floatValue(),
                state.actionState == NagaActionState.POUNCE_WINDUP
                        ? AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)
                        : 1.0f));
        access(naga).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
    }

    /**
     * The corridor uses half the configured width, and the cloud circle sits at the corridor's far
     * end. Example: Naga at x 10, direction x 0.6 and length 12 put the circle at x 17.2.
     */
    private static void setVenomTelegraphs(Naga naga, NagaCombatState state) {
        float progress = AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration);
        float length = BossRefactorTwilightForestConfig.NAGA.venomLength.get().floatValue();
        access(naga).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(
                AttackTelegraphShape.CORRIDOR,
                (float) state.directionX,
                (float) state.directionZ,
                length,
                BossRefactorTwilightForestConfig.NAGA.venomWidth.get().floatValue() * 0.5f,
                0.0f,
                progress));
        access(naga).bossRefactorTF$setSecondaryTelegraph(new AttackTelegraph(
                AttackTelegraphShape.CIRCLE,
                (float) (naga.m_20185_() + state.directionX * length),
                (float) naga.m_20186_(),
                (float) (naga.m_20189_() + state.directionZ * length),
                0.0f,
                1.0f,
                0.0f,
                0.0f,
                BossRefactorTwilightForestConfig.NAGA.venomCloudRadius.get().floatValue(),
                progress));
    }

    private static void sendWindupParticles(Naga naga, ParticleOptions particle) {
        int count = BossRefactorTwilightForestConfig.NAGA.windupParticlesPerTick.get();
        // A count of zero or less turns windup particles off.
        if (count <= 0) {
            return;
        }
        ((ServerLevel) naga.m_9236_()).m_8767_(
                particle, naga.m_20185_(), naga.m_20186_() + naga.m_20206_() * 0.6, naga.m_20189_(),
                count, naga.m_20205_() * 0.5, naga.m_20206_() * 0.35, naga.m_20205_() * 0.5, 0.03);
    }

    /**
     * Cooldowns clamp at zero, so a value at or below zero means ready.
     */
    private static void decrementCooldowns(NagaCombatState state) {
        state.chargeCooldown = Math.max(0, state.chargeCooldown - 1);
        state.pounceCooldown = Math.max(0, state.pounceCooldown - 1);
        state.venomCooldown = Math.max(0, state.venomCooldown - 1);
    }

    /**
     * Every state change restarts stateTicks, and a negative duration clamps to 0.
     */
    private static void enterState(NagaCombatState state, NagaActionState actionState, int duration) {
        state.actionState = actionState;
        state.stateTicks = 0;
        state.stateDuration = Math.max(0, duration);
    }

    /**
     * Vertical velocity is kept so gravity and the pounce arc continue.
     */
    private static void stopHorizontalMovement(Naga naga) {
        naga.m_21573_().m_26573_();
        Vec3 movement = naga.m_20184_();
        naga.m_20334_(0.0, movement.f_82480_, 0.0);
    }

    private static void clearTelegraphs(Naga naga) {
        access(naga).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        access(naga).bossRefactorTF$setSecondaryTelegraph(AttackTelegraph.NONE);
    }

    private static void synchronizeIndicator(Naga naga) {
        NagaCombatState state = state(naga);
        // Shown only in phase two while immunity is ready.
        access(naga).bossRefactorTF$setStunImmunityVisible(state.secondPhase && state.stunImmunityAvailable);
    }

    private static void synchronizeFireSnakeVisualState(Naga naga, NagaCombatState state) {
        access(naga).bossRefactorTF$setFireSnakeVisualActive(NagaCombatRules.isFireSnakeVisualActive(state.fireSnakeTicks));
    }

    /**
     * The pose is FROZEN only while stunned. The body direction mirrors the last locked direction
     * and the daze flag follows the stun state on every sync.
     */
    private static void synchronizeBodyState(Naga naga, NagaCombatState state) {
        NagaCombatAccess access = access(naga);
        access.bossRefactorTF$setBodyPose(switch (state.actionState) {
            case STUNNED -> NagaBodyPose.FROZEN;
            default -> NagaBodyPose.TRAIL;
        });
        access.bossRefactorTF$setBodyPoseProgress(0.0f);
        access.bossRefactorTF$setBodyDirection(state.directionX, state.directionZ);
        naga.setDazed(NagaCombatRules.isStunned(state.actionState));
    }

    /**
     * Opens the window only when the attack is parryable and the window is neither already open
     * nor already parried, and closes it otherwise; a failed open is only logged.
     */
    private static void synchronizeParryWindow(Naga naga) {
        if (!(naga instanceof TwilightBossParryAccess parryAccess)) {
            return;
        }
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        if (!bridge.isAvailable()) {
            return;
        }
        if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
            closeParryWindow(naga);
        } else if (!bridge.isParryable(naga) && !bridge.isParried(naga) && !bridge.openWindow(naga)) {
            BossRefactorTwilightForest.LOGGER.warn("Unable to open the SenDimS parry window for Naga {}", naga.m_20148_());
        }
    }

    private static void closeParryWindow(Naga naga) {
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
        // Closes only a window that is open, so calling this from every exit path is harmless.
        if (bridge.isAvailable() && bridge.isParryable(naga) && !bridge.closeWindow(naga)) {
            BossRefactorTwilightForest.LOGGER.warn("Unable to close the SenDimS parry window for Naga {}", naga.m_20148_());
        }
    }

    /**
     * Reads the attribute's current value, so active phase modifiers raise every damage figure
     * derived from it.
     */
    private static float attackDamage(Naga naga) {
        return (float) naga.m_21133_(Attributes.f_22281_);
    }

    /**
     * Vanilla movement states are matched by enum name string.
     */
    private static boolean isVanillaChargeState(NagaMovementPattern movementPattern) {
        String stateName = movementPattern.getState().name();
        return stateName.equals("CHARGE") || stateName.equals("STUNLESS_CHARGE");
    }

    private static boolean isVanillaDazeState(NagaMovementPattern movementPattern) {
        return movementPattern.getState().name().equals("DAZE");
    }

    private static void stopChargeMovement(Naga naga) {
        NagaMovementPattern movementPattern = access(naga).bossRefactorTF$getMovementPattern();
        // The movement pattern may be null, in which case nothing is stopped.
        if (movementPattern != null) {
            movementPattern.m_8041_();
        }
    }

    private static NagaCombatState state(Naga naga) {
        return access(naga).bossRefactorTF$getNagaCombatState();
    }

    private static NagaCombatAccess access(Naga naga) {
        // Throws ClassCastException if the Naga does not carry NagaCombatAccess.
        return (NagaCombatAccess) naga;
    }
}
