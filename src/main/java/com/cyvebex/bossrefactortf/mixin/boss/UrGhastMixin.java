/*
 * Reworks the Ur-Ghast boss fight when the Ur-Ghast config is enabled. It swaps the flight and
 * attack goals for one combat goal and pins damageUntilNextPhase to positive infinity at each
 * point where it could be reset. It summons minions when a hit crosses a health interval, and
 * replaces the tantrum damage divisor and the extra giant fireball count. It also keeps an
 * offensive target and throttles the hurt sound. Per-entity combat state is kept in an
 * UrGhastCombatState saved to NBT, and two synced compound entries carry the mist origin and
 * destination telegraphs read through the telegraph access interface.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatAccess;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatGoal;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatRules;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatState;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.ai.goal.UrGhastFlightGoal;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

@Mixin(value = UrGhast.class, remap = false)
public abstract class UrGhastMixin extends CarminiteGhastguard implements UrGhastCombatAccess, AttackTelegraphAccess {
	/**
	 * Synced entry holding the mist origin telegraph encoded as a CompoundTag; it starts encoded
	 * as AttackTelegraph.NONE in defineSynchedData.
	 */
	@Unique
	private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$MIST_ORIGIN =
			SynchedEntityData.m_135353_(UrGhast.class, EntityDataSerializers.f_135042_);

	/**
	 * Synced entry for the mist destination telegraph, encoded and initialized the same way as the
	 * origin entry.
	 */
	@Unique
	private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$MIST_DESTINATION =
			SynchedEntityData.m_135353_(UrGhast.class, EntityDataSerializers.f_135042_);

	@Shadow
	private float damageUntilNextPhase;

	/**
	 * Combat state owned by this entity, exposed to the combat code through the access interface
	 * and round-tripped through save data.
	 */
	@Unique
	private final UrGhastCombatState bossRefactorTF$combatState = new UrGhastCombatState();

	/**
	 * Value of m_21223_ captured at the head of hurt so the return hook can compare it with the
	 * value after the hit; it is only meaningful inside a single hurt call.
	 */
	@Unique
	private float bossRefactorTF$healthBeforeDamage;

	protected UrGhastMixin(EntityType<? extends CarminiteGhastguard> entityType, Level level) {
		super(entityType, level);
	}

	@Inject(method = "registerAttributes", at = @At("RETURN"), remap = false)
	private static void bossRefactorTF$addAttackDamageAttribute(CallbackInfoReturnable<AttributeSupplier.Builder> callback) {
		// Uses the config entry's default value, not its current value, as the base for the added
		// attribute, so later config edits don't change the registered base.
		callback.getReturnValue().m_22268_(Attributes.f_22281_, BossRefactorTwilightForestConfig.UR_GHAST.baseAttackDamage.getDefault());
	}

	@Inject(method = {"registerGoals", "m_8099_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$replaceCombatGoals(CallbackInfo callback) {
		if (!BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			return;
		}

		// Matching goals are gathered first and removed after the loop, so the goal set is not
		// changed while it is being iterated.
		List<Goal> replacedGoals = new ArrayList<>();
		for (WrappedGoal wrappedGoal : this.f_21345_.m_148105_()) {
			Goal goal = wrappedGoal.m_26015_();
			if (goal instanceof UrGhastFlightGoal || goal instanceof GhastguardAttackGoal) {
				replacedGoals.add(goal);
			}
		}
		replacedGoals.forEach(this.f_21345_::m_25363_);
		// A single UrGhastCombatGoal at priority 5 takes over from every removed flight and attack
		// goal.
		this.f_21345_.m_25352_(5, new UrGhastCombatGoal(bossRefactorTF$self()));
	}

	@Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$defineCombatData(CallbackInfo callback) {
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$MIST_ORIGIN, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$MIST_DESTINATION, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
	}

	@Inject(method = {"aiStep", "m_8107_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$enhanceTantrumVisuals(CallbackInfo callback) {
		UrGhastCombat.tickTantrumVisuals(bossRefactorTF$self());
	}

	@Inject(method = {"hurt", "m_6469_"}, at = @At("HEAD"), remap = false)
	private void bossRefactorTF$disableVanillaDamagePhaseSwitch(DamageSource source, float amount,
																CallbackInfoReturnable<Boolean> callback) {
		// The snapshot is taken even when the feature is disabled; the return hook ignores it in
		// that case.
		this.bossRefactorTF$healthBeforeDamage = this.m_21223_();
		if (BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			// An infinite threshold stays infinite under any finite subtraction, so the
			// damage-based phase switch cannot trigger.
			this.damageUntilNextPhase = Float.POSITIVE_INFINITY;
		}
	}

	@Inject(method = {"hurt", "m_6469_"}, at = @At("RETURN"), remap = false)
	private void bossRefactorTF$summonMinionsByHealthPercentage(DamageSource source, float amount,
																CallbackInfoReturnable<Boolean> callback) {
		// Skips when disabled, when m_5776_ or m_21224_ is true, or when hurt did not return TRUE;
		// Boolean.TRUE.equals also treats a null result as a rejected hit.
		if (!BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()
				|| this.m_9236_().m_5776_()
				|| this.m_21224_()
				|| !Boolean.TRUE.equals(callback.getReturnValue())) {
			return;
		}
		if (UrGhastCombatRules.crossesMinionSummonThreshold(this.bossRefactorTF$healthBeforeDamage,
				this.m_21223_(),
				this.m_21233_(),
				BossRefactorTwilightForestConfig.UR_GHAST.minionSummonHealthIntervalPercent.get())) {
			bossRefactorTF$self().spawnGhastsAtTraps();
		}
	}

	// Turns the configured damage reduction into the divisor applied to damage taken during a tantrum.
	@ModifyConstant(method = {"hurt", "m_6469_"}, constant = @Constant(floatValue = 10.0F), remap = false)
	private float bossRefactorTF$replaceTantrumDamageDivisor(float original) {
		if (!BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			return original;
		}
		double reduction = BossRefactorTwilightForestConfig.UR_GHAST.tantrumDamageReduction.get();
		return reduction >= 1.0D ? Float.POSITIVE_INFINITY : (float) (1.0D / (1.0D - reduction));
	}

	@ModifyConstant(method = "spitFireball", constant = @Constant(intValue = 2), require = 1, remap = false)
	private int bossRefactorTF$limitExtraFireballs(int original) {
		if (!BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			return original;
		}
		// Replaces the constant 2 in spitFireball with a count that depends on whether the ghast
		// is in a tantrum; require = 1 makes application fail if that constant is absent.
		return UrGhastCombatRules.giantFireballExtraProjectiles(bossRefactorTF$self().isInTantrum());
	}

	@Inject(method = "resetDamageUntilNextPhase", at = @At("TAIL"), remap = false)
	private void bossRefactorTF$keepVanillaDamagePhaseDisabled(CallbackInfo callback) {
		if (BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			// Re-pins the threshold after the original reset so it never returns to a finite value
			// while enabled.
			this.damageUntilNextPhase = Float.POSITIVE_INFINITY;
		}
	}

	@Inject(method = {"getHurtSound", "m_7975_"}, at = @At("HEAD"), cancellable = true, remap = false)
	private void bossRefactorTF$applyHurtSoundCooldown(DamageSource source, CallbackInfoReturnable<SoundEvent> callback) {
		if (!UrGhastCombat.allowHurtSound(bossRefactorTF$self())) {
			// When the cooldown check refuses, the method is cancelled with a null sound in place
			// of the normal one.
			callback.setReturnValue(null);
		}
	}

	// Exactly one of these two redirects matches, depending on whether the target method name is mapped or obfuscated.
	@Redirect(method = {"customServerAiStep", "m_8024_"},
			at = @At(value = "INVOKE", target = "Ltwilightforest/entity/boss/UrGhast;setTarget(Lnet/minecraft/world/entity/LivingEntity;)V"),
			require = 0,
			remap = false)
	@Group(name = "preserveOffensiveTarget", min = 1, max = 1)
	private void bossRefactorTF$preserveOffensiveTargetMcp(UrGhast ghast, @Nullable LivingEntity target) {
		bossRefactorTF$preserveOffensiveTarget(ghast, target);
	}

	@Redirect(method = {"customServerAiStep", "m_8024_"},
			at = @At(value = "INVOKE", target = "Ltwilightforest/entity/boss/UrGhast;m_6710_(Lnet/minecraft/world/entity/LivingEntity;)V"),
			require = 0,
			remap = false)
	@Group(name = "preserveOffensiveTarget", min = 1, max = 1)
	private void bossRefactorTF$preserveOffensiveTargetSrg(UrGhast ghast, @Nullable LivingEntity target) {
		bossRefactorTF$preserveOffensiveTarget(ghast, target);
	}

	@Unique
	private void bossRefactorTF$preserveOffensiveTarget(UrGhast ghast, @Nullable LivingEntity target) {
		// While the ghast is offensive, a call that would clear the target is dropped so the
		// current target stays; non-null targets still pass through.
		if (UrGhastCombat.isOffensive(ghast) && target == null) {
			return;
		}
		ghast.m_6710_(target);
	}

	@Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$saveCombatState(CompoundTag tag, CallbackInfo callback) {
		// The combat state is written under its own key next to the boss's existing save data.
		tag.m_128365_("BossRefactorTFUrGhastCombat", this.bossRefactorTF$combatState.save());
	}

	@Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$loadCombatState(CompoundTag tag, CallbackInfo callback) {
		// Type 10 is the NBT compound tag id; saves without this compound keep the fresh default
		// state.
		if (tag.m_128425_("BossRefactorTFUrGhastCombat", 10)) {
			this.bossRefactorTF$combatState.load(tag.m_128469_("BossRefactorTFUrGhastCombat"));
		}
		if (BossRefactorTwilightForestConfig.UR_GHAST.enabled.get()) {
			// At the tail of the load, this overwrites any finite threshold read earlier in the
			// method.
			this.damageUntilNextPhase = Float.POSITIVE_INFINITY;
		}
		// Visual state is rebuilt from the freshly loaded combat state, so it must run after the
		// load above.
		UrGhastCombat.restoreVisualState(bossRefactorTF$self());
	}

	@Override
	public UrGhastCombatState bossRefactorTF$getUrGhastCombatState() {
		return this.bossRefactorTF$combatState;
	}

	@Override
	public void bossRefactorTF$setMistOriginTelegraph(AttackTelegraph telegraph) {
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$MIST_ORIGIN, AttackTelegraphNbt.encode(telegraph));
	}

	@Override
	public void bossRefactorTF$setMistDestinationTelegraph(AttackTelegraph telegraph) {
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$MIST_DESTINATION, AttackTelegraphNbt.encode(telegraph));
	}

	@Override
	public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
		// The origin telegraph wins; the destination is returned only when the origin shape is
		// NONE, and it may itself be NONE.
		AttackTelegraph origin = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$MIST_ORIGIN));
		if (origin.shape() != AttackTelegraphShape.NONE) {
			return origin;
		}
		return AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$MIST_DESTINATION));
	}

	@Override
	public List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
		// Origin comes before destination in the list; entries with shape NONE are skipped, so the
		// list holds zero to two telegraphs.
		List<AttackTelegraph> telegraphs = new ArrayList<>(2);
		AttackTelegraph origin = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$MIST_ORIGIN));
		AttackTelegraph destination = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$MIST_DESTINATION));
		if (origin.shape() != AttackTelegraphShape.NONE) {
			telegraphs.add(origin);
		}
		if (destination.shape() != AttackTelegraphShape.NONE) {
			telegraphs.add(destination);
		}
		return telegraphs;
	}

	@Override
	public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
		// The single-telegraph setter writes only the origin slot and leaves the destination as it
		// was.
		bossRefactorTF$setMistOriginTelegraph(telegraph);
	}

	@Unique
	private UrGhast bossRefactorTF$self() {
		// The cast goes through Object because this mixin class is not statically an UrGhast,
		// although at runtime it is merged into one.
		return (UrGhast) (Object) this;
	}
}
