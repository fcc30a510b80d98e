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
	private HydraCombat() {
	}

	public static boolean customCombatEnabled() {
		return BossRefactorTwilightForestConfig.HYDRA.enabled.get();
	}

	/**
	 * While a custom action runs, any head attack started by vanilla, including a secondary
	 * attack, is ended so only this controller drives the heads.
	 */
	public static void enforceCustomAttackOwnership(Hydra hydra) {
		if (hydra.level().isClientSide || !customCombatEnabled()) return;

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
	 * During any custom action, vanilla is always blocked. While idle, vanilla is allowed until
	 * combat is initialized and while one of its attacks is already running, so that attack can
	 * finish.
	 */
	public static boolean shouldSuppressVanillaAttackSelection(Hydra hydra) {
		if (!customCombatEnabled()) return false;

		HydraCombatState state = state(hydra);
		if (state.actionState != HydraActionState.IDLE) return true;
		if (!state.combatInitialized || hasVanillaAttackInProgress(hydra)) return false;

		// While idle, keep vanilla from starting an attack just before a custom attack becomes ready.
		return state.fireLordCooldown <= 1 || state.evilFireballCooldown <= 1 || state.ordinaryAttackCooldown <= 1;
	}

	/**
	 * Order matters here. Cooldowns drop before the action switch, so one that reaches zero fires
	 * this same tick. Beams tick before new ones are added, so a beam spawned this tick gets its
	 * full windup. Visuals, telegraphs and the parry window sync last, so they show the state
	 * after any transition.
	 */
	public static void tick(Hydra hydra) {
		if (hydra.level().isClientSide) return;
		if (!customCombatEnabled()) {
			clearWhenDisabled(hydra);
			return;
		}

		HydraCombatState state = state(hydra);
		// clearWhenDisabled resets the initialized flag, so re-enabling reloads every cooldown
		// from config.
		initializeCombat(state);
		// The base value is reapplied every tick so config changes take effect live. The
		// comparison avoids rewriting an unchanged attribute.
		synchronizeBaseAttackDamage(hydra);
		decrementCooldowns(state);
		updateSecondPhase(hydra, state);
		tickBeams(hydra, state);
		tickSecondPhaseBeams(hydra, state);

		switch (state.actionState) {
			case IDLE -> tickIdle(hydra, state);
			case WINDUP -> tickWindup(hydra, state);
			case RECOVERY -> tickRecovery(hydra, state);
			case FIRE_LORD -> tickFireLord(hydra, state);
			case EVIL_FIREBALL_WINDUP -> tickEvilFireballWindup(hydra, state);
		}

		synchronizeHeadTargets(hydra, state);
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
		synchronizeParryWindow(hydra);
	}

	/**
	 * Only melee windups can be parried. Fire Lord and fireball windups cannot.
	 */
	public static boolean isCurrentAttackParryable(Hydra hydra) {
		HydraCombatState state = state(hydra);
		return state.actionState == HydraActionState.WINDUP && state.skill.isCustomMelee();
	}

	/**
	 * A repeated parry in the same game tick still returns true, so every hit of a volley counts
	 * as accepted while the head is interrupted only once.
	 */
	public static boolean acceptParry(Hydra hydra) {
		if (!isCurrentAttackParryable(hydra)) return false;

		HydraCombatState state = state(hydra);
		long gameTime = hydra.level().getGameTime();
		if (state.lastParryGameTime == gameTime) {
			// A volley cannot interrupt the same head twice in one game tick.
			return true;
		}

		state.lastParryGameTime = gameTime;
		interruptCurrentHead(hydra, state);
		return true;
	}

	public static void restoreVisualState(Hydra hydra) {
		if (!customCombatEnabled()) {
			clearWhenDisabled(hydra);
			return;
		}

		HydraCombatState state = state(hydra);
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
	}

	private static void initializeCombat(HydraCombatState state) {
		if (state.combatInitialized) return;

		state.combatInitialized = true;
		state.ordinaryAttackCooldown = BossRefactorTwilightForestConfig.HYDRA.ordinaryAttackIntervalTicks.get();
		state.evilFireballCooldown = BossRefactorTwilightForestConfig.HYDRA.evilFireballCooldownTicks.get();
		state.fireLordCooldown = BossRefactorTwilightForestConfig.HYDRA.fireLordInitialDelayTicks.get();
		state.secondPhaseBeamCooldown = BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamIntervalTicks.get();
	}

	/**
	 * Priority is Fire Lord, then evil fireball, then ordinary attack. When the fireball is ready
	 * but no head is idle, this returns without trying an ordinary attack. The fireball cooldown
	 * stays at zero, so it is retried next tick.
	 */
	private static void tickIdle(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.getTarget();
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
			if (headIndex >= 0) beginEvilFireball(hydra, target, state, headIndex);
			return;
		}

		if (state.ordinaryAttackCooldown <= 0) {
			int headIndex = randomIdleHead(hydra);
			if (headIndex >= 0) beginOrdinaryAttack(hydra, target, state, HydraCombatRules.customMeleeSkill(hydra.getRandom().nextInt()), headIndex);
		}
	}

	/**
	 * The hit lands on the tick actionTicks reaches actionDuration. A duration of 0 or 1 hits on
	 * the first windup tick. A shield block is handled the same way as a parry.
	 */
	private static void tickWindup(Hydra hydra, HydraCombatState state) {
		if (!hasUsableHead(hydra, state.activeHeadIndex) || !isRetainableTarget(hydra, hydra.getTarget())) {
			beginRecovery(hydra, state);
			return;
		}

		state.actionTicks++;
		if (state.actionTicks < state.actionDuration) return;

		// Returns true at the first shield block, so targets later in the list are not hit by this
		// swing.
		boolean defended = performOrdinaryAttack(hydra, state);
		if (defended) {
			interruptCurrentHead(hydra, state);
		} else {
			beginRecovery(hydra, state);
		}
	}

	private static void tickRecovery(Hydra hydra, HydraCombatState state) {
		state.actionTicks++;
		if (state.actionTicks >= state.actionDuration) {
			enterIdle(state);
		}
	}

	/**
	 * Aims at the position locked at windup start, one block above its feet. The target is not
	 * re-read for aim. When origin and aim point coincide, the locked horizontal direction is
	 * used. The fireball spawns 2 blocks out along the aim so it does not start inside the head.
	 * Only a Player target gets a fireball.
	 */
	private static void tickEvilFireballWindup(Hydra hydra, HydraCombatState state) {
		if (!hasUsableHead(hydra, state.activeHeadIndex)) {
			beginRecovery(hydra, state);
			return;
		}
		state.actionTicks++;
		if (state.actionTicks < state.actionDuration) return;

		Vec3 origin = attackOrigin(hydra, state.activeHeadIndex);
		Vec3 direction = new Vec3(
				state.lockedX - origin.x,
				state.lockedY + 1.0D - origin.y,
				state.lockedZ - origin.z);
		if (direction.lengthSqr() < 1.0E-6D) {
			direction = new Vec3(state.directionX, 0.0D, state.directionZ);
		}
		direction = direction.normalize();

		if (hydra.getTarget() instanceof Player target && isRetainableTarget(hydra, target)) {
			HydraEvilFireball fireball = new HydraEvilFireball(
					BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(), hydra.level());
			fireball.initialize(hydra, target, origin.add(direction.scale(2.0D)), direction, state.secondPhase);
			hydra.level().addFreshEntity(fireball);
			hydra.playSound(SoundEvents.GHAST_SHOOT, 3.0F, 0.55F);
			beginRecovery(hydra, state);
		} else {
			beginRecovery(hydra, state);
		}
	}

	/**
	 * Damage and beams fire on ticks that are exact multiples of their intervals. Fire damage
	 * scales with the number of active heads at that moment.
	 */
	private static void tickFireLord(Hydra hydra, HydraCombatState state) {
		state.actionTicks++;
		double radius = fireLordRadius(state);

		emitFireLordParticles(hydra, state, radius);

		int damageInterval = BossRefactorTwilightForestConfig.HYDRA.fireLordDamageIntervalTicks.get();
		if (state.actionTicks % damageInterval == 0) {
			float multiplier = HydraCombatRules.fireLordMultiplier(
					BossRefactorTwilightForestConfig.HYDRA.fireLordDamageMultiplier.get().floatValue(),
					BossRefactorTwilightForestConfig.HYDRA.fireLordDamagePerHead.get().floatValue(),
					countActiveHeads(hydra));
			damageFireCircle(hydra, new Vec3(state.lockedX, state.lockedY, state.lockedZ), radius, multiplier);
		}

		int beamInterval = BossRefactorTwilightForestConfig.HYDRA.fireLordBeamIntervalTicks.get();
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

	private static void beginOrdinaryAttack(Hydra hydra, LivingEntity target, HydraCombatState state, HydraSkill skill, int headIndex) {
		if (!skill.isCustomMelee() || headIndex < 0) {
			beginRecovery(hydra, state);
			return;
		}

		state.skill = skill;
		state.activeHeadIndex = headIndex;
		state.recoveryVisualProgress = 0.0F;
		lockTarget(hydra, target, state);
		hydra.hc[headIndex].setTargetEntity(target);
		enterState(state, HydraActionState.WINDUP, windupTicks(skill));
	}

	/**
	 * The circle center is fireLordGroundDistance blocks along the horizontal direction to the
	 * target, not at the target, with Y snapped to the ground. The cooldown restarts at the start
	 * of the action and keeps counting down during it and during recovery.
	 */
	private static void beginFireLord(Hydra hydra, LivingEntity target, HydraCombatState state) {
		lockDirection(hydra, target.position(), state);
		double distance = BossRefactorTwilightForestConfig.HYDRA.fireLordGroundDistance.get();
		double centerX = hydra.getX() + state.directionX * distance;
		double centerZ = hydra.getZ() + state.directionZ * distance;
		state.lockedX = centerX;
		state.lockedY = groundY(hydra, centerX, centerZ, target.getY());
		state.lockedZ = centerZ;
		state.skill = HydraSkill.FIRE_LORD;
		state.activeHeadIndex = -1;
		state.recoveryVisualProgress = 0.0F;
		state.fireLordCooldown = BossRefactorTwilightForestConfig.HYDRA.fireLordCooldownTicks.get();
		enterState(state, HydraActionState.FIRE_LORD, BossRefactorTwilightForestConfig.HYDRA.fireLordDurationTicks.get());
		hydra.playSound(SoundEvents.BLAZE_DEATH, 3.0F, 0.7F);
	}

	private static void beginEvilFireball(Hydra hydra, LivingEntity target, HydraCombatState state, int headIndex) {
		if (headIndex < 0) {
			beginRecovery(hydra, state);
			return;
		}
		state.skill = HydraSkill.EVIL_FIREBALL;
		state.activeHeadIndex = headIndex;
		state.recoveryVisualProgress = 0.0F;
		// Like Fire Lord, this cooldown restarts when the windup begins, not when the fireball is
		// released.
		state.evilFireballCooldown = BossRefactorTwilightForestConfig.HYDRA.evilFireballCooldownTicks.get();
		lockTarget(hydra, target, state);
		hydra.hc[headIndex].setTargetEntity(target);
		enterState(state, HydraActionState.EVIL_FIREBALL_WINDUP, BossRefactorTwilightForestConfig.HYDRA.evilFireballWindupTicks.get());
		hydra.playSound(SoundEvents.BLAZE_SHOOT, 2.0F, 0.45F);
	}

	private static void beginRecovery(Hydra hydra, HydraCombatState state) {
		beginRecovery(hydra, state, BossRefactorTwilightForestConfig.HYDRA.recoveryTicks.get());
	}

	/**
	 * The windup fraction reached is stored so the recovery visual can unwind from that point.
	 * Every recovery, including after fireballs and Fire Lord, restarts the ordinary attack
	 * interval. A recovery length of zero or less goes straight to idle.
	 */
	private static void beginRecovery(Hydra hydra, HydraCombatState state, int recoveryTicks) {
		state.recoveryVisualProgress = state.skill == HydraSkill.NONE
				? 0.0F
				: AttackTelegraph.windupProgress(state.actionTicks, state.actionDuration);
		clearHeadTarget(hydra, state.activeHeadIndex);
		state.ordinaryAttackCooldown = BossRefactorTwilightForestConfig.HYDRA.ordinaryAttackIntervalTicks.get();

		if (recoveryTicks <= 0) {
			enterIdle(state);
		} else {
			enterState(state, HydraActionState.RECOVERY, recoveryTicks);
		}
	}

	private static void enterIdle(HydraCombatState state) {
		enterState(state, HydraActionState.IDLE, 0);
		state.skill = HydraSkill.NONE;
		state.activeHeadIndex = -1;
		state.recoveryVisualProgress = 0.0F;
	}

	/**
	 * The recovery lasts at least parryFeedbackTicks. Visuals and telegraphs are pushed right away
	 * because a parry can arrive from acceptParry outside of tick. Closing the window keeps the
	 * bridge from holding a parry open for an attack that has ended.
	 */
	private static void interruptCurrentHead(Hydra hydra, HydraCombatState state) {
		clearHeadTarget(hydra, state.activeHeadIndex);
		hydra.playSound(SoundEvents.SHIELD_BLOCK, 2.0F, 0.8F);
		beginRecovery(hydra, state, Math.max(
				BossRefactorTwilightForestConfig.HYDRA.recoveryTicks.get(),
				BossRefactorTwilightForestConfig.HYDRA.parryFeedbackTicks.get()));
		synchronizeVisualState(hydra, state);
		synchronizeTelegraphs(hydra, state);
		closeParryWindow(hydra);
	}

	/**
	 * The box is a square of side 2 × radius, ± meleeVerticalRange tall. The exact slam circle or
	 * sweep arc is tested per target. Damage is the phase-adjusted attack damage times the skill
	 * multiplier.
	 */
	private static boolean performOrdinaryAttack(Hydra hydra, HydraCombatState state) {
		Vec3 origin = attackOrigin(hydra, state.activeHeadIndex);
		double radius = attackRadius(state.skill);
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.meleeVerticalRange.get();
		AABB bounds = new AABB(origin.x - radius, origin.y - verticalRange, origin.z - radius,
				origin.x + radius, origin.y + verticalRange, origin.z + radius);
		float damage = attackDamage(hydra) * damageMultiplier(state.skill);
		DamageSource source = hydra.damageSources().mobAttack(hydra);

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (isInsideOrdinaryArea(target, origin, state, radius) && hurtWithShieldCheck(target, source, damage)) {
				return true;
			}
		}

		if (state.skill == HydraSkill.SLAM) {
			hydra.playSound(SoundEvents.GENERIC_EXPLODE, 2.0F, 0.8F);
			((ServerLevel) hydra.level()).sendParticles(ParticleTypes.EXPLOSION, origin.x, origin.y, origin.z,
					BossRefactorTwilightForestConfig.HYDRA.slamImpactParticles.get(),
					radius * 0.4D, 0.3D, radius * 0.4D, 0.04D);
		} else {
			hydra.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.7F);
		}
		return false;
	}

	private static boolean isInsideOrdinaryArea(LivingEntity target, Vec3 origin, HydraCombatState state, double radius) {
		if (state.skill == HydraSkill.SLAM) {
			return HydraCombatRules.isInsideCircle(target.getX(), target.getZ(), origin.x, origin.z, radius);
		}
		return HydraCombatRules.isInsideArc(
				target.getX(), target.getZ(), origin.x, origin.z,
				state.directionX, state.directionZ, radius, halfAngle(state.skill));
	}

	/**
	 * Second phase latches once health falls to the 0.5 fraction tested here and never reverts.
	 * Its beam cooldown restarts so beams do not fire the instant the phase begins.
	 */
	private static void updateSecondPhase(Hydra hydra, HydraCombatState state) {
		if (!state.secondPhase && HydraCombatRules.isSecondPhase(hydra.getHealth(), hydra.getMaxHealth(), 0.5D)) {
			state.secondPhase = true;
			state.secondPhaseBeamCooldown = BossRefactorTwilightForestConfig.HYDRA.secondPhaseBeamIntervalTicks.get();
		}

		if (state.secondPhase && !state.secondPhaseHeadsActivated) {
			// Runs once: two more heads, capped at nine. For example, 5 active heads become 7, and
			// 8 would become 9.
			access(hydra).bossRefactorTF$activateNumberOfHeads(Math.min(9, countActiveHeads(hydra) + 2));
			state.secondPhaseHeadsActivated = true;
		}
	}

	/**
	 * While there is no valid target the cooldown stays at zero, so beams fire as soon as a target
	 * returns.
	 */
	private static void tickSecondPhaseBeams(Hydra hydra, HydraCombatState state) {
		if (!state.secondPhase || state.secondPhaseBeamCooldown > 0 || !isRetainableTarget(hydra, hydra.getTarget())) return;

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
	 * Every combat target inside the square, plus the primary target, gets one beam even if that
	 * is more than count. Any remaining beams are scattered around the targets in turn. For
	 * example, count 5 with 2 targets gives 2 direct beams plus 3 extras anchored on targets 0, 1
	 * and 0. With no targets, all beams scatter around center.
	 */
	private static void spawnTargetedBeams(Hydra hydra, HydraCombatState state, Vec3 center, int count, double scatter, double radius, int windupTicks) {
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.fireVerticalRange.get();
		AABB bounds = new AABB(center.x - scatter, center.y - verticalRange, center.z - scatter,
				center.x + scatter, center.y + verticalRange, center.z + scatter);
		List<LivingEntity> targets = combatTargets(hydra, bounds);
		LivingEntity primaryTarget = hydra.getTarget();
		if (isRetainableTarget(hydra, primaryTarget) && !targets.contains(primaryTarget)) {
			targets.add(primaryTarget);
		}

		for (LivingEntity target : targets) {
			addBeam(hydra, state, target.getX(), target.getZ(), target.getY(), radius, windupTicks);
		}

		int extraCount = Math.max(0, count - targets.size());
		for (int i = 0; i < extraCount; i++) {
			Vec3 anchor = targets.isEmpty() ? center : targets.get(i % targets.size()).position();
			double angle = hydra.getRandom().nextDouble() * Math.PI * 2.0D;
			// The square root of the uniform sample spreads points evenly over the disc's area
			// instead of bunching them at the center.
			double distance = Math.sqrt(hydra.getRandom().nextDouble()) * scatter;
			addBeam(hydra, state, anchor.x + Math.cos(angle) * distance, anchor.z + Math.sin(angle) * distance, anchor.y, radius, windupTicks);
		}
	}

	private static void spawnScatteredBeams(Hydra hydra, HydraCombatState state, Vec3 center, int count, double scatter, double radius, int windupTicks) {
		for (int i = 0; i < count; i++) {
			double angle = hydra.getRandom().nextDouble() * Math.PI * 2.0D;
			double distance = Math.sqrt(hydra.getRandom().nextDouble()) * scatter;
			addBeam(hydra, state, center.x + Math.cos(angle) * distance, center.z + Math.sin(angle) * distance, center.y, radius, windupTicks);
		}
	}

	private static void addBeam(Hydra hydra, HydraCombatState state, double x, double z, double preferredY, double radius, int windupTicks) {
		state.beams.add(new HydraBeam(UUID.randomUUID(), x, groundY(hydra, x, z, preferredY), z, radius, windupTicks));
	}

	public static void damageEvilFireballAura(HydraEvilFireball fireball, Hydra hydra) {
		BossRefactorTwilightForestConfig.HydraConfig config = BossRefactorTwilightForestConfig.HYDRA;
		damageEvilFireArea(fireball, hydra, fireball.position(), config.evilFireballAuraRadius.get(),
				config.evilFireballAuraDamageMultiplier.get().floatValue());
	}

	/**
	 * The removed check keeps a second call from exploding the same fireball again. Phase-two
	 * beams are added to the Hydra's own beam list, so they tick and damage through tickBeams.
	 */
	public static void explodeEvilFireball(HydraEvilFireball fireball, Hydra hydra, Vec3 center, boolean phaseTwo) {
		if (fireball.isRemoved()) return;

		BossRefactorTwilightForestConfig.HydraConfig config = BossRefactorTwilightForestConfig.HYDRA;
		damageEvilFireArea(fireball, hydra, center, config.evilFireballExplosionRadius.get(),
				config.evilFireballExplosionDamageMultiplier.get().floatValue());

		ServerLevel level = (ServerLevel) hydra.level();
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE,
				4.0F, 0.75F + hydra.getRandom().nextFloat() * 0.15F);
		fireball.gameEvent(GameEvent.EXPLODE);

		if (phaseTwo) {
			HydraCombatState state = state(hydra);
			spawnScatteredBeams(hydra, state, center,
					config.evilFireballPhaseTwoBeamCount.get(),
					config.evilFireballPhaseTwoBeamScatter.get(),
					config.evilFireballPhaseTwoBeamRadius.get(),
					config.evilFireballPhaseTwoBeamWindupTicks.get());
		}

		fireball.discard();
	}

	/**
	 * Targets are picked by distance to their bounding box, so a large entity is hit if any part
	 * lies within radius. The cube is only a coarse prefilter.
	 */
	private static void damageEvilFireArea(HydraEvilFireball fireball, Hydra hydra, Vec3 center, double radius, float damageMultiplier) {
		AABB bounds = new AABB(center.x - radius, center.y - radius, center.z - radius,
				center.x + radius, center.y + radius, center.z + radius);
		float damage = attackDamage(hydra) * damageMultiplier;
		int igniteTicks = BossRefactorTwilightForestConfig.HYDRA.evilFireballIgniteTicks.get();

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (distanceFromPointToAabb(center, target.getBoundingBox()) <= radius) {
				hurtWithMixedFire(target, fireball, hydra, damage);
				target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), igniteTicks));
			}
		}
	}

	/**
	 * Per axis the gap is zero when the point lies inside the box's span, so a point inside the
	 * box returns 0.
	 */
	private static double distanceFromPointToAabb(Vec3 point, AABB bounds) {
		double deltaX = Math.max(Math.max(bounds.minX - point.x, 0.0D), point.x - bounds.maxX);
		double deltaY = Math.max(Math.max(bounds.minY - point.y, 0.0D), point.y - bounds.maxY);
		double deltaZ = Math.max(Math.max(bounds.minZ - point.z, 0.0D), point.z - bounds.maxZ);
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
	}

	/**
	 * Particles are sent before the countdown, so a beam with windup N detonates on the Nth tick
	 * after it was added. A windup of 1 or less detonates on its first tick. Removal goes through
	 * the iterator so the list can shrink during the loop.
	 */
	private static void tickBeams(Hydra hydra, HydraCombatState state) {
		if (state.beams.isEmpty()) return;

		Iterator<HydraBeam> iterator = state.beams.iterator();
		while (iterator.hasNext()) {
			HydraBeam beam = iterator.next();
			emitBeamParticles((ServerLevel) hydra.level(), beam);

			beam.remainingWindupTicks--;
			if (beam.remainingWindupTicks > 0) continue;

			damageFireCircle(hydra, new Vec3(beam.x, beam.y, beam.z), beam.radius,
					BossRefactorTwilightForestConfig.HYDRA.beamDamageMultiplier.get().floatValue());
			((ServerLevel) hydra.level()).sendParticles(ParticleTypes.FLAME, beam.x, beam.y + 1.0D, beam.z,
					BossRefactorTwilightForestConfig.HYDRA.beamImpactParticles.get(),
					beam.radius * 0.7D, 2.5D, beam.radius * 0.7D, 0.08D);
			hydra.playSound(SoundEvents.GHAST_SHOOT, 1.5F, 0.8F);
			iterator.remove();
		}
	}

	private static void damageFireCircle(Hydra hydra, Vec3 center, double radius, float damageMultiplier) {
		double verticalRange = BossRefactorTwilightForestConfig.HYDRA.fireVerticalRange.get();
		AABB bounds = new AABB(center.x - radius, center.y - verticalRange, center.z - radius,
				center.x + radius, center.y + verticalRange, center.z + radius);
		float damage = attackDamage(hydra) * damageMultiplier;
		int igniteTicks = BossRefactorTwilightForestConfig.HYDRA.fireIgniteTicks.get();

		for (LivingEntity target : combatTargets(hydra, bounds)) {
			if (HydraCombatRules.isInsideCircle(target.getX(), target.getZ(), center.x, center.z, radius)) {
				hurtWithMixedFire(target, hydra, hydra, damage);
				target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), igniteTicks));
			}
		}
	}

	/**
	 * Total damage is split between a physical and an evil-fire source by
	 * firePhysicalDamageFraction.
	 */
	public static boolean hurtWithMixedFire(Entity target, Entity directEntity, Hydra hydra, float totalDamage) {
		return HydraDamageTypes.hurtMixedFire(
				target,
				HydraDamageTypes.physical(directEntity, hydra),
				HydraDamageTypes.evilFire(directEntity, hydra),
				totalDamage,
				BossRefactorTwilightForestConfig.HYDRA.firePhysicalDamageFraction.get());
	}

	private static void emitFireLordParticles(Hydra hydra, HydraCombatState state, double radius) {
		int count = BossRefactorTwilightForestConfig.HYDRA.fireLordParticlesPerHead.get();
		if (count <= 0) return;

		ServerLevel level = (ServerLevel) hydra.level();
		for (HydraHeadContainer head : activeContainers(hydra)) {
			Vec3 start = head.headEntity.position().add(0.0D, head.headEntity.getBbHeight() * 0.5D, 0.0D);
			double angle = hydra.getRandom().nextDouble() * Math.PI * 2.0D;
			double distance = Math.sqrt(hydra.getRandom().nextDouble()) * radius;
			Vec3 end = new Vec3(
					state.lockedX + Math.cos(angle) * distance,
					state.lockedY + 0.2D,
					state.lockedZ + Math.sin(angle) * distance);
			Vec3 velocity = end.subtract(start).normalize().scale(0.08D);

			for (int i = 1; i <= count; i++) {
				Vec3 point = start.lerp(end, i / (double) count);
				// With a count of 0, the three offset arguments act as a motion vector and the
				// last argument as its speed, so each flame drifts toward end.
				level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 0,
						velocity.x, velocity.y, velocity.z, 1.0D);
			}

			if (state.actionTicks % 3 == 0) {
				Vec3 core = start.lerp(end, 0.7D);
				level.sendParticles(ParticleTypes.LAVA, core.x, core.y, core.z, 1, 0.08D, 0.08D, 0.08D, 0.0D);
			}
		}
	}

	/**
	 * progress runs from 0 to 1 over the windup, and rise eases out cubically. For example,
	 * progress 0.5 gives 1 − 0.5³ = 0.875 of the visual height. The trail is capped at 5 blocks
	 * and never dips below the beam's ground Y.
	 */
	private static void emitBeamParticles(ServerLevel level, HydraBeam beam) {
		int count = BossRefactorTwilightForestConfig.HYDRA.beamParticlesPerTick.get();
		double height = BossRefactorTwilightForestConfig.HYDRA.beamVisualHeight.get();
		double elapsed = beam.totalWindupTicks - beam.remainingWindupTicks;
		double progress = beam.totalWindupTicks <= 1
				? 1.0D
				: Mth.clamp(elapsed / (beam.totalWindupTicks - 1.0D), 0.0D, 1.0D);
		double rise = 1.0D - Math.pow(1.0D - progress, 3.0D);
		double frontY = beam.y + height * rise;
		double trailLength = Math.min(height * 0.28D, 5.0D);

		for (int i = 0; i < count; i++) {
			double trail = count <= 1 ? 0.0D : i / (double) (count - 1);
			double angle = trail * Math.PI * 4.0D + progress * Math.PI * 2.0D;
			double spiralRadius = beam.radius * (0.18D + trail * 0.3D);
			double particleY = Math.max(beam.y, frontY - trail * trailLength);
			level.sendParticles(ParticleTypes.FLAME,
					beam.x + Math.cos(angle) * spiralRadius,
					particleY,
					beam.z + Math.sin(angle) * spiralRadius,
					1, 0.0D, 0.0D, 0.0D, 0.0D);
		}

		int lavaCount = BossRefactorTwilightForestConfig.HYDRA.beamLavaParticles.get();
		if (lavaCount > 0 && beam.remainingWindupTicks % 3 == 0) {
			level.sendParticles(ParticleTypes.LAVA, beam.x, frontY, beam.z,
					lavaCount, beam.radius * 0.22D, 0.15D, beam.radius * 0.22D, 0.0D);
		}
	}

	/**
	 * During Fire Lord every active head faces the target. During a windup only the attacking head
	 * follows it.
	 */
	private static void synchronizeHeadTargets(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.getTarget();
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

	/**
	 * During recovery the stored windup fraction shrinks toward zero as recovery runs. For
	 * example, a stored 0.8 with recovery progress 0.25 gives 0.8 × 0.75 = 0.6.
	 */
	private static void synchronizeVisualState(Hydra hydra, HydraCombatState state) {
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
						(float) origin.x, (float) origin.y, (float) origin.z,
						(float) state.directionX, (float) state.directionZ,
						0.0F, 0.0F,
						(float) attackRadius(state.skill),
						progress);
			}
			return new AttackTelegraph(AttackTelegraphShape.ARC,
					(float) origin.x, (float) origin.y, (float) origin.z,
					(float) state.directionX, (float) state.directionZ,
					(float) attackRadius(state.skill),
					(float) halfAngle(state.skill),
					0.0F,
					progress);
		}

		return AttackTelegraph.NONE;
	}

	/**
	 * A window is opened only if none is open or already parried. It is closed whenever the attack
	 * is not parryable.
	 */
	private static void synchronizeParryWindow(Hydra hydra) {
		if (!(hydra instanceof TwilightBossParryAccess parryAccess)) return;

		TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
		if (!bridge.isAvailable()) return;

		if (!parryAccess.bossRefactorTF$isCurrentAttackParryable()) {
			closeParryWindow(hydra);
		} else if (!bridge.isParryable(hydra) && !bridge.isParried(hydra)) {
			if (!bridge.openWindow(hydra)) {
				BossRefactorTwilightForest.LOGGER.warn("Unable to open the SenDimS parry window for Hydra {}", hydra.getUUID());
			}
		}
	}

	private static void closeParryWindow(Hydra hydra) {
		TwilightBossParryBridge bridge = TwilightBossParryIntegration.bridge();
		if (bridge.isAvailable() && bridge.isParryable(hydra) && !bridge.closeWindow(hydra)) {
			BossRefactorTwilightForest.LOGGER.warn("Unable to close the SenDimS parry window for Hydra {}", hydra.getUUID());
		}
	}

	/**
	 * Acts only when custom state exists, so a disabled config does not rewrite visuals and
	 * telegraphs every tick.
	 */
	private static void clearWhenDisabled(Hydra hydra) {
		HydraCombatState state = state(hydra);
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

		access(hydra).bossRefactorTF$setHydraVisualState(
				HydraSkill.NONE,
				-1,
				0.0F,
				false,
				0.0F,
				hydra.getX(),
				hydra.getY(),
				hydra.getZ(),
				0.0D,
				1.0D);
		access(hydra).bossRefactorTF$setHydraTelegraphs(AttackTelegraph.NONE, List.of());
		closeParryWindow(hydra);
	}

	private static void synchronizeBaseAttackDamage(Hydra hydra) {
		AttributeInstance attackDamage = hydra.getAttribute(Attributes.ATTACK_DAMAGE);
		if (attackDamage == null) return;

		double configuredDamage = BossRefactorTwilightForestConfig.HYDRA.baseAttackDamage.get();
		if (Double.compare(attackDamage.getBaseValue(), configuredDamage) != 0) {
			attackDamage.setBaseValue(configuredDamage);
		}
	}

	/**
	 * Shield use is read before hurt, because hurt can change or end the item in use. The copied
	 * stack keeps the shield item available for the cooldown afterwards. Only a ServerPlayer
	 * holding a ShieldItem counts as blocking.
	 */
	private static boolean hurtWithShieldCheck(LivingEntity target, DamageSource source, float damage) {
		ItemStack usedShield = target instanceof ServerPlayer player ? player.getUseItem().copy() : ItemStack.EMPTY;
		boolean shieldBlocked = target instanceof ServerPlayer player
				&& usedShield.getItem() instanceof ShieldItem
				&& player.isDamageSourceBlocked(source);

		target.hurt(source, damage);
		if (shieldBlocked) {
			int cooldown = BossRefactorTwilightForestConfig.HYDRA.shieldCooldownTicks.get();
			if (cooldown > 0) {
				((ServerPlayer) target).getCooldowns().addCooldown(usedShield.getItem(), cooldown);
			}
			((ServerPlayer) target).stopUsingItem();
		}
		return shieldBlocked;
	}

	private static List<LivingEntity> combatTargets(Hydra hydra, AABB bounds) {
		return hydra.level().getEntitiesOfClass(LivingEntity.class, bounds, target -> isCombatTarget(hydra, target));
	}

	private static boolean isCombatTarget(Hydra hydra, LivingEntity target) {
		return target != hydra
				&& target.isAlive()
				&& !hydra.isAlliedTo(target)
				&& (!(target instanceof Player player) || !player.isCreative() && !player.isSpectator());
	}

	private static boolean isRetainableTarget(Hydra hydra, @Nullable LivingEntity target) {
		return target != null && !target.isRemoved() && isCombatTarget(hydra, target);
	}

	private static void lockTarget(Hydra hydra, LivingEntity target, HydraCombatState state) {
		state.lockedX = target.getX();
		state.lockedY = target.getY();
		state.lockedZ = target.getZ();
		lockDirection(hydra, target.position(), state);
	}

	/**
	 * Falls back to the look direction when the target is directly above or below, then to +Z if
	 * that is vertical too, so the result is always a unit horizontal vector.
	 */
	private static void lockDirection(Hydra hydra, Vec3 target, HydraCombatState state) {
		Vec3 direction = target.subtract(hydra.position()).multiply(1.0D, 0.0D, 1.0D);
		if (direction.lengthSqr() < 1.0E-6D) {
			direction = hydra.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		}
		if (direction.lengthSqr() < 1.0E-6D) {
			direction = new Vec3(0.0D, 0.0D, 1.0D);
		}
		direction = direction.normalize();
		state.directionX = direction.x;
		state.directionZ = direction.z;
	}

	private static Vec3 beamCenter(Hydra hydra, HydraCombatState state) {
		LivingEntity target = hydra.getTarget();
		if (isRetainableTarget(hydra, target)) return target.position();

		double distance = BossRefactorTwilightForestConfig.HYDRA.fireLordGroundDistance.get();
		return new Vec3(hydra.getX() + state.directionX * distance, hydra.getY(), hydra.getZ() + state.directionZ * distance);
	}

	/**
	 * The ray starts above both the Hydra's eyes and the preferred height and runs down to the
	 * minimum build height, ignoring fluids. If it misses, the motion-blocking heightmap without
	 * leaves is used.
	 */
	private static double groundY(Hydra hydra, double x, double z, double preferredY) {
		ServerLevel level = (ServerLevel) hydra.level();
		double startY = Math.max(hydra.getEyeY() + 8.0D, preferredY + 16.0D);
		BlockHitResult hit = level.clip(new ClipContext(
				new Vec3(x, startY, z),
				new Vec3(x, level.getMinBuildHeight(), z),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				hydra));
		if (hit.getType() != HitResult.Type.MISS) {
			return hit.getLocation().y;
		}
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
	}

	/**
	 * Attacks start a quarter of the way up the head. Without a usable head, the Hydra's
	 * mid-height is used.
	 */
	private static Vec3 attackOrigin(Hydra hydra, int headIndex) {
		if (hasUsableHead(hydra, headIndex)) {
			HydraHeadContainer head = hydra.hc[headIndex];
			return head.headEntity.position().add(0.0D, head.headEntity.getBbHeight() * 0.25D, 0.0D);
		}
		return hydra.position().add(0.0D, hydra.getBbHeight() * 0.5D, 0.0D);
	}

	private static int randomActiveHead(Hydra hydra, int excludedIndex) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 0, count = Math.min(7, hydra.hc.length); i < count; i++) {
			if (i != excludedIndex && hasUsableHead(hydra, i)) candidates.add(i);
		}
		if (candidates.isEmpty()) return -1;
		return candidates.get(hydra.getRandom().nextInt(candidates.size()));
	}

	private static int countActiveHeads(Hydra hydra) {
		return activeContainers(hydra).size();
	}

	/**
	 * Only the first seven head containers are ever considered, here and in the head pickers.
	 */
	private static List<HydraHeadContainer> activeContainers(Hydra hydra) {
		List<HydraHeadContainer> active = new ArrayList<>();
		for (int i = 0, count = Math.min(7, hydra.hc.length); i < count; i++) {
			if (hydra.hc[i].isActive()) active.add(hydra.hc[i]);
		}
		return active;
	}

	private static boolean hasVanillaAttackInProgress(Hydra hydra) {
		return activeContainers(hydra).stream().anyMatch(HydraHeadContainer::isAttacking);
	}

	private static int randomIdleHead(Hydra hydra) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 0, count = Math.min(7, hydra.hc.length); i < count; i++) {
			if (hydra.hc[i].isActive() && hydra.hc[i].isIdle()) {
				candidates.add(i);
			}
		}
		if (candidates.isEmpty()) return -1;
		return candidates.get(hydra.getRandom().nextInt(candidates.size()));
	}

	private static boolean hasUsableHead(Hydra hydra, int index) {
		return index >= 0
				&& index < Math.min(7, hydra.hc.length)
				&& hydra.hc[index].isActive();
	}

	private static void clearHeadTarget(Hydra hydra, int index) {
		if (index >= 0 && index < hydra.hc.length) hydra.hc[index].setTargetEntity(null);
	}

	/**
	 * The ordinary interval counts down only while idle. Fire Lord and fireball cooldowns also
	 * count during actions.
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

	/**
	 * Negative configured durations clamp to zero.
	 */
	private static void enterState(HydraCombatState state, HydraActionState actionState, int duration) {
		state.actionState = actionState;
		state.actionTicks = 0;
		state.actionDuration = Math.max(0, duration);
	}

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
	 * 180 degrees on either side makes the arc a full circle for skills without a configured half
	 * angle.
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
			default -> 0.0F;
		};
	}

	private static double fireLordRadius(HydraCombatState state) {
		return HydraCombatRules.expandingRadius(
				state.actionTicks,
				state.actionDuration,
				BossRefactorTwilightForestConfig.HYDRA.fireLordMaximumRadius.get());
	}

	private static float attackDamage(Hydra hydra) {
		return HydraCombatRules.phaseDamage(
				(float) hydra.getAttributeValue(Attributes.ATTACK_DAMAGE),
				state(hydra).secondPhase,
				BossRefactorTwilightForestConfig.HYDRA.secondPhaseDamageMultiplier.get().floatValue());
	}

	private static HydraCombatState state(Hydra hydra) {
		return access(hydra).bossRefactorTF$getHydraCombatState();
	}

	private static HydraCombatAccess access(Hydra hydra) {
		return (HydraCombatAccess) hydra;
	}
}
