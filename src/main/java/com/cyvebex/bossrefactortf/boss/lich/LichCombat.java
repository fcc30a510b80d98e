/*
 * Runs a custom Lich fight on top of per-entity LichCombatState, reached by casting each Lich to
 * LichCombatAccess. In the first phase, an idle master starts shield bashes whenever its cooldown
 * allows. In the second phase, the master cycles through cruise, summon and shield-bash actions.
 * Custom clones live for a set time, make one bash and then call m_146870_ on themselves. tick
 * sends each tick to the clone, second-phase or first-phase handler; each is a state machine over
 * LichActionState whose windups count stateTicks up to the stateDuration set by enterState.
 * Shield-strength observations trigger the phase change, the external parry bridge window is kept
 * in step with parryability, and the boolean queries tell callers when vanilla goals and phase
 * logic should stand aside.
 */
package com.cyvebex.bossrefactortf.boss.lich;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Lich;

/**
 * Holds no state of its own; every method reads and writes the LichCombatState attached to the
 * Lich through state(lich), so master and clone each carry their own copy.
 */
public final class LichCombat {

    /**
     * Inflation radius around the master's bounds, used when the stored clone UUID does not
     * resolve; a clone beyond this range is not found, and the master's customCloneId is then
     * cleared.
     */
    private static final double CLONE_SEARCH_RANGE = 128.0;

    /**
     * Names the bossrefactortf damage type that meleeMagicDamageSource resolves from the level's
     * registry for the bonus second-phase hit.
     */
    private static final ResourceKey<DamageType> MELEE_MAGIC_DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_,
                    ResourceLocation.fromNamespaceAndPath("bossrefactortf", "lich_melee_magic"));

    private LichCombat() {
    }

    /**
     * Config gate checked by most entry points; when false, tick does nothing and stopWhenUnusable
     * tears the custom state down.
     */
    public static boolean customCombatEnabled() {
        return LichCombatConfig.enabled();
    }

    /**
     * True while there is anything for tick to do: the lich is a custom clone, is mid-action, or
     * is in phase two with a combat-valid target. Since && binds tighter than ||, an IDLE
     * second-phase lich with no valid target reports no work.
     */
    public static boolean hasCombatWork(Lich lich) {
        LichCombatState state = state(lich);
        return state.customClone
                || state.actionState != LichActionState.IDLE
                || state.secondPhase && isRetainableTarget(lich, lich.m_5448_());
    }

    /**
     * With && binding before ||, this reads as: any non-clone in phase two; a clone only while
     * winding up a bash; a first-phase master only during a bash windup or a stun. An IDLE
     * first-phase master or an idle clone returns false.
     */
    public static boolean requiresExclusiveControl(Lich lich) {
        LichCombatState state = state(lich);

        return state.secondPhase && !state.customClone
                || state.customClone && state.actionState == LichActionState.SHIELD_BASH_WINDUP
                || !state.customClone
                && !state.secondPhase
                && (state.actionState == LichActionState.SHIELD_BASH_WINDUP
                || state.actionState == LichActionState.STUNNED);
    }

    public static boolean isSecondPhase(Lich lich) {
        return customCombatEnabled() && state(lich).secondPhase;
    }

    public static boolean isCustomClone(Lich lich) {
        return customCombatEnabled() && state(lich).customClone;
    }

    /**
     * Unlike isCustomClone, this ignores the config gate and reports the stored flag even when
     * custom combat is disabled.
     */
    public static boolean hasManagedCloneState(Lich lich) {
        return state(lich).customClone;
    }

    /**
     * Only a phase-two master is affected; clones never suppress the vanilla phase logic here.
     */
    public static boolean shouldSuppressVanillaPhaseLogic(Lich lich) {
        return isSecondPhase(lich) && !isCustomClone(lich);
    }

    /**
     * Reads the raw state rather than the gated helpers: for any non-clone it is true in phase two
     * and during a first-phase bash windup or stun, whatever the config gate says.
     */
    public static boolean shouldSuppressVanillaShadowsGoal(Lich lich) {
        LichCombatState state = state(lich);

        return !state.customClone
                && (state.secondPhase
                || state.actionState == LichActionState.SHIELD_BASH_WINDUP
                || state.actionState == LichActionState.STUNNED);
    }

    /**
     * Outside its own bash windup a clone returns false, so the vanilla clone attack is suppressed
     * only while the corridor telegraph is showing.
     */
    public static boolean shouldSuppressVanillaCloneAttack(Lich lich) {
        return isCustomClone(lich)
                && state(lich).actionState == LichActionState.SHIELD_BASH_WINDUP;
    }

    /**
     * The first call only records the current layer count and asks the rules about it, passing
     * that same count as both previous and current. Later calls go through
     * onShieldStrengthChanged, with the stored count as the previous value.
     */
    public static void observeShieldStrength(Lich lich) {
        LichCombatState state = state(lich);
        // Negative strengths are clamped to 0 before being stored or compared.
        int currentLayers = Math.max(0, lich.getShieldStrength());

        if (!state.shieldTracked) {
            state.shieldTracked = true;
            state.shieldLayers = currentLayers;

            // Shadow clones never enter phase two from here, although the tracking fields above
            // are still set for them.
            if (customCombatEnabled()
                    && !lich.isShadowClone()
                    && LichCombatRules.shouldEnterSecondPhase(
                    state.secondPhase,
                    state.customClone,
                    currentLayers,
                    currentLayers)) {
                enterSecondPhase(lich, state);
            }

            return;
        }

        onShieldStrengthChanged(lich, state.shieldLayers, currentLayers);
    }

    /**
     * Always refreshes the tracked count before any early return, so the next
     * observeShieldStrength treats this value as the previous one.
     */
    public static void onShieldStrengthChanged(Lich lich, int previousLayers, int currentLayers) {
        LichCombatState state = state(lich);
        state.shieldTracked = true;
        state.shieldLayers = Math.max(0, currentLayers);

        // Phase two is never entered when combat is disabled, for a shadow or custom clone, or
        // when the rules reject the previous-to-current transition.
        if (!customCombatEnabled()
                || lich.isShadowClone()
                || state.customClone
                || !LichCombatRules.shouldEnterSecondPhase(
                state.secondPhase,
                state.customClone,
                previousLayers,
                currentLayers)) {
            return;
        }

        // A running shield bash finishes first; the phase change happens once it resolves.
        if (state.actionState == LichActionState.SHIELD_BASH_WINDUP) {
            // Consumed in tickShieldBashWindup once the bash resolves; beginShieldBash and
            // enterSecondPhase both reset it, so only a change seen during the current windup
            // defers the phase.
            state.secondPhasePending = true;
            return;
        }

        enterSecondPhase(lich, state);
    }

    /**
     * Only a non-clone phase-two lich gets the reduction. The rules receive the live
     * getShieldStrength value rather than the tracked shieldLayers, plus the configured per-layer
     * reduction.
     */
    public static float modifyIncomingDamage(Lich lich, float damage) {
        if (!isSecondPhase(lich) || isCustomClone(lich)) {
            return damage;
        }

        return (float) LichCombatRules.damageAfterShieldReduction(
                damage,
                lich.getShieldStrength(),
                LichCombatConfig.shieldDamageReductionPerLayer());
    }

    /**
     * Adds a hit of the custom damage type on top of a landed melee attack in phase two. The
     * stored game time and target UUID make a second call for the same target in the same tick add
     * nothing, while a different target in that tick still takes the hit.
     */
    public static void onSuccessfulMeleeHit(Lich lich, LivingEntity target) {
        LichCombatState state = state(lich);

        if (!isSecondPhase(lich) || state.customClone || !isCombatTarget(lich, target)) {
            return;
        }

        long gameTime = lich.m_9236_().m_46467_();

        if (state.lastMeleeMagicGameTime == gameTime
                && target.m_20148_().equals(state.lastMeleeMagicTargetId)) {
            return;
        }

        state.lastMeleeMagicGameTime = gameTime;
        state.lastMeleeMagicTargetId = target.m_20148_();

        float damage = (float) LichCombatRules.meleeMagicDamage(
                attackDamage(lich),
                LichCombatConfig.meleeMagicDamageMultiplier());

        // Non-positive results from the rules skip the bonus hit entirely.
        if (damage > 0.0F) {
            target.m_6469_(meleeMagicDamageSource(lich), damage);
        }
    }

    /**
     * A bash stays parryable only while the rules accept the current action state, and only until
     * the first parry lands; beginShieldBash and clearAttackState clear shieldBashParried again.
     */
    public static boolean isCurrentAttackParryable(Lich lich) {
        LichCombatState state = state(lich);

        return customCombatEnabled()
                && !state.shieldBashParried
                && LichCombatRules.isCurrentAttackParryable(state.actionState);
    }

    public static boolean suppressesExternalParryStun(Lich lich) {
        return isCurrentAttackParryable(lich);
    }

    /**
     * At most one parry is registered per game tick: a repeat call in the same tick returns true
     * without re-checking, even though the first call already set shieldBashParried. A null actor
     * stores a null parrying id, and performShieldBash then counts every target in the corridor as
     * parried.
     */
    public static boolean acceptParry(Lich lich, @Nullable LivingEntity actor) {
        LichCombatState state = state(lich);
        long gameTime = lich.m_9236_().m_46467_();

        if (state.lastParryGameTime == gameTime) {
            return true;
        }

        if (!isCurrentAttackParryable(lich)) {
            return false;
        }

        state.lastParryGameTime = gameTime;
        state.shieldBashParried = true;
        state.parryingEntityId = actor == null ? null : actor.m_20148_();
        return true;
    }

    /**
     * Lines the external parry bridge up with the lich's parryable flag. Nothing happens unless
     * the lich implements TwilightBossParryAccess and the bridge reports it is available. A window
     * opens only if the bridge shows it neither parryable nor already parried, so a window that
     * was just parried is not reopened; a failed open only logs a warning.
     */
    public static void synchronizeParryWindow(Lich lich) {
        if (!(lich instanceof TwilightBossParryAccess parryAccess)) {
            return;
        }

        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();

        if (!bridge.isAvailable()) {
            return;
        }

        if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
            closeParryWindow(lich);
        } else if (!bridge.isParryable(lich)
                && !bridge.isParried(lich)
                && !bridge.openWindow(lich)) {
            BossRefactorTwilightForest.LOGGER.warn(
                    "Unable to open the SenDimS parry window for Lich {}",
                    lich.m_20148_());
        }
    }

    /**
     * Clamped to at least 1 tick, so a zero or negative config value still yields feedback.
     */
    public static int parryFeedbackTicks() {
        return Math.max(1, LichCombatConfig.shieldBashParryFeedbackTicks());
    }

    /**
     * Returns early when lich.m_9236_().f_46443_ is true or combat is disabled. Clones are checked
     * before the phase flag, and the parry sync runs after the state machine, so the window
     * reflects this tick's transitions.
     */
    public static void tick(Lich lich) {
        if (lich.m_9236_().f_46443_ || !customCombatEnabled()) {
            return;
        }

        LichCombatState state = state(lich);

        if (state.customClone) {
            tickCustomClone(lich, state);
        } else if (state.secondPhase) {
            tickSecondPhaseMaster(lich, state);
        } else {
            tickFirstPhaseMaster(lich, state);
        }

        synchronizeParryWindow(lich);
    }

    /**
     * Acts only for an IDLE first-phase non-clone. From here the handler can only count cooldowns
     * down and possibly start a bash; windup and stun ticks are left to tick.
     */
    public static void tickFirstPhaseBackground(Lich lich) {
        if (lich.m_9236_().f_46443_ || !customCombatEnabled()) {
            return;
        }

        LichCombatState state = state(lich);

        if (state.customClone
                || state.secondPhase
                || state.actionState != LichActionState.IDLE) {
            return;
        }

        tickFirstPhaseMaster(lich, state);
    }

    /**
     * Clears the primary telegraph and redraws the corridor only during a bash windup, rebuilding
     * it from the stored origin, direction and tick counts.
     */
    public static void restoreVisualState(Lich lich) {
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);

        if (state(lich).actionState == LichActionState.SHIELD_BASH_WINDUP) {
            setShieldBashTelegraph(lich, state(lich));
        }
    }

    /**
     * Does nothing while custom combat is enabled. Otherwise a clone unlinks from its master and
     * calls m_146870_, while a master has its clone handled by cleanupCustomClone and returns to
     * IDLE; the phase flags are left as they are.
     */
    public static void stopWhenUnusable(Lich lich) {
        if (customCombatEnabled()) {
            return;
        }

        LichCombatState state = state(lich);

        if (state.customClone) {
            clearMasterCloneReference(lich, state);
            lich.m_146870_();
            return;
        }

        cleanupCustomClone(lich);
        enterIdle(lich);
    }

    /**
     * A clone only unlinks from its master, while a master takes its clone down with it; either
     * way any parry window still open on the bridge is closed.
     */
    public static void onRemoved(Lich lich) {
        LichCombatState state = state(lich);

        if (state.customClone) {
            clearMasterCloneReference(lich, state);
        } else {
            cleanupCustomClone(lich);
        }

        closeParryWindow(lich);
    }

    /**
     * Outside a ServerLevel this returns before touching customCloneId. Otherwise the clone is
     * looked up (stored UUID first, then the nearby search), m_146870_ is called on it, and the id
     * is cleared even if no clone was found.
     */
    public static void cleanupCustomClone(Lich master) {
        if (!(master.m_9236_() instanceof ServerLevel)) {
            return;
        }

        LichCombatState state = state(master);
        Lich clone = findLivingCustomClone(master);

        if (clone != null) {
            clone.m_146870_();
        }

        state.customCloneId = null;
    }

    /**
     * Zeroes all three cooldowns so the new phase can act at once, and sets the shield to the
     * configured layer count (a negative config becomes 0). It sets minions to summon to 0 and
     * ends in IDLE, so the next tickSecondPhaseMaster picks the first action.
     */
    private static void enterSecondPhase(Lich lich, LichCombatState state) {
        state.secondPhase = true;
        state.secondPhasePending = false;
        state.shieldBashCooldown = 0;
        state.summonCooldown = 0;
        state.meleeCooldown = 0;

        int shieldLayers = Math.max(0, LichCombatConfig.secondPhaseShieldLayers());
        lich.setShieldStrength(shieldLayers);
        state.shieldLayers = shieldLayers;
        lich.setMinionsToSummon(0);
        enterIdle(lich);
    }

    /**
     * Only IDLE, SHIELD_BASH_WINDUP and STUNNED are handled here; any other action state is forced
     * back to IDLE.
     */
    private static void tickFirstPhaseMaster(Lich lich, LichCombatState state) {
        decrementCooldowns(state);

        switch (state.actionState) {
            case IDLE -> {
                LivingEntity target = lich.m_5448_();

                // Cooldowns were decremented just above, so a shield-bash cooldown of 1 on entry
                // drops to 0 and the bash starts in this same tick.
                if (!state.secondPhase
                        && !state.customClone
                        && isRetainableTarget(lich, target)
                        && state.shieldBashCooldown <= 0) {
                    beginShieldBash(lich, state, target);
                }
            }
            case SHIELD_BASH_WINDUP -> tickShieldBashWindup(lich, state);
            case STUNNED -> tickStunned(lich, state);
            default -> enterIdle(lich);
        }
    }

    /**
     * The switch has no default, so an action state not listed here leaves the master unchanged on
     * this tick.
     */
    private static void tickSecondPhaseMaster(Lich lich, LichCombatState state) {
        decrementCooldowns(state);

        switch (state.actionState) {
            case IDLE -> beginNextMasterAction(lich, state);
            case CRUISE -> tickCruise(lich, state);
            case SUMMON_WINDUP -> tickSummonWindup(lich, state);
            case SHIELD_BASH_WINDUP -> tickShieldBashWindup(lich, state);
            case STUNNED -> tickStunned(lich, state);
        }
    }

    /**
     * m_20331_(true) is set again on every tick. The clone calls m_146870_ as soon as its master
     * is missing or invalid, or no longer names this clone's UUID as customCloneId, so a
     * superseded clone does not keep acting.
     */
    private static void tickCustomClone(Lich clone, LichCombatState state) {
        clone.m_20331_(true);

        Lich master = findMaster(clone, state);

        if (!isValidMaster(master) || !clone.m_20148_().equals(state(master).customCloneId)) {
            clone.m_146870_();
            return;
        }

        LivingEntity masterTarget = master.m_5448_();

        // The clone takes the master's target only when its own target fails the combat checks and
        // the master's target passes them.
        if (!isRetainableTarget(clone, clone.m_5448_())
                && isRetainableTarget(clone, masterTarget)) {
            clone.m_6710_(masterTarget);
        }

        if (state.actionState == LichActionState.SHIELD_BASH_WINDUP) {
            tickShieldBashWindup(clone, state);
            return;
        }

        // The lifetime counts only outside the windup. Once it reaches the configured limit, a
        // bash starts toward the clone's own target; a null target makes lockDirection use its
        // fallbacks.
        state.cloneLifetimeTicks++;

        if (state.cloneLifetimeTicks >= LichCombatConfig.cloneLifetimeTicks()) {
            beginShieldBash(clone, state, clone.m_5448_());
        }
    }

    /**
     * With no combat-valid target the master re-enters IDLE, reapplying enterIdle each tick.
     * Otherwise it summons when the rules allow and cruises if not; false is passed for the clone
     * flag because only masters reach this path.
     */
    private static void beginNextMasterAction(Lich lich, LichCombatState state) {
        if (!isRetainableTarget(lich, lich.m_5448_())) {
            enterIdle(lich);
            return;
        }

        if (LichCombatRules.shouldSummonClone(
                state.secondPhase,
                false,
                findLivingCustomClone(lich) != null,
                state.summonCooldown)) {
            beginSummon(lich, state);
        } else {
            beginCruise(lich, state);
        }
    }

    /**
     * Each tick the lich is steered at the target through m_21573_ and m_21563_ and may melee.
     * When the duration runs out, the next action is chosen in the order summon, shield bash,
     * another cruise. Losing the target at any point drops to IDLE.
     */
    private static void tickCruise(Lich lich, LichCombatState state) {
        LivingEntity target = lich.m_5448_();

        if (!isRetainableTarget(lich, target)) {
            enterIdle(lich);
            return;
        }

        lich.m_21573_().m_5624_(target, LichCombatConfig.meleeSpeed());
        lich.m_21563_().m_24960_(target, 30.0F, lich.m_8132_());
        tickOrdinaryMelee(lich, target, state);

        state.stateTicks++;

        // For example, a 40-tick cruise: stateTicks reaches 40 on the 40th tick, 40 < 40 fails,
        // and the next action is chosen then.
        if (state.stateTicks < state.stateDuration) {
            return;
        }

        if (LichCombatRules.shouldSummonClone(
                true,
                false,
                findLivingCustomClone(lich) != null,
                state.summonCooldown)) {
            beginSummon(lich, state);
            return;
        }

        if (state.shieldBashCooldown <= 0) {
            beginShieldBash(lich, state, target);
            return;
        }

        beginCruise(lich, state);
    }

    /**
     * Melee happens only off cooldown, within reach and when m_148306_ passes. Reach is twice the
     * lich's m_20205_ plus the target's, compared with reach * reach: with 0.6 for both, reach is
     * 1.8 and the limit is 3.24.
     */
    private static void tickOrdinaryMelee(Lich lich, LivingEntity target, LichCombatState state) {
        if (state.meleeCooldown > 0) {
            return;
        }

        double reach = lich.m_20205_() * 2.0 + target.m_20205_();

        if (lich.m_20280_(target) > reach * reach || !lich.m_21574_().m_148306_(target)) {
            return;
        }

        lich.m_6674_(InteractionHand.MAIN_HAND);

        // The bonus magic hit follows only when m_7327_ returns true, but the melee cooldown is
        // set whether or not the attack landed.
        if (lich.m_7327_(target)) {
            onSuccessfulMeleeHit(lich, target);
        }

        state.meleeCooldown = Math.max(0, LichCombatConfig.meleeCooldownTicks());
    }

    /**
     * The cruise length comes from the rules, given the configured minimum and maximum plus
     * m_217043_().m_188500_(). Entering cruise also wipes bash and parry leftovers, clears the
     * telegraph and closes the parry window.
     */
    private static void beginCruise(Lich lich, LichCombatState state) {
        enterState(
                state,
                LichActionState.CRUISE,
                LichCombatRules.cruiseTicks(
                        LichCombatConfig.cruiseMinimumTicks(),
                        LichCombatConfig.cruiseMaximumTicks(),
                        lich.m_217043_().m_188500_()));
        clearAttackState(state);
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        closeParryWindow(lich);
    }

    /**
     * Unlike beginCruise, this does not close the parry window itself; the following
     * synchronizeParryWindow call handles it according to whether the rules treat SUMMON_WINDUP as
     * parryable.
     */
    private static void beginSummon(Lich lich, LichCombatState state) {
        enterState(state, LichActionState.SUMMON_WINDUP, LichCombatConfig.summonWindupTicks());
        stopHorizontalMovement(lich);
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
    }

    /**
     * Losing the target does not cancel the windup; it only stops the facing update. At the end a
     * clone spawns only if none is alive, the summon cooldown starts either way, and the master
     * goes back to cruising.
     */
    private static void tickSummonWindup(Lich lich, LichCombatState state) {
        stopHorizontalMovement(lich);

        LivingEntity target = lich.m_5448_();

        if (isRetainableTarget(lich, target)) {
            lich.m_21563_().m_24960_(target, 30.0F, lich.m_8132_());
        }

        state.stateTicks++;

        if (state.stateTicks < state.stateDuration) {
            return;
        }

        if (findLivingCustomClone(lich) == null) {
            spawnCustomClone(lich);
        }

        state.summonCooldown = Math.max(0, LichCombatConfig.summonCooldownTicks());
        beginCruise(lich, state);
    }

    /**
     * Outside a ServerLevel nothing spawns. The clone is placed 3.0 units from the master at an
     * angle of m_188500_ times a full turn: a value of 0.25 gives π/2, so the offset is 0 on x and
     * 3 on z.
     */
    private static void spawnCustomClone(Lich master) {
        if (!(master.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        Lich clone = new Lich(level, master);
        double angle = master.m_217043_().m_188500_() * Math.PI * 2.0;
        double distance = 3.0;

        clone.m_7678_(
                master.m_20185_() + Math.cos(angle) * distance,
                master.m_20186_(),
                master.m_20189_() + Math.sin(angle) * distance,
                master.m_146908_(),
                master.m_146909_());
        clone.setMaster(master);
        clone.setShadowClone(true);
        clone.m_20331_(true);
        clone.m_6710_(master.m_5448_());

        // The clone's state is filled in before m_7967_ so it is already marked as a custom clone
        // when added. The master records the clone's UUID only if m_7967_ returns true.
        LichCombatState cloneState = state(clone);
        cloneState.customClone = true;
        cloneState.masterId = master.m_20148_();
        cloneState.cloneLifetimeTicks = 0;
        enterState(cloneState, LichActionState.IDLE, 0);

        if (level.m_7967_(clone)) {
            state(master).customCloneId = clone.m_20148_();
        }
    }

    /**
     * Origin and a horizontal unit direction are captured once, so the telegraph and the hit
     * corridor stay fixed while the lich or target moves. Any shield layer makes the bash
     * empowered and consumes one (3 layers become 2, and the tracked count follows). Parry flags
     * are reset so an earlier parry cannot carry over.
     */
    private static void beginShieldBash(Lich lich, LichCombatState state, @Nullable LivingEntity target) {
        enterState(state, LichActionState.SHIELD_BASH_WINDUP, LichCombatConfig.shieldBashWindupTicks());
        state.originX = lich.m_20185_();
        state.originY = lich.m_20186_();
        state.originZ = lich.m_20189_();
        lockDirection(lich, target, state);
        state.secondPhasePending = false;
        state.shieldBashEmpowered = lich.getShieldStrength() > 0;

        if (state.shieldBashEmpowered) {
            lich.setShieldStrength(lich.getShieldStrength() - 1);
            state.shieldLayers = lich.getShieldStrength();
        }

        state.shieldBashParried = false;
        state.parryingEntityId = null;
        stopHorizontalMovement(lich);
        setShieldBashTelegraph(lich, state);
    }

    /**
     * Each windup tick holds the lich still, keeps it looking along the locked direction at
     * originY plus m_20192_, and refreshes the telegraph so its progress grows with stateTicks.
     */
    private static void tickShieldBashWindup(Lich lich, LichCombatState state) {
        stopHorizontalMovement(lich);
        lich.m_21563_().m_24950_(
                state.originX + state.directionX,
                state.originY + lich.m_20192_(),
                state.originZ + state.directionZ,
                30.0F,
                lich.m_8132_());
        setShieldBashTelegraph(lich, state);

        state.stateTicks++;

        if (state.stateTicks < state.stateDuration) {
            return;
        }

        // Order after the bash: the hit resolves first, then the telegraph and parry window are
        // cleared, then a clone unlinks and calls m_146870_ before any master logic. A deferred
        // phase change wins over the cooldown and stun, since enterSecondPhase zeroes cooldowns
        // and goes IDLE.
        boolean defended = performShieldBash(lich, state);
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        closeParryWindow(lich);

        if (state.customClone) {
            clearMasterCloneReference(lich, state);
            lich.m_146870_();
            return;
        }

        if (state.secondPhasePending) {
            enterSecondPhase(lich, state);
            return;
        }

        state.shieldBashCooldown = Math.max(0, LichCombatConfig.shieldBashCooldownTicks());

        // The cooldown is already set. A parried or shield-blocked bash stuns the master;
        // otherwise phase two returns to cruise and phase one to IDLE.
        if (defended) {
            beginStun(lich, state);
        } else if (state.secondPhase) {
            beginCruise(lich, state);
        } else {
            enterIdle(lich);
        }
    }

    /**
     * A coarse box around the start and end points feeds the entity query, and
     * intersectsLockedCorridor then does the exact test. For origin (0,64,0), direction (1,0),
     * length 6, halfWidth 1 and height 3, the box spans x -1..7, y 64..67, z -1..1. Returns true
     * if a registered parry exists even with nobody hit, or any target in the corridor parried or
     * blocked.
     */
    private static boolean performShieldBash(Lich lich, LichCombatState state) {
        double length = Math.max(0.0, LichCombatConfig.shieldBashLength());
        double halfWidth = Math.max(0.0, LichCombatConfig.shieldBashHalfWidth());
        double height = Math.max(0.0, LichCombatConfig.shieldBashHeight());
        double endX = state.originX + state.directionX * length;
        double endZ = state.originZ + state.directionZ * length;
        AABB candidates = new AABB(
                Math.min(state.originX, endX) - halfWidth,
                state.originY,
                Math.min(state.originZ, endZ) - halfWidth,
                Math.max(state.originX, endX) + halfWidth,
                state.originY + height,
                Math.max(state.originZ, endZ) + halfWidth);
        // One damage source is built once and shared by the block check and every hit, so all
        // targets see the same source.
        DamageSource source = lich.m_269291_().m_269333_(lich);
        float damage = (float) LichCombatRules.shieldBashDamage(
                attackDamage(lich),
                LichCombatConfig.shieldBashDamageMultiplier(),
                LichCombatConfig.shieldBashShieldMultiplier(),
                state.shieldBashEmpowered);
        boolean defended = state.shieldBashParried;

        for (LivingEntity target : combatTargets(lich, candidates)) {
            AABB targetBounds = target.m_20191_();

            if (!LichCombatRules.intersectsLockedCorridor(
                    target.m_20185_(),
                    targetBounds.f_82289_,
                    targetBounds.f_82292_,
                    target.m_20189_(),
                    target.m_20205_(),
                    state.originX,
                    state.originY,
                    state.originZ,
                    state.directionX,
                    state.directionZ,
                    length,
                    halfWidth,
                    height)) {
                continue;
            }

            // A parry with a known actor protects only that actor; a null actor id protects
            // everyone in the corridor. The rules then decide damage and knockback separately from
            // the blocked and parried flags.
            boolean parried = state.shieldBashParried
                    && (state.parryingEntityId == null || target.m_20148_().equals(state.parryingEntityId));
            boolean blocked = isShieldBlocking(target, source);
            LichCombatRules.ShieldBashHitDecision decision =
                    LichCombatRules.shieldBashHitDecision(blocked, parried);

            if (decision.dealsDamage()) {
                target.m_6469_(source, damage);
            }

            if (decision.appliesKnockback()) {
                applyShieldBashKnockback(target, state);
            }

            defended |= parried || blocked;
        }

        return defended;
    }

    /**
     * Only a ServerPlayer whose m_21211_ item is a ShieldItem and whose m_21275_ check passes for
     * this source counts as blocking; other entities never block here.
     */
    private static boolean isShieldBlocking(LivingEntity target, DamageSource source) {
        return target instanceof ServerPlayer player
                && player.m_21211_().m_41720_() instanceof ShieldItem
                && player.m_21275_(source);
    }

    /**
     * Knockback is passed the negated locked direction. Afterwards the vertical velocity is raised
     * to at least the configured value, without lowering a larger existing one, and f_19812_ is
     * set.
     */
    private static void applyShieldBashKnockback(LivingEntity target, LichCombatState state) {
        target.m_147240_(
                LichCombatConfig.shieldBashHorizontalKnockback(),
                -state.directionX,
                -state.directionZ);

        Vec3 movement = target.m_20184_();
        target.m_20334_(
                movement.f_82479_,
                Math.max(movement.f_82480_, LichCombatConfig.shieldBashVerticalVelocity()),
                movement.f_82481_);
        target.f_19812_ = true;
    }

    /**
     * Attack leftovers are cleared at stun start, so the parry state does not outlive the bash
     * that caused it.
     */
    private static void beginStun(Lich lich, LichCombatState state) {
        enterState(state, LichActionState.STUNNED, LichCombatConfig.shieldBashStunTicks());
        clearAttackState(state);
        stopHorizontalMovement(lich);
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
    }

    /**
     * When the stun ends, phase two resumes cruising and phase one returns to IDLE.
     */
    private static void tickStunned(Lich lich, LichCombatState state) {
        stopHorizontalMovement(lich);
        state.stateTicks++;

        if (state.stateTicks < state.stateDuration) {
            return;
        }

        if (state.secondPhase) {
            beginCruise(lich, state);
        } else {
            enterIdle(lich);
        }
    }

    /**
     * Each cooldown drops by one per call and stops at 0, so the values never go negative.
     */
    private static void decrementCooldowns(LichCombatState state) {
        if (state.shieldBashCooldown > 0) {
            state.shieldBashCooldown--;
        }

        if (state.summonCooldown > 0) {
            state.summonCooldown--;
        }

        if (state.meleeCooldown > 0) {
            state.meleeCooldown--;
        }
    }

    /**
     * Flattens the vector from the lich to the target onto x and z. It falls back to the flattened
     * m_20154_, then to (0,0,1), whenever the squared length is under 1.0E-8. For example, an
     * offset of (3, y, 4) flattens to (3,0,4) and normalises to (0.6,0,0.8).
     */
    private static void lockDirection(Lich lich, @Nullable LivingEntity target, LichCombatState state) {
        Vec3 direction = target == null
                ? lich.m_20154_()
                : target.m_20182_().m_82546_(lich.m_20182_());

        direction = direction.m_82542_(1.0, 0.0, 1.0);

        if (direction.m_82556_() < 1.0E-8) {
            direction = lich.m_20154_().m_82542_(1.0, 0.0, 1.0);
        }

        if (direction.m_82556_() < 1.0E-8) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }

        direction = direction.m_82541_();
        state.directionX = direction.f_82479_;
        state.directionZ = direction.f_82481_;
    }

    /**
     * Progress comes from windupProgress over stateTicks and stateDuration, so calling this every
     * windup tick animates the corridor.
     */
    private static void setShieldBashTelegraph(Lich lich, LichCombatState state) {
        access(lich).bossRefactorTF$setPrimaryTelegraph(new AttackTelegraph(
                AttackTelegraphShape.CORRIDOR,
                (float) state.originX,
                (float) state.originY,
                (float) state.originZ,
                (float) state.directionX,
                (float) state.directionZ,
                (float) LichCombatConfig.shieldBashLength(),
                (float) LichCombatConfig.shieldBashHalfWidth(),
                0.0F,
                AttackTelegraph.windupProgress(state.stateTicks, state.stateDuration)));
    }

    private static List<LivingEntity> combatTargets(Lich lich, AABB bounds) {
        return lich.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> isCombatTarget(lich, target));
    }

    /**
     * Excludes the lich itself, every Lich (so master and clones never hit each other), entities
     * failing m_6084_ or with m_213877_ set, entities passing m_7307_, and players for which
     * m_7500_ or m_5833_ holds.
     */
    private static boolean isCombatTarget(Lich lich, LivingEntity target) {
        return target != lich
                && !(target instanceof Lich)
                && target.m_6084_()
                && !target.m_213877_()
                && !lich.m_7307_(target)
                && (!(target instanceof Player player)
                || !player.m_7500_() && !player.m_5833_());
    }

    /**
     * Null-safe wrapper for targets read from m_5448_, which may be null.
     */
    private static boolean isRetainableTarget(Lich lich, @Nullable LivingEntity target) {
        return target != null && isCombatTarget(lich, target);
    }

    /**
     * Tries the stored UUID through m_8791_ first, then searches Lich entities within
     * CLONE_SEARCH_RANGE. The first match is cached as customCloneId and no match clears it, so
     * this lookup also repairs a stale id. Outside a ServerLevel it returns null without touching
     * the id.
     */
    @Nullable
    private static Lich findLivingCustomClone(Lich master) {
        if (!(master.m_9236_() instanceof ServerLevel level)) {
            return null;
        }

        UUID cloneId = state(master).customCloneId;

        if (cloneId != null
                && level.m_8791_(cloneId) instanceof Lich clone
                && isOwnedLivingCustomClone(master, clone)) {
            return clone;
        }

        List<Lich> nearby = master.m_9236_().m_6443_(
                Lich.class,
                master.m_20191_().m_82400_(CLONE_SEARCH_RANGE),
                candidate -> isOwnedLivingCustomClone(master, candidate));

        if (nearby.isEmpty()) {
            state(master).customCloneId = null;
            return null;
        }

        Lich clone = nearby.get(0);
        state(master).customCloneId = clone.m_20148_();
        return clone;
    }

    /**
     * Ownership is decided by the candidate's stored masterId rather than getMasterLich, and
     * excludes the master itself and candidates failing m_6084_ or flagged by m_213877_.
     */
    private static boolean isOwnedLivingCustomClone(Lich master, Lich candidate) {
        LichCombatState candidateState = state(candidate);

        return candidate != master
                && candidate.m_6084_()
                && !candidate.m_213877_()
                && candidateState.customClone
                && master.m_20148_().equals(candidateState.masterId);
    }

    /**
     * Prefers getMasterLich and caches its UUID. If that is null, it falls back to the stored
     * masterId through m_8791_ in a ServerLevel and re-links with setMaster; returns null when
     * neither resolves.
     */
    @Nullable
    private static Lich findMaster(Lich clone, LichCombatState state) {
        Lich directMaster = clone.getMasterLich();

        if (directMaster != null) {
            state.masterId = directMaster.m_20148_();
            return directMaster;
        }

        if (state.masterId != null
                && clone.m_9236_() instanceof ServerLevel level
                && level.m_8791_(state.masterId) instanceof Lich master) {
            clone.setMaster(master);
            return master;
        }

        return null;
    }

    /**
     * A master stays valid for its clone only while m_6084_ holds, m_213877_ does not, and it is
     * in phase two; leaving any of these makes the clone remove itself.
     */
    private static boolean isValidMaster(@Nullable Lich master) {
        return master != null
                && master.m_6084_()
                && !master.m_213877_()
                && state(master).secondPhase;
    }

    /**
     * Clears the master's customCloneId only when it still names this clone, so a newer clone's
     * reference is left intact.
     */
    private static void clearMasterCloneReference(Lich clone, LichCombatState cloneState) {
        Lich master = findMaster(clone, cloneState);

        if (master != null && clone.m_20148_().equals(state(master).customCloneId)) {
            state(master).customCloneId = null;
        }
    }

    /**
     * Clears only the bash-specific flags; lastParryGameTime is kept, so the one-parry-per-tick
     * guard still holds.
     */
    private static void clearAttackState(LichCombatState state) {
        state.shieldBashEmpowered = false;
        state.shieldBashParried = false;
        state.parryingEntityId = null;
    }

    /**
     * Every transition restarts stateTicks at 0. Negative durations become 0, and a duration of 0
     * or 1 finishes on the first tick, since 1 < 0 and 1 < 1 both fail.
     */
    private static void enterState(LichCombatState state, LichActionState actionState, int duration) {
        state.actionState = actionState;
        state.stateTicks = 0;
        state.stateDuration = Math.max(0, duration);
    }

    /**
     * Resets the counters, attack flags, m_21573_ via m_26573_, telegraph and parry window;
     * cooldowns and phase flags are left untouched.
     */
    private static void enterIdle(Lich lich) {
        LichCombatState state = state(lich);
        enterState(state, LichActionState.IDLE, 0);
        clearAttackState(state);
        lich.m_21573_().m_26573_();
        access(lich).bossRefactorTF$setPrimaryTelegraph(AttackTelegraph.NONE);
        closeParryWindow(lich);
    }

    /**
     * Zeroes x and z motion but keeps the y component, so vertical movement carries on while the
     * lich is held in place.
     */
    private static void stopHorizontalMovement(Lich lich) {
        lich.m_21573_().m_26573_();
        Vec3 movement = lich.m_20184_();
        lich.m_20334_(0.0, movement.f_82480_, 0.0);
    }

    /**
     * Closes the window only when the bridge is available and currently shows the lich as
     * parryable; a failed close only logs a warning.
     */
    private static void closeParryWindow(Lich lich) {
        TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();

        if (bridge.isAvailable()
                && bridge.isParryable(lich)
                && !bridge.closeWindow(lich)) {
            BossRefactorTwilightForest.LOGGER.warn(
                    "Unable to close the SenDimS parry window for Lich {}",
                    lich.m_20148_());
        }
    }

    /**
     * Base value for both the bonus melee hit and the shield bash damage, read from
     * Attributes.f_22281_ on the lich.
     */
    private static double attackDamage(Lich lich) {
        return lich.m_21133_(Attributes.f_22281_);
    }

    /**
     * Resolves the damage type from the level's registry on each call, and passes the lich as both
     * the direct and the causing entity.
     */
    private static DamageSource meleeMagicDamageSource(Lich lich) {
        Holder.Reference<DamageType> damageType = lich.m_9236_()
                .m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(MELEE_MAGIC_DAMAGE);

        return new DamageSource(damageType, lich, lich);
    }

    /**
     * All combat data lives on the entity itself, reached by casting to LichCombatAccess; a Lich
     * that does not implement it makes the cast throw ClassCastException.
     */
    private static LichCombatState state(Lich lich) {
        return access(lich).bossRefactorTF$getLichCombatState();
    }

    private static LichCombatAccess access(Lich lich) {
        return (LichCombatAccess) lich;
    }
}
