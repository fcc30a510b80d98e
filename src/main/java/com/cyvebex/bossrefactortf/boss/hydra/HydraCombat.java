/*
 * Runs a per-tick combat state machine for a Hydra boss that replaces vanilla head attacks with
 * custom melee windups, a targeted fireball, an expanding ground fire circle and delayed fire
 * beams. All mutable data lives in one HydraCombatState fetched from the hydra through
 * HydraCombatAccess, so every entry point shares the same cooldowns, locked aim point, active head
 * index and beam list. tick works in a fixed order: it initializes and decrements counters,
 * updates the phase, resolves beams, runs the handler for the current action state, and then
 * pushes head targets, visual state, telegraphs and the parry window. The parry hooks and a shield
 * block both cut a melee windup short into a longer recovery. The fireball entity calls back into
 * the aura and explosion methods, and turning the config flag off wipes the custom state.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import com.cyvebex.bossrefactortf.BossRefactorTwilightForest;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryBridge;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.registry.BossRefactorTwilightForestEntities;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHeadContainer;

/**
 * Custom-combat controller that decides when and how the Hydra attacks.
 */
public final class HydraCombat {
	/**
	 * Holds only static methods, so no instance is ever made.
	 */
	private HydraCombat() {
	}

	/**
	 * The config value is read on every call, so toggling it takes effect on the next tick without
	 * a restart.
	 */
	public static boolean customCombatEnabled() {
		return BossRefactorTwilightForestConfig.HYDRA.enabled.get();
	}

	/**
	 * While a custom action runs, stops every active head's vanilla attack and secondary-attack
	 * flag so the two systems never swing at once. In IDLE it returns early, so vanilla heads may
	 * still act between custom attacks.
	 */
	public static void enforceCustomAttackOwnership(Hydra hydra) {
		if (hydra.m_9236_().f_46443_ || !customCombatEnabled()) return;

		HydraCombatState state = state(hydra);
		if (state.actionState == HydraActionState.IDLE) return;

		for (HydraHeadContainer head : activeContainers(hydra)) {
			head.isSecondaryAttacking = false;
			if (head.isAttacking()) {
				head.endCurrentAction();
			}
		}
	}

	/**
	 * True means vanilla must not pick a new attack. It returns true during any custom action, and
	 * also while idle when a custom cooldown is at 1 or less. For example, ordinaryAttackCooldown
	 * == 1 blocks vanilla for the tick before tickIdle can start a melee.
	 */
	public static boolean shouldSuppressVanillaAttackSelection(Hydra hydra) {
		if (!customCombatEnabled()) return false;

		HydraCombatState state = state(hydra);
		if (state.actionState != HydraActionState.IDLE) return true;
		// Before the first tick initializes combat, all cooldowns are still zero and would block
		// vanilla forever. A vanilla attack already in progress is also left alone, because
		// tickIdle waits for it to end.
		if (!state.combatInitialized || hasVanillaAttackInProgress(hydra)) return false;

		// While idle, keep vanilla from starting an attack just before a custom attack becomes ready.
		return state.fireLordCooldown <= 1 || state.evilFireballCooldown <= 1 || state.ordinaryAttackCooldown <= 1;
	}

	public static void tick(Hydra hydra) {
		if (hydra.m_9236_().f_46443_) return;
		if (!customCombatEnabled()) {
			clearWhenDisabled(hydra);
			return;
		}

		HydraCombatState state = state(hydra);
		// Only the first call after creation or after clearWhenDisabled has any effect.
		initializeCombat(state);
		synchronizeBaseAttackDamage(hydra);
		// Cooldowns tick before the action switch, so a cooldown that reaches 0 here can start its
		// attack in this same tick.
		decrementCooldowns(state);
		updateSecondPhase(hydra, state);
		// Beams are resolved before any new ones are added below. A beam spawned this tick
		// therefore takes its first particles and decrement on the next tick.
		tickBeams(hydra, state);
		tickSecondPhaseBeams(hydra, state);

		switch (state.actionState) {
			case IDLE -> tickIdle(hydra, state);
			case WINDUP -> tickWindup(hydra, state);
			case RECOVERY -> tickRecovery(hydra, state);
			case FIRE_LORD -> tickFireLord(hydra, state);
			case EVIL_FIREBALL_WINDUP -> tickEvilFireballWindup(hydra, state);
		}

		// These syncs run after the switch so clients see the state chosen in this tick.
		synchronizeHeadTargets(hydra, state);
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
		// Runs last so the parry window follows the action state that the switch just set.
		synchronizeParryWindow(hydra);
	}

	/**
	 * Only a custom melee windup can be parried. Fireball windups, fire lord and recovery cannot.
	 */
	public static boolean isCurrentAttackParryable(Hydra hydra) {
		HydraCombatState state = state(hydra);
		return state.actionState == HydraActionState.WINDUP && state.skill.isCustomMelee();
	}

	/**
	 * Returns true when the parry is taken. A repeat call in the same game tick is also reported
	 * as taken, without interrupting again.
	 */
	public static boolean acceptParry(Hydra hydra) {
		HydraCombatState state = state(hydra);
		long gameTime = hydra.m_9236_().m_46467_();
		if (state.lastParryGameTime == gameTime) {
			// A volley cannot interrupt the same head twice in one game tick.
			return true;
		}
		if (!isCurrentAttackParryable(hydra)) return false;

		// The time is recorded before the interrupt. Afterwards the state is RECOVERY, so a later
		// call in the same tick would otherwise fail the parryable check and return false.
		state.lastParryGameTime = gameTime;
		interruptCurrentHead(hydra, state);
		return true;
	}

	/**
	 * Re-sends visual and telegraph data from the current state without advancing any counter or
	 * cooldown.
	 */
	public static void restoreVisualState(Hydra hydra) {
		if (!customCombatEnabled()) {
			clearWhenDisabled(hydra);
			return;
		}

		HydraCombatState state = state(hydra);
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
	}

	/**
	 * Sets the starting cooldowns from config. Fire lord uses its own initial delay here, while
	 * later uses reset it to fireLordCooldownTicks.
	 */
	private static void initializeCombat(HydraCombatState state) {
		if (state.combatInitialized) return;

		state.combatInitialized = true;
		state.ordinaryAttackCooldown = BossRefactorTwilightForestConfig.HYDRA.ordinaryAttackIntervalTicks.get();
		state.evilFireballCooldown = BossRefactorTwilightForestConfig.HYDRA.evilFireballCooldownTicks.get();
		state.fireLordCooldown = BossRefactorTwilightForestConfig.HYDRA.fireLordInitialDelayTicks.get();
		state.secondPhaseBeamCooldown = BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamIntervalTicks.get();
	}

	/**
	 * Picks at most one attack per tick, in priority order: fire lord, then evil fireball, then
	 * ordinary melee. Nothing starts while a vanilla head attack is still running.
	 */
	private static void tickIdle(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.m_5448_();
		if (!isRetainableTarget(hydra, target)) return;

		if (hasVanillaAttackInProgress(hydra)) {
			return;
		}

		if (state.fireLordCooldown <= 0) {
			beginFireLord(hydra, target, state);
			return;
		}

		if (state.evilFireballCooldown <= 0) {
			int headIndex = randomIdleHead(hydra);
			// When no head is idle, the fireball cooldown stays at 0 and is retried next tick. The
			// return also stops a melee from starting in this tick.
			if (headIndex >= 0) beginEvilFireball(hydra, target, state, headIndex);
			return;
		}

		if (state.ordinaryAttackCooldown <= 0) {
			int headIndex = randomIdleHead(hydra);
			// The skill comes from a random int passed to HydraCombatRules.customMeleeSkill.
			// beginOrdinaryAttack sends anything that is not custom melee straight to recovery.
			if (headIndex >= 0) beginOrdinaryAttack(hydra, target, state, HydraCombatRules.customMeleeSkill(hydra.m_217043_().m_188502_()), headIndex);
		}
	}

	private static void tickWindup(Hydra hydra, HydraCombatState state) {
		// A windup is dropped into recovery as soon as its head goes inactive or the target is no
		// longer valid.
		if (!hasUsableHead(hydra, state.activeHeadIndex) || !isRetainableTarget(hydra, hydra.m_5448_())) {
			beginRecovery(hydra, state);
			return;
		}

		state.actionTicks++;
		// With actionDuration 20, the strike happens on the 20th windup tick. A duration of 0
		// strikes on the first tick, because actionTicks is already 1 by then.
		if (state.actionTicks < state.actionDuration) return;

		// The result is true only when a player shield-blocked the hit. That case is handled like
		// a parry, with the longer interrupt recovery and its sound.
		boolean defended = performOrdinaryAttack(hydra, state);
		if (defended) {
			interruptCurrentHead(hydra, state);
		} else {
			beginRecovery(hydra, state);
		}
	}

	/**
	 * Counts up to actionDuration and then returns to IDLE. Cooldowns other than the ordinary one
	 * keep running during this time.
	 */
	private static void tickRecovery(Hydra hydra, HydraCombatState state) {
		state.actionTicks++;
		if (state.actionTicks >= state.actionDuration) {
			enterIdle(state);
		}
	}

	/**
	 * Unlike a melee windup, this checks only the head while charging. Target validity is checked
	 * once, at release.
	 */
	private static void tickEvilFireballWindup(Hydra hydra, HydraCombatState state) {
		if (!hasUsableHead(hydra, state.activeHeadIndex)) {
			beginRecovery(hydra, state);
			return;
		}
		state.actionTicks++;
		if (state.actionTicks < state.actionDuration) return;

		Vec3 origin = attackOrigin(hydra, state.activeHeadIndex);
		// Aims at the locked point raised by 1.0, so the shot travels toward a spot above the
		// locked position rather than at its base.
		Vec3 direction = new Vec3(
				state.lockedX - origin.f_82479_,
				state.lockedY + 1.0D - origin.f_82480_,
				state.lockedZ - origin.f_82481_);
		// If the head sits almost exactly on that point, the locked horizontal direction is used
		// instead, so normalizing never divides by a near-zero length.
		if (direction.m_82556_() < 1.0E-6D) {
			direction = new Vec3(state.directionX, 0.0D, state.directionZ);
		}
		direction = direction.m_82541_();

		// Only a Player target gets a fireball. Either way the action ends in recovery, and the
		// fireball cooldown was already reset in beginEvilFireball.
		if (hydra.m_5448_() instanceof Player target && isRetainableTarget(hydra, target)) {
			HydraEvilFireball fireball = new HydraEvilFireball(
					BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(), hydra.m_9236_());
			// The projectile spawns 2 blocks along the aim from the head origin.
			fireball.initialize(hydra, target, origin.m_82549_(direction.m_82490_(2.0D)), direction, state.secondPhase);
			hydra.m_9236_().m_7967_(fireball);
			hydra.m_5496_(SoundEvents.f_11923_, 3.0F, 0.55F);
			beginRecovery(hydra, state);
		} else {
			beginRecovery(hydra, state);
		}
	}

	/**
	 * Runs for the full duration even if the target is lost. The circle stays at the locked ground
	 * point while its radius grows with actionTicks.
	 */
	private static void tickFireLord(Hydra hydra, HydraCombatState state) {
		state.actionTicks++;
		double radius = fireLordRadius(state);

		emitFireLordParticles(hydra, state, radius);

		int damageInterval = BossRefactorTwilightForestConfig.HYDRA.fireLordDamageIntervalTicks.get();
		// Damage lands when actionTicks is a multiple of the interval. With an interval of 10 that
		// is ticks 10, 20 and 30.
		if (state.actionTicks % damageInterval == 0) {
			// The multiplier is recomputed from the number of currently active heads on each
			// damage tick.
			float multiplier = HydraCombatRules.fireLordMultiplier(
					BossRefactorTwilightForestConfig.HYDRA.fireLordDamageMultiplier.get().floatValue(),
					BossRefactorTwilightForestConfig.HYDRA.fireLordDamagePerHead.get().floatValue(),
					countActiveHeads(hydra));
			damageFireCircle(hydra, new Vec3(state.lockedX, state.lockedY, state.lockedZ), radius, multiplier);
		}

		int beamInterval = BossRefactorTwilightForestConfig.HYDRA.fireLordBeamIntervalTicks.get();
		// Beam bursts run on their own interval and are centred on the locked point. Their targets
		// are searched within the beam scatter box there.
		if (state.actionTicks % beamInterval == 0) {
			spawnTargetedBeams(
					hydra,
					state,
					new Vec3(state.lockedX, state.lockedY, state.lockedZ),
					BossRefactorTwilightForestConfig.HYDRA.fireLordBeamCount.get(),
					BossRefactorTwilightForestConfig.HYDRA.fireLordBeamScatter.get(),
					BossRefactorTwilightForestConfig.HYDRA.fireLordBeamRadius.get(),
					BossRefactorTwilightForestConfig.HYDRA.fireLordBeamWindupTicks.get());
		}

		if (state.actionTicks >= state.actionDuration) {
			beginRecovery(hydra, state);
		}
	}

	/**
	 * The melee cooldown is not touched here. beginRecovery resets it, and decrementCooldowns only
	 * lowers it in IDLE, so the interval is measured from the end of each attack.
	 */
	private static void beginOrdinaryAttack(Hydra hydra, LivingEntity target, HydraCombatState state, HydraSkill skill, int headIndex) {
		if (!skill.isCustomMelee() || headIndex < 0) {
			beginRecovery(hydra, state);
			return;
		}

		state.skill = skill;
		state.activeHeadIndex = headIndex;
		state.recoveryVisualProgress = 0.0F;
		// Locks the target position and horizontal direction now, so the swing area follows the
		// locked direction even if the target moves during the windup.
		lockTarget(hydra, target, state);
		hydra.hc[headIndex].setTargetEntity(target);
		enterState(state, HydraActionState.WINDUP, windupTicks(skill));
	}

	/**
	 * Places the circle fireLordGroundDistance ahead of the hydra toward the target and snaps its
	 * height to the ground. With the hydra at x=0, z=0, a direction of (1, 0) and a distance of 6,
	 * the centre is at x=6, z=0.
	 */
	private static void beginFireLord(Hydra hydra, LivingEntity target, HydraCombatState state) {
		lockDirection(hydra, target.m_20182_(), state);
		double distance = BossRefactorTwilightForestConfig.HYDRA.fireLordGroundDistance.get();
		double centerX = hydra.m_20185_() + state.directionX * distance;
		double centerZ = hydra.m_20189_() + state.directionZ * distance;
		state.lockedX = centerX;
		state.lockedY = groundY(hydra, centerX, centerZ, target.m_20186_());
		state.lockedZ = centerZ;
		state.skill = HydraSkill.FIRE_LORD;
		// -1 marks that no single head owns the action, since every active head channels it.
		state.activeHeadIndex = -1;
		state.recoveryVisualProgress = 0.0F;
		state.fireLordCooldown = BossRefactorTwilightForestConfig.HYDRA.fireLordCooldownTicks.get();
		enterState(state, HydraActionState.FIRE_LORD, BossRefactorTwilightForestConfig.HYDRA.fireLordDurationTicks.get());
		hydra.m_5496_(SoundEvents.f_11703_, 3.0F, 0.7F);
	}

	/**
	 * The cooldown resets when the windup starts, so an interrupted or skipped shot still costs
	 * the full cooldown.
	 */
	private static void beginEvilFireball(Hydra hydra, LivingEntity target, HydraCombatState state, int headIndex) {
		if (headIndex < 0) {
			beginRecovery(hydra, state);
			return;
		}
		state.skill = HydraSkill.EVIL_FIREBALL;
		state.activeHeadIndex = headIndex;
		state.recoveryVisualProgress = 0.0F;
		state.evilFireballCooldown = BossRefactorTwilightForestConfig.HYDRA.evilFireballCooldownTicks.get();
		lockTarget(hydra, target, state);
		hydra.hc[headIndex].setTargetEntity(target);
		enterState(state, HydraActionState.EVIL_FIREBALL_WINDUP, BossRefactorTwilightForestConfig.HYDRA.evilFireballWindupTicks.get());
		hydra.m_5496_(SoundEvents.f_11705_, 2.0F, 0.45F);
	}

	/**
	 * Uses the configured recovery length. The interrupt path passes a longer one.
	 */
	private static void beginRecovery(Hydra hydra, HydraCombatState state) {
		beginRecovery(hydra, state, BossRefactorTwilightForestConfig.HYDRA.recoveryTicks.get());
	}

	private static void beginRecovery(Hydra hydra, HydraCombatState state, int recoveryTicks) {
		// Captures how far the windup had progressed, so synchronizeVisualState can unwind the
		// pose from that point instead of snapping.
		state.recoveryVisualProgress = state.skill == HydraSkill.NONE
				? 0.0F
				: AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration);
		clearHeadTarget(hydra, state.activeHeadIndex);
		// Every recovery restarts the melee interval, including those after fire lord and fireball
		// actions.
		state.ordinaryAttackCooldown = BossRefactorTwilightForestConfig.HYDRA.ordinaryAttackIntervalTicks.get();

		// Zero or negative recovery skips the RECOVERY state entirely.
		if (recoveryTicks <= 0) {
			enterIdle(state);
		} else {
			enterState(state, HydraActionState.RECOVERY, recoveryTicks);
		}
	}

	/**
	 * enterState resets the tick counters first. Skill and head are then cleared, so the IDLE
	 * visuals carry no leftover skill.
	 */
	private static void enterIdle(HydraCombatState state) {
		enterState(state, HydraActionState.IDLE, 0);
		state.skill = HydraSkill.NONE;
		state.activeHeadIndex = -1;
		state.recoveryVisualProgress = 0.0F;
	}

	/**
	 * Recovery lasts whichever is longer: the normal recovery or the parry feedback time. With
	 * values of 10 and 20 it lasts 20. Visuals, telegraphs and the parry window are updated
	 * immediately because acceptParry can be called outside tick.
	 */
	private static void interruptCurrentHead(Hydra hydra, HydraCombatState state) {
		clearHeadTarget(hydra, state.activeHeadIndex);
		hydra.m_5496_(SoundEvents.f_12346_, 2.0F, 0.8F);
		beginRecovery(hydra, state, Math.max(
				BossRefactorTwilightForestConfig.HYDRA.recoveryTicks.get(),
				BossRefactorTwilightForestConfig.HYDRA.parryFeedbackTicks.get()));
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
		closeParryWindow(hydra);
	}

	/**
	 * Hits targets inside a box of the skill radius horizontally and meleeVerticalRange
	 * vertically, then applies the exact shape test. The first shield block returns true at once,
	 * so later targets in the list are not hit and the impact effects are skipped.
	 */
	private static boolean performOrdinaryAttack(Hydra hydra, HydraCombatState state) {
		Vec3 origin = attackOrigin(hydra, state.activeHeadIndex);
		double radius = attackRadius(state.skill);
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.meleeVerticalRange.get();
		AABB bounds = new AABB(origin.f_82479_ - radius, origin.f_82480_ - verticalRange, origin.f_82481_ - radius,
				origin.f_82479_ + radius, origin.f_82480_ + verticalRange, origin.f_82481_ + radius);
		float damage = attackDamage(hydra) * damageMultiplier(state.skill);
		DamageSource source = hydra.m_269291_().m_269333_(hydra);

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (isInsideOrdinaryArea(target, origin, state, radius) && hurtWithShieldCheck(target, source, damage)) {
				return true;
			}
		}

		if (state.skill == HydraSkill.SLAM) {
			hydra.m_5496_(SoundEvents.f_11913_, 2.0F, 0.8F);
			((ServerLevel) hydra.m_9236_()).m_8767_(ParticleTypes.f_123813_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
					BossRefactorTwilightForestConfig.HYDRA.slamImpactParticles.get(),
					radius * 0.4D, 0.3D, radius * 0.4D, 0.04D);
		} else {
			hydra.m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
		}
		return false;
	}

	/**
	 * SLAM tests a full circle around the head origin. Every other skill tests an arc around the
	 * locked direction with the skill's half angle.
	 */
	private static boolean isInsideOrdinaryArea(LivingEntity target, Vec3 origin, HydraCombatState state, double radius) {
		if (state.skill == HydraSkill.SLAM) {
			return HydraCombatRules.isInsideCircle(target.m_20185_(), target.m_20189_(), origin.f_82479_, origin.f_82481_, radius);
		}
		return HydraCombatRules.isInsideArc(
				target.m_20185_(), target.m_20189_(), origin.f_82479_, origin.f_82481_,
				state.directionX, state.directionZ, radius, halfAngle(state.skill));
	}

	private static void updateSecondPhase(Hydra hydra, HydraCombatState state) {
		// Phase two latches on once HydraCombatRules.isSecondPhase reports it at the 0.5 ratio.
		// Nothing in this class sets it back to false.
		if (!state.secondPhase && HydraCombatRules.isSecondPhase(hydra.m_21223_(), hydra.m_21233_(), 0.5D)) {
			state.secondPhase = true;
			state.secondPhaseBeamCooldown = BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamIntervalTicks.get();
		}

		if (state.secondPhase && !state.secondPhaseHeadsActivated) {
			// Requests two more heads than are active now, capped at 9. With 3 active heads it
			// asks for 5. The flag ensures this happens once.
			access(hydra).bossRefactorTF$activateNumberOfHeads(Math.min(9, countActiveHeads(hydra) + 2));
			state.secondPhaseHeadsActivated = true;
		}
	}

	/**
	 * Fires a beam burst each interval while a valid target exists. If there is no target, the
	 * cooldown rests at 0 and the burst fires on the first tick a target appears. The cooldown
	 * also runs during actions, so bursts can overlap fire lord.
	 */
	private static void tickSecondPhaseBeams(Hydra hydra, HydraCombatState state) {
		if (!state.secondPhase || state.secondPhaseBeamCooldown > 0 || !isRetainableTarget(hydra, hydra.m_5448_())) return;

		Vec3 center = beamCenter(hydra, state);
		spawnTargetedBeams(
				hydra,
				state,
				center,
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamCount.get(),
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamScatter.get(),
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamRadius.get(),
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamWindupTicks.get());
		state.secondPhaseBeamCooldown = BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamIntervalTicks.get();
	}

	/**
	 * Places one beam under each combat target in the scatter box plus the primary target, then
	 * adds extras until count is reached. With count 5 and 2 targets, the 3 extras anchor on
	 * target 0, target 1 and target 0. If there are more targets than count, every target still
	 * gets a beam and no extras are added.
	 */
	private static void spawnTargetedBeams(Hydra hydra, HydraCombatState state, Vec3 center, int count, double scatter, double radius, int windupTicks) {
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.fireVerticalRange.get();
		AABB bounds = new AABB(center.f_82479_ - scatter, center.f_82480_ - verticalRange, center.f_82481_ - scatter,
				center.f_82479_ + scatter, center.f_82480_ + verticalRange, center.f_82481_ + scatter);
		List<LivingEntity> targets = combatTargets(hydra, bounds);
		LivingEntity primaryTarget = hydra.m_5448_();
		if (isRetainableTarget(hydra, primaryTarget) && !targets.contains(primaryTarget)) {
			targets.add(primaryTarget);
		}

		for (LivingEntity target : targets) {
			addBeam(hydra, state, target.m_20185_(), target.m_20189_(), target.m_20186_(), radius, windupTicks);
		}

		int extraCount = Math.max(0, count - targets.size());
		for (int i = 0; i < extraCount; i++) {
			Vec3 anchor = targets.isEmpty() ? center : targets.get(i % targets.size()).m_20182_();
			double angle = hydra.m_217043_().m_188500_() * Math.PI * 2.0D;
			// Taking the square root of a uniform random number spreads the points evenly over the
			// disc area instead of bunching them near the anchor.
			double distance = Math.sqrt(hydra.m_217043_().m_188500_()) * scatter;
			addBeam(hydra, state, anchor.f_82479_ + Math.cos(angle) * distance, anchor.f_82481_ + Math.sin(angle) * distance, anchor.f_82480_, radius, windupTicks);
		}
	}

	/**
	 * Spreads count beams evenly over a disc around a fixed centre, with no targeting. A count of
	 * 0 or less adds nothing.
	 */
	private static void spawnScatteredBeams(Hydra hydra, HydraCombatState state, Vec3 center, int count, double scatter, double radius, int windupTicks) {
		for (int i = 0; i < count; i++) {
			double angle = hydra.m_217043_().m_188500_() * Math.PI * 2.0D;
			double distance = Math.sqrt(hydra.m_217043_().m_188500_()) * scatter;
			addBeam(hydra, state, center.f_82479_ + Math.cos(angle) * distance, center.f_82481_ + Math.sin(angle) * distance, center.f_82480_, radius, windupTicks);
		}
	}

	private static void addBeam(Hydra hydra, HydraCombatState state, double x, double z, double preferredY, double radius, int windupTicks) {
		// Snaps the beam height to the ground below the point and gives it a fresh random id.
		state.beams.add(new HydraBeam(UUID.randomUUID(), x, groundY(hydra, x, z, preferredY), z, radius, windupTicks));
	}

	/**
	 * Applies the aura damage and radius around the fireball's current position on each call.
	 */
	public static void damageEvilFireballAura(HydraEvilFireball fireball, Hydra hydra) {
		BossRefactorTwilightForestConfig.HydraConfig config = BossRefactorTwilightForestConfig.HYDRA;
		damageEvilFireArea(fireball, hydra, fireball.m_20182_(), config.evilFireballAuraRadius.get(),
				config.evilFireballAuraDamageMultiplier.get().floatValue());
	}

	/**
	 * Damages and ignites the area, plays effects, and in phase two adds scattered beams to the
	 * hydra's own state so they resolve in the hydra's tickBeams. It returns early when m_213877_
	 * is true for the fireball, the same check isRetainableTarget applies to targets.
	 */
	public static void explodeEvilFireball(HydraEvilFireball fireball, Hydra hydra, Vec3 center, boolean phaseTwo) {
		if (fireball.m_213877_()) return;

		BossRefactorTwilightForestConfig.HydraConfig config = BossRefactorTwilightForestConfig.HYDRA;
		damageEvilFireArea(fireball, hydra, center, config.evilFireballExplosionRadius.get(),
				config.evilFireballExplosionDamageMultiplier.get().floatValue());

		ServerLevel level = (ServerLevel) hydra.m_9236_();
		level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE,
				4.0F, 0.75F + hydra.m_217043_().m_188501_() * 0.15F);
		fireball.m_146850_(GameEvent.f_157812_);

		if (phaseTwo) {
			HydraCombatState state = state(hydra);
			spawnScatteredBeams(hydra, state, center,
					config.evilFireballPhaseTwoBeamCount.get(),
					config.evilFireballPhaseTwoBeamScatter.get(),
					config.evilFireballPhaseTwoBeamRadius.get(),
					config.evilFireballPhaseTwoBeamWindupTicks.get());
		}

		fireball.m_146870_();
	}

	/**
	 * The cube is only a broad search. The real test measures from the centre to the nearest point
	 * of each target's box, so a large entity is hit if any part of it is within the radius.
	 */
	private static void damageEvilFireArea(HydraEvilFireball fireball, Hydra hydra, Vec3 center, double radius, float damageMultiplier) {
		AABB bounds = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
		float damage = attackDamage(hydra) * damageMultiplier;
		int igniteTicks = BossRefactorTwilightForestConfig.HYDRA.evilFireballIgniteTicks.get();

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (distanceFromPointToAabb(center, target.m_20191_()) <= radius) {
				hurtWithMixedFire(target, fireball, hydra, damage);
				// Math.max never shortens an existing burn, and only raises it to igniteTicks.
				target.m_7311_(Math.max(target.m_20094_(), igniteTicks));
			}
		}
	}

	/**
	 * Gives 0 when the point is inside the box. For the point (0,0,0) and a box spanning x 2..3, y
	 * -1..1, z 0..1, deltaX = max(max(2,0), -3) = 2 and deltaY = deltaZ = 0, so the result is 2.
	 */
	private static double distanceFromPointToAabb(Vec3 point, AABB bounds) {
		double deltaX = Math.max(Math.max(bounds.f_82288_ - point.f_82479_, 0.0D), point.f_82479_ - bounds.f_82291_);
		double deltaY = Math.max(Math.max(bounds.f_82289_ - point.f_82480_, 0.0D), point.f_82480_ - bounds.f_82292_);
		double deltaZ = Math.max(Math.max(bounds.f_82290_ - point.f_82481_, 0.0D), point.f_82481_ - bounds.f_82293_);
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
	}

	/**
	 * Each tick a beam shows particles and then counts down. It strikes when the count reaches 0
	 * or below, so a windup of 3 strikes on its third tick and a windup of 0 or 1 strikes on its
	 * first.
	 */
	private static void tickBeams(Hydra hydra, HydraCombatState state) {
		if (state.beams.isEmpty()) return;

		Iterator<HydraBeam> iterator = state.beams.iterator();
		while (iterator.hasNext()) {
			HydraBeam beam = iterator.next();
			emitBeamParticles((ServerLevel) hydra.m_9236_(), beam);

			beam.remainingWindupTicks--;
			if (beam.remainingWindupTicks > 0) continue;

			damageFireCircle(hydra, new Vec3(beam.x, beam.y, beam.z), beam.radius,
					BossRefactorTwilightForestConfig.HYDRA.beamDamageMultiplier.get().floatValue());
			((ServerLevel) hydra.m_9236_()).m_8767_(ParticleTypes.f_123744_, beam.x, beam.y + 1.0D, beam.z,
					BossRefactorTwilightForestConfig.HYDRA.beamImpactParticles.get(),
					beam.radius * 0.7D, 2.5D, beam.radius * 0.7D, 0.08D);
			hydra.m_5496_(SoundEvents.f_11923_, 1.5F, 0.8F);
			// Removing through the iterator keeps the loop valid while the list shrinks.
			iterator.remove();
		}
	}

	/**
	 * The circle test uses only horizontal position. The vertical limit comes from
	 * fireVerticalRange through the search box alone.
	 */
	private static void damageFireCircle(Hydra hydra, Vec3 center, double radius, float damageMultiplier) {
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.fireVerticalRange.get();
		AABB bounds = new AABB(center.f_82479_ - radius, center.f_82480_ - verticalRange, center.f_82481_ - radius,
				center.f_82479_ + radius, center.f_82480_ + verticalRange, center.f_82481_ + radius);
		float damage = attackDamage(hydra) * damageMultiplier;
		int igniteTicks = BossRefactorTwilightForestConfig.HYDRA.fireIgniteTicks.get();

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (HydraCombatRules.isInsideCircle(target.m_20185_(), target.m_20189_(), center.f_82479_, center.f_82481_, radius)) {
				hurtWithMixedFire(target, hydra, hydra, damage);
				target.m_7311_(Math.max(target.m_20094_(), igniteTicks));
			}
		}
	}

	/**
	 * Passes a physical source and an evil-fire source, the total, and the configured physical
	 * fraction to HydraDamageTypes.hurtMixedFire, and returns its result.
	 */
	public static boolean hurtWithMixedFire(Entity target, Entity directEntity, Hydra hydra, float totalDamage) {
		return HydraDamageTypes.hurtMixedFire(
				target,
				HydraDamageTypes.physical(directEntity, hydra),
				HydraDamageTypes.evilFire(directEntity, hydra),
				totalDamage,
				BossRefactorTwilightForestConfig.HYDRA.firePhysicalDamageFraction.get());
	}

	/**
	 * For each active head it picks one random point inside the current circle and draws count
	 * particles along the line from the head's mid-height to that point. Starting i at 1 puts the
	 * last particle on the point and none on the head itself.
	 */
	private static void emitFireLordParticles(Hydra hydra, HydraCombatState state, double radius) {
		int count = BossRefactorTwilightForestConfig.HYDRA.fireLordParticlesPerHead.get();
		if (count <= 0) return;

		ServerLevel level = (ServerLevel) hydra.m_9236_();
		for (HydraHeadContainer head : activeContainers(hydra)) {
			Vec3 start = head.headEntity.m_20182_().m_82520_(0.0D, head.headEntity.m_20206_() * 0.5D, 0.0D);
			double angle = hydra.m_217043_().m_188500_() * Math.PI * 2.0D;
			double distance = Math.sqrt(hydra.m_217043_().m_188500_()) * radius;
			Vec3 end = new Vec3(
					state.lockedX + Math.cos(angle) * distance,
					state.lockedY + 0.2D,
					state.lockedZ + Math.sin(angle) * distance);
			Vec3 velocity = end.m_82546_(start).m_82541_().m_82490_(0.08D);

			for (int i = 1; i <= count; i++) {
				Vec3 point = start.m_165921_(end, i / (double) count);
				// A particle count of 0 makes the offset arguments act as a motion vector, so each
				// particle drifts toward the circle at 0.08 blocks per tick.
				level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 0,
						velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
			}

			// Every third tick adds one extra particle 70% of the way along the line.
			if (state.actionTicks % 3 == 0) {
				Vec3 core = start.m_165921_(end, 0.7D);
				level.m_8767_(ParticleTypes.f_123756_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.0D);
			}
		}
	}

	private static void emitBeamParticles(ServerLevel level, HydraBeam beam) {
		int count = BossRefactorTwilightForestConfig.HYDRA.beamParticlesPerTick.get();
		double height = BossRefactorTwilightForestConfig.HYDRA.beamVisualHeight.get();
		// Elapsed is measured before this tick's decrement. With 11 total ticks the first call
		// gives 0/10 = 0 and the call at 1 remaining gives 10/10 = 1, so the rise completes on the
		// striking tick.
		double elapsed = beam.totalWindupTicks - beam.remainingWindupTicks;
		double progress = beam.totalWindupTicks <= 1
				? 1.0D
				: Mth.m_14008_(elapsed / (beam.totalWindupTicks - 1.0D), 0.0D, 1.0D);
		// This is an ease-out cubic curve: progress 0.5 gives a rise of 1 - 0.125 = 0.875, so the
		// front climbs quickly and then slows.
		double rise = 1.0D - Math.pow(1.0D - progress, 3.0D);
		double frontY = beam.y + height * rise;
		// The trail is 28% of the visual height, capped at 5 blocks. A height of 10 gives 2.8 and
		// a height of 20 gives 5.
		double trailLength = Math.min(height * 0.28D, 5.0D);

		for (int i = 0; i < count; i++) {
			double trail = count <= 1 ? 0.0D : i / (double) (count - 1);
			// Across i the spiral turns twice (4π), widens from 18% to 48% of the beam radius, and
			// trails down from the front. It is clamped so no particle falls below the ground
			// height.
			double angle = trail * Math.PI * 4.0D + progress * Math.PI * 2.0D;
			double spiralRadius = beam.radius * (0.18D + trail * 0.3D);
			double particleY = Math.max(beam.y, frontY - trail * trailLength);
			level.m_8767_(ParticleTypes.f_123744_,
					beam.x + Math.cos(angle) * spiralRadius,
					particleY,
					beam.z + Math.sin(angle) * spiralRadius,
					1, 0.0D, 0.0D, 0.0D, 0.0D);
		}

		int lavaCount = BossRefactorTwilightForestConfig.HYDRA.beamLavaParticles.get();
		if (lavaCount > 0 && beam.remainingWindupTicks % 3 == 0) {
			level.m_8767_(ParticleTypes.f_123756_, beam.x, frontY, beam.z,
					lavaCount, beam.radius * 0.22D, 0.15D, beam.radius * 0.22D, 0.0D);
		}
	}

	/**
	 * During fire lord every active head faces the target, or is cleared when the target is
	 * invalid. During either windup only the active head is re-aimed each tick. The locked point
	 * and direction stay fixed either way.
	 */
	private static void synchronizeHeadTargets(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.m_5448_();
		if (state.actionState == HydraActionState.FIRE_LORD) {
			for (HydraHeadContainer head : activeContainers(hydra)) {
				head.setTargetEntity(isRetainableTarget(hydra, target) ? target : null);
			}
		} else if ((state.actionState == HydraActionState.WINDUP
				|| state.actionState == HydraActionState.EVIL_FIREBALL_WINDUP)
				&& hasUsableHead(hydra, state.activeHeadIndex)) {
			hydra.hc[state.activeHeadIndex].setTargetEntity(target);
		}
	}

	private static void synchronizeVisualState(Hydra hydra, HydraCombatState state) {
		// During recovery, the progress captured at the interrupt is scaled down as recovery
		// advances, so the pose eases back to rest over the recovery time.
		float progress = state.actionState == HydraActionState.RECOVERY
				? state.recoveryVisualProgress
						* (1.0F - AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration))
				: AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration);
		access(hydra).bossRefactorTF$setHydraVisualState(
				state.skill,
				state.activeHeadIndex,
				progress,
				state.actionState == HydraActionState.RECOVERY,
				state.recoveryVisualProgress,
				state.lockedX,
				state.lockedY,
				state.lockedZ,
				state.directionX,
				state.directionZ);
	}

	/**
	 * The beam telegraph list is rebuilt from scratch each call, so removed beams disappear from
	 * the display on the next sync.
	 */
	private static void synchronizeTelegraphs(Hydra hydra, HydraCombatState state) {
		AttackTelegraph primary = primaryTelegraph(hydra, state);
		List<AttackTelegraph> beamTelegraphs = new ArrayList<>(state.beams.size());
		for (HydraBeam beam : state.beams) {
			beamTelegraphs.add(new AttackTelegraph(
					AttackTelegraphShape.CIRCLE,
					(float) beam.x, (float) beam.y, (float) beam.z,
					0.0F, 1.0F, 0.0F, 0.0F,
					(float) beam.radius,
					AttackTelegraph.windupProgress(beam.totalWindupTicks - beam.remainingWindupTicks, beam.totalWindupTicks)));
		}
		access(hydra).bossRefactorTF$setHydraTelegraphs(primary, beamTelegraphs);
	}

	private static AttackTelegraph primaryTelegraph(Hydra hydra, HydraCombatState state) {
		// Fire lord shows a growing circle at the locked centre. A melee windup shows a circle for
		// SLAM or an arc for other skills, placed at the head's current origin. Every other state
		// shows AttackTelegraph.NONE.
		if (state.actionState == HydraActionState.FIRE_LORD) {
			return new AttackTelegraph(
					AttackTelegraphShape.CIRCLE,
					(float) state.lockedX, (float) state.lockedY, (float) state.lockedZ,
					(float) state.directionX, (float) state.directionZ,
					0.0F, 0.0F,
					(float) fireLordRadius(state),
					AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration));
		}

		if (state.actionState == HydraActionState.WINDUP && state.skill.isCustomMelee()) {
			Vec3 origin = attackOrigin(hydra, state.activeHeadIndex);
			float progress = AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration);
			if (state.skill == HydraSkill.SLAM) {
				return new AttackTelegraph(AttackTelegraphShape.CIRCLE,
						(float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_,
						(float) state.directionX, (float) state.directionZ,
						0.0F, 0.0F,
						(float) attackRadius(state.skill),
						progress);
			}
			return new AttackTelegraph(AttackTelegraphShape.ARC,
					(float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_,
					(float) state.directionX, (float) state.directionZ,
					(float) attackRadius(state.skill),
					(float) halfAngle(state.skill),
					0.0F,
					progress);
		}

		return AttackTelegraph.NONE;
	}

	private static void synchronizeParryWindow(Hydra hydra) {
		// Does nothing unless the hydra implements the parry access interface and the bridge
		// reports it is available.
		if (!(hydra instanceof TwilightBossParryAccess parryAccess)) return;

		TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
		if (!bridge.isAvailable()) return;

		if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
			closeParryWindow(hydra);
		} else if (!bridge.isParryable(hydra) && !bridge.isParried(hydra)) {
			if (!bridge.openWindow(hydra)) {
				BossRefactorTwilightForest.LOGGER.warn("Unable to open the SenDimS parry window for Hydra {}", hydra.m_20148_());
			}
		}
	}

	/**
	 * Closes only a window that is currently open, and logs if the bridge refuses.
	 */
	private static void closeParryWindow(Hydra hydra) {
		TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
		if (bridge.isAvailable() && bridge.isParryable(hydra) && !bridge.closeWindow(hydra)) {
			BossRefactorTwilightForest.LOGGER.warn("Unable to close the SenDimS parry window for Hydra {}", hydra.m_20148_());
		}
	}

	private static void clearWhenDisabled(Hydra hydra) {
		HydraCombatState state = state(hydra);
		// Acts only when leftover custom state exists, so running it every tick while disabled
		// costs little. The secondPhase flags and the cooldown fields are not reset here.
		boolean hadCustomState = state.combatInitialized
				|| state.actionState != HydraActionState.IDLE
				|| state.skill != HydraSkill.NONE
				|| !state.beams.isEmpty();
		if (!hadCustomState) return;

		state.actionState = HydraActionState.IDLE;
		state.skill = HydraSkill.NONE;
		state.actionTicks = 0;
		state.actionDuration = 0;
		state.activeHeadIndex = -1;
		state.combatInitialized = false;
		state.recoveryVisualProgress = 0.0F;
		state.beams.clear();

		// Resets the pose to the hydra's own position with a direction of x 0, z 1.
		access(hydra).bossRefactorTF$setHydraVisualState(
				HydraSkill.NONE,
				-1,
				0.0F,
				false,
				0.0F,
				hydra.m_20185_(),
				hydra.m_20186_(),
				hydra.m_20189_(),
				0.0D,
				1.0D);
		access(hydra).bossRefactorTF$setHydraTelegraphs(AttackTelegraph.NONE, List.of());
		closeParryWindow(hydra);
	}

	/**
	 * Forces the attack damage attribute's m_22115_ value to the configured base damage, writing
	 * only when the two differ.
	 */
	private static void synchronizeBaseAttackDamage(Hydra hydra) {
		AttributeInstance attackDamage = hydra.m_21051_(Attributes.f_22281_);
		if (attackDamage == null) return;

		double configuredDamage = BossRefactorTwilightForestConfig.HYDRA.baseAttackDamage.get();
		if (Double.compare(attackDamage.m_22115_(), configuredDamage) != 0) {
			attackDamage.m_22100_(configuredDamage);
		}
	}

	private static boolean hurtWithShieldCheck(LivingEntity target, DamageSource source, float damage) {
		// The used item is copied and the block check is evaluated before damage is dealt, so both
		// reflect the moment of the hit. Non-players never count as blocked.
		ItemStack usedShield = target instanceof ServerPlayer player ? player.m_21211_().m_41777_() : ItemStack.f_41583_;
		boolean shieldBlocked = target instanceof ServerPlayer player
				&& usedShield.m_41720_() instanceof ShieldItem
				&& player.m_21275_(source);

		target.m_6469_(source, damage);
		if (shieldBlocked) {
			// A cooldown of 0 or less skips the item cooldown, but m_5810_ is still called on the
			// player after a block.
			int cooldown = BossRefactorTwilightForestConfig.HYDRA.shieldCooldownTicks.get();
			if (cooldown > 0) {
				((ServerPlayer) target).m_36335_().m_41524_(usedShield.m_41720_(), cooldown);
			}
			((ServerPlayer) target).m_5810_();
		}
		return shieldBlocked;
	}

	/**
	 * Returns a fresh list of the living entities in the box that pass isCombatTarget.
	 */
	private static List<LivingEntity> combatTargets(Hydra hydra, AABB bounds) {
		return hydra.m_9236_().m_6443_(LivingEntity.class, bounds, target -> isCombatTarget(hydra, target));
	}

	/**
	 * Excludes the hydra itself, entities failing m_6084_ or reported by m_7307_, and players for
	 * whom m_7500_ or m_5833_ is true.
	 */
	private static boolean isCombatTarget(Hydra hydra, LivingEntity target) {
		return target != hydra
				&& target.m_6084_()
				&& !hydra.m_7307_(target)
				&& (!(target instanceof Player player) || !player.m_7500_() && !player.m_5833_());
	}

	/**
	 * Adds a null check and the m_213877_ check on top of isCombatTarget, for targets kept across
	 * ticks.
	 */
	private static boolean isRetainableTarget(Hydra hydra, @Nullable LivingEntity target) {
		return target != null && !target.m_213877_() && isCombatTarget(hydra, target);
	}

	private static void lockTarget(Hydra hydra, LivingEntity target, HydraCombatState state) {
		state.lockedX = target.m_20185_();
		state.lockedY = target.m_20186_();
		state.lockedZ = target.m_20189_();
		lockDirection(hydra, target.m_20182_(), state);
	}

	/**
	 * Stores a horizontal unit vector from the hydra toward the point. With the hydra at the
	 * origin and the target at (3, 5, 4), it flattens to (3, 0, 4) and normalizes to x 0.6, z 0.8.
	 * It falls back to the hydra's flattened m_20154_ vector, then to +Z.
	 */
	private static void lockDirection(Hydra hydra, Vec3 target, HydraCombatState state) {
		Vec3 direction = target.m_82546_(hydra.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
		if (direction.m_82556_() < 1.0E-6D) {
			direction = hydra.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
		}
		if (direction.m_82556_() < 1.0E-6D) {
			direction = new Vec3(0.0D, 0.0D, 1.0D);
		}
		direction = direction.m_82541_();
		state.directionX = direction.f_82479_;
		state.directionZ = direction.f_82481_;
	}

	/**
	 * Uses the target's position when one is valid. Otherwise it uses a point
	 * fireLordGroundDistance ahead along the locked direction.
	 */
	private static Vec3 beamCenter(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.m_5448_();
		if (isRetainableTarget(hydra, target)) return target.m_20182_();

		double distance = BossRefactorTwilightForestConfig.HYDRA.fireLordGroundDistance.get();
		return new Vec3(hydra.m_20185_() + state.directionX * distance, hydra.m_20186_(), hydra.m_20189_() + state.directionZ * distance);
	}

	private static double groundY(Hydra hydra, double x, double z, double preferredY) {
		ServerLevel level = (ServerLevel) hydra.m_9236_();
		// The ray starts 8 above the hydra's m_20188_ height or 16 above preferredY, whichever is
		// higher. With preferredY 64 and a hydra value of 70 it starts at max(78, 80) = 80 and
		// runs down to the level minimum.
		double startY = Math.max(hydra.m_20188_() + 8.0D, preferredY + 16.0D);
		BlockHitResult hit = level.m_45547_(new ClipContext(
				new Vec3(x, startY, z),
				new Vec3(x, level.m_141937_(), z),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				hydra));
		if (hit.m_6662_() != HitResult.Type.MISS) {
			return hit.m_82450_().f_82480_;
		}
		// When the ray hits nothing, the height comes from the heightmap column at the floored x
		// and z.
		return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
	}

	/**
	 * Uses a point a quarter of the way up the chosen head. Without a usable head it falls back to
	 * the hydra's mid-height.
	 */
	private static Vec3 attackOrigin(Hydra hydra, int headIndex) {
		if (hasUsableHead(hydra, headIndex)) {
			HydraHeadContainer head = hydra.hc[headIndex];
			return head.headEntity.m_20182_().m_82520_(0.0D, head.headEntity.m_20206_() * 0.25D, 0.0D);
		}
		return hydra.m_20182_().m_82520_(0.0D, hydra.m_20206_() * 0.5D, 0.0D);
	}

	/**
	 * Picks uniformly among usable heads other than excludedIndex, returning -1 when there are
	 * none.
	 */
	private static int randomActiveHead(Hydra hydra, int excludedIndex) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 0, count = Math.min(9, hydra.hc.length); i < count; i++) {
			if (i != excludedIndex && hasUsableHead(hydra, i)) candidates.add(i);
		}
		if (candidates.isEmpty()) return -1;
		return candidates.get(hydra.m_217043_().m_188503_(candidates.size()));
	}

	private static int countActiveHeads(Hydra hydra) {
		return activeContainers(hydra).size();
	}

	/**
	 * All nine head containers are considered, here and in the head pickers.
	 */
	private static List<HydraHeadContainer> activeContainers(Hydra hydra) {
		List<HydraHeadContainer> active = new ArrayList<>();
		for (int i = 0, count = Math.min(9, hydra.hc.length); i < count; i++) {
			if (hydra.hc[i].isActive()) active.add(hydra.hc[i]);
		}
		return active;
	}

	/**
	 * True when any active head reports a vanilla attack in progress.
	 */
	private static boolean hasVanillaAttackInProgress(Hydra hydra) {
		return activeContainers(hydra).stream().anyMatch(HydraHeadContainer::isAttacking);
	}

	/**
	 * Picks uniformly among heads that are both active and idle. The -1 result means no head is
	 * free this tick.
	 */
	private static int randomIdleHead(Hydra hydra) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 0, count = Math.min(9, hydra.hc.length); i < count; i++) {
			if (hydra.hc[i].isActive() && hydra.hc[i].isIdle()) {
				candidates.add(i);
			}
		}
		if (candidates.isEmpty()) return -1;
		return candidates.get(hydra.m_217043_().m_188503_(candidates.size()));
	}

	/**
	 * Rejects -1 and any index past the cap of 9 or the array length, so callers can pass the -1
	 * sentinel safely.
	 */
	private static boolean hasUsableHead(Hydra hydra, int index) {
		return index >= 0
				&& index < Math.min(9, hydra.hc.length)
				&& hydra.hc[index].isActive();
	}

	private static void clearHeadTarget(Hydra hydra, int index) {
		// Bounded only by the array length and skips -1. Inactive heads are cleared too.
		if (index >= 0 && index < hydra.hc.length) hydra.hc[index].setTargetEntity(null);
	}

	/**
	 * The melee cooldown counts only while idle. The fire lord, fireball and phase-two beam
	 * cooldowns keep counting during actions, and all of them stop at 0.
	 */
	private static void decrementCooldowns(HydraCombatState state) {
		if (state.actionState == HydraActionState.IDLE) {
			state.ordinaryAttackCooldown = Math.max(0, state.ordinaryAttackCooldown - 1);
		}
		state.fireLordCooldown = Math.max(0, state.fireLordCooldown - 1);
		state.evilFireballCooldown = Math.max(0, state.evilFireballCooldown - 1);
		if (state.secondPhase) {
			state.secondPhaseBeamCooldown = Math.max(0, state.secondPhaseBeamCooldown - 1);
		}
	}

	private static void enterState(HydraCombatState state, HydraActionState actionState, int duration) {
		state.actionState = actionState;
		state.actionTicks = 0;
		// A negative duration is clamped to 0, which makes state handlers finish on their first
		// tick.
		state.actionDuration = Math.max(0, duration);
	}

	/**
	 * Any non-melee skill gets a 1-tick windup.
	 */
	private static int windupTicks(HydraSkill skill) {
		return switch (skill) {
			case SWEEP -> BossRefactorTwilightForestConfig.HYDRA.sweepWindupTicks.get();
			case SLAM -> BossRefactorTwilightForestConfig.HYDRA.slamWindupTicks.get();
			default -> 1;
		};
	}

	private static double attackRadius(HydraSkill skill) {
		return switch (skill) {
			case SWEEP -> BossRefactorTwilightForestConfig.HYDRA.sweepRadius.get();
			case SLAM -> BossRefactorTwilightForestConfig.HYDRA.slamRadius.get();
			default -> 0.0D;
		};
	}

	/**
	 * 180 degrees on either side covers a full circle for any arc skill other than SWEEP.
	 */
	private static double halfAngle(HydraSkill skill) {
		return switch (skill) {
			case SWEEP -> BossRefactorTwilightForestConfig.HYDRA.sweepHalfAngleDegrees.get();
			default -> 180.0D;
		};
	}

	private static float damageMultiplier(HydraSkill skill) {
		return switch (skill) {
			case SWEEP -> BossRefactorTwilightForestConfig.HYDRA.sweepDamageMultiplier.get().floatValue();
			case SLAM -> BossRefactorTwilightForestConfig.HYDRA.slamDamageMultiplier.get().floatValue();
			// Skills other than SWEEP and SLAM deal no melee damage.
			default -> 0.0F;
		};
	}

	/**
	 * The radius grows with actionTicks toward the configured maximum over the action's duration.
	 */
	private static double fireLordRadius(HydraCombatState state) {
		return HydraCombatRules.expandingRadius(
				state.actionTicks,
				state.actionDuration,
				BossRefactorTwilightForestConfig.HYDRA.fireLordMaximumRadius.get());
	}

	/**
	 * Starts from the live attack damage attribute and applies the phase-two multiplier once the
	 * phase flag is set.
	 */
	private static float attackDamage(Hydra hydra) {
		return HydraCombatRules.phaseDamage(
				(float) hydra.m_21133_(Attributes.f_22281_),
				state(hydra).secondPhase,
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseDamageMultiplier.get().floatValue());
	}

	/**
	 * There is one state object per hydra, held by the hydra itself through the access interface.
	 */
	private static HydraCombatState state(Hydra hydra) {
		return access(hydra).bossRefactorTF$getHydraCombatState();
	}

	/**
	 * The cast throws ClassCastException for any Hydra that does not implement HydraCombatAccess.
	 */
	private static HydraCombatAccess access(Hydra hydra) {
		return (HydraCombatAccess) hydra;
	}
}
