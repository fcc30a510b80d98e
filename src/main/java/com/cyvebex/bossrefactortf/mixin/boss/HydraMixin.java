/*
 * Adds a custom combat layer to Twilight Forest's Hydra boss. It raises the literal head count of
 * 7 to 9 across the entity's methods, hands per-tick control to HydraCombat, and exposes the
 * accessors used by HydraCombat, telegraph and parry code. Working combat state lives in a
 * per-entity HydraCombatState that is saved and loaded with the entity. A separate group of synced
 * entries holds only the visible snapshot: skill, head, progress, recovery, locked point,
 * direction and telegraphs. HydraCombat writes that snapshot through the setters, and readers
 * decode it through the getters.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombat;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatState;
import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.Hydra;

/**
 * Declared abstract and extending Mob so that inherited members compile; Mixin merges these
 * members into Hydra, so no instance of this class itself ever exists.
 */
@Mixin(value = Hydra.class, remap = false)
public abstract class HydraMixin extends Mob
		implements HydraCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {

	/**
	 * The skill is synced as its enum ordinal and turned back into a HydraSkill through
	 * HydraSkill.byId when read.
	 */
	@Unique
	private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$HYDRA_SKILL = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135028_);

	/**
	 * Index of the acting head; defineSynchedData starts it at -1.
	 */
	@Unique
	private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$HYDRA_HEAD = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135028_);

	/**
	 * Action progress, which setHydraVisualState clamps into the range 0 to 1.
	 */
	@Unique
	private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$HYDRA_PROGRESS = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135029_);

	@Unique
	private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$HYDRA_RECOVERING = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135035_);

	/**
	 * Progress at which recovery began, clamped into 0 to 1 like the action progress.
	 */
	@Unique
	private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$HYDRA_RECOVERY_START = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135029_);

	/**
	 * Five doubles packed into one compound so the locked point and direction always change
	 * together in a single update; the key names come from encodeGeometry.
	 */
	@Unique
	private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$HYDRA_GEOMETRY = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135042_);

	/**
	 * One compound holding a Primary telegraph and a Beams list, built by encodeTelegraphs.
	 */
	@Unique
	private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$HYDRA_TELEGRAPHS = SynchedEntityData.m_135353_(Hydra.class, EntityDataSerializers.f_135042_);

	/**
	 * Per-entity combat state that is persisted with the entity, kept apart from the synced
	 * entries, which carry only what is visible.
	 */
	@Unique
	private final HydraCombatState bossRefactorTF$hydraCombatState = new HydraCombatState();

	protected HydraMixin(EntityType<? extends Mob> entityType, Level level) {
		super(entityType, level);
	}

	// Raises the hydra's hard-coded head count from 7 to 9 throughout the entity logic.
	@ModifyConstant(method = "<init>", constant = @Constant(intValue = 7), require = 3, remap = false)
	private int bossRefactorTF$expandConstructorHeadLimit(int original) {
		// The original value is ignored; require = 3 makes the mixin fail at load if fewer than
		// three literal 7s are found in the constructor.
		return 9;
	}

	/**
	 * Two method names are listed so the injector finds the method under either one; each matched
	 * 7 inside it is returned as 9.
	 */
	@ModifyConstant(method = {"aiStep", "m_8107_"}, constant = @Constant(intValue = 7), require = 3, remap = false)
	private int bossRefactorTF$expandAiStepHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = {"customServerAiStep", "m_8024_"}, constant = @Constant(intValue = 7), require = 3, remap = false)
	private int bossRefactorTF$expandServerAiHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "getRandomDeadHead", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandRandomDeadHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "attackEntity", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandAttackSelectionHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "areTooManyHeadsAttacking", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandAttackingHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "countActiveHeads", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandActiveHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "areOtherHeadsBiting", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandBitingHeadLimit(int original) {
		return 9;
	}

	/**
	 * require = 2 means this method must contain at least two literal 7s, and every one of them
	 * becomes 9.
	 */
	@ModifyConstant(method = "secondaryAttacks", constant = @Constant(intValue = 7), require = 2, remap = false)
	private int bossRefactorTF$expandSecondaryAttackHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "isAnyHeadTargeting", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandTargetingHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = "attackEntityFromPart", constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandPartDamageHeadLimit(int original) {
		return 9;
	}

	@ModifyConstant(method = {"tickDeath", "m_6153_"}, constant = @Constant(intValue = 7), require = 1, remap = false)
	private int bossRefactorTF$expandDeathHeadLimit(int original) {
		return 9;
	}

	/**
	 * Mixin generates the body, which calls Hydra's own activateNumberOfHeads, so
	 * HydraCombatAccess can trigger it directly.
	 */
	@Override
	@Invoker(value = "activateNumberOfHeads", remap = false)
	public abstract void bossRefactorTF$activateNumberOfHeads(int headCount);

	/**
	 * Runs on the builder the original method returns and adds attack damage to it, using the
	 * config entry's default value rather than its current value.
	 */
	@Inject(method = "registerAttributes", at = @At("RETURN"), remap = false)
	private static void bossRefactorTF$addAttackDamageAttribute(CallbackInfoReturnable<AttributeSupplier.Builder> callback) {
		callback.getReturnValue().m_22268_(Attributes.f_22281_, BossRefactorTwilightForestConfig.HYDRA.baseAttackDamage.getDefault());
	}

	/**
	 * Runs at the tail of defineSynchedData; every accessor above must be defined here before any
	 * getter or setter reads or writes it.
	 */
	@Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$defineHydraCombatData(CallbackInfo callback) {
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_SKILL, HydraSkill.NONE.ordinal());
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_HEAD, -1);
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_PROGRESS, 0.0F);
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_RECOVERING, false);
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_RECOVERY_START, 0.0F);
		// Starts locked at the entity's current position, with direction X = 0 and Z = 1.
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY, bossRefactorTF$encodeGeometry(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 1.0D));
		// Primary NONE with no beams, so getAttackTelegraphs reads this starting value as an empty
		// list.
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$HYDRA_TELEGRAPHS, bossRefactorTF$encodeTelegraphs(AttackTelegraph.NONE, List.of()));
	}

	/**
	 * Injected at the head, so HydraCombat acts before any of aiStep's own logic on each call.
	 */
	@Inject(method = {"aiStep", "m_8107_"}, at = @At("HEAD"), remap = false)
	private void bossRefactorTF$clearVanillaHeadActions(CallbackInfo callback) {
		HydraCombat.enforceCustomAttackOwnership(this.bossRefactorTF$self());
	}

	/**
	 * Cancelling skips the whole original method, so vanilla never picks a primary attack while
	 * HydraCombat suppresses selection.
	 */
	@Inject(method = "attackEntity", at = @At("HEAD"), cancellable = true, remap = false)
	private void bossRefactorTF$disableVanillaPrimaryAttack(Entity target, float distance, CallbackInfo callback) {
		if (HydraCombat.shouldSuppressVanillaAttackSelection(this.bossRefactorTF$self())) {
			callback.cancel();
		}
	}

	@Inject(method = "secondaryAttacks", at = @At("HEAD"), cancellable = true, remap = false)
	private void bossRefactorTF$disableVanillaSecondaryAttacks(CallbackInfo callback) {
		if (HydraCombat.shouldSuppressVanillaAttackSelection(this.bossRefactorTF$self())) {
			callback.cancel();
		}
	}

	/**
	 * At the tail, so the custom tick runs after the vanilla server AI and sees its results for
	 * that tick.
	 */
	@Inject(method = {"customServerAiStep", "m_8024_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$tickHydraCombat(CallbackInfo callback) {
		HydraCombat.tick(this.bossRefactorTF$self());
	}

	@Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$saveHydraCombat(CompoundTag tag, CallbackInfo callback) {
		// All custom state is nested under one key, which leaves the Hydra's own save fields
		// untouched.
		tag.m_128365_("BossRefactorTFHydraCombat", this.bossRefactorTF$hydraCombatState.save());
	}

	@Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$loadHydraCombat(CompoundTag tag, CallbackInfo callback) {
		// State is loaded only when the key is present with the expected tag type, so a save
		// without it keeps the freshly built state.
		if (tag.m_128425_("BossRefactorTFHydraCombat", 10)) {
			this.bossRefactorTF$hydraCombatState.load(tag.m_128469_("BossRefactorTFHydraCombat"));
		}

		// Called even when nothing was loaded, so the synced snapshot is rebuilt from whatever
		// state the entity now holds.
		HydraCombat.restoreVisualState(this.bossRefactorTF$self());
	}

	@Override
	public HydraCombatState bossRefactorTF$getHydraCombatState() {
		return this.bossRefactorTF$hydraCombatState;
	}

	@Override
	public HydraSkill bossRefactorTF$getVisibleHydraSkill() {
		return HydraSkill.byId(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_SKILL));
	}

	@Override
	public int bossRefactorTF$getVisibleHydraHeadIndex() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_HEAD);
	}

	@Override
	public float bossRefactorTF$getVisibleHydraActionProgress() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_PROGRESS);
	}

	@Override
	public boolean bossRefactorTF$isVisibleHydraRecovering() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_RECOVERING);
	}

	@Override
	public float bossRefactorTF$getVisibleHydraRecoveryStartProgress() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_RECOVERY_START);
	}

	@Override
	public double bossRefactorTF$getVisibleHydraLockedX() {
		// The locked coordinates and direction are read back out of the geometry compound written
		// by encodeGeometry.
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY).m_128459_("LockedX");
	}

	@Override
	public double bossRefactorTF$getVisibleHydraLockedY() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY).m_128459_("LockedY");
	}

	@Override
	public double bossRefactorTF$getVisibleHydraLockedZ() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY).m_128459_("LockedZ");
	}

	@Override
	public double bossRefactorTF$getVisibleHydraDirectionX() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY).m_128459_("DirectionX");
	}

	@Override
	public double bossRefactorTF$getVisibleHydraDirectionZ() {
		return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY).m_128459_("DirectionZ");
	}

	@Override
	public void bossRefactorTF$setHydraVisualState(HydraSkill skill, int headIndex, float progress, boolean recovering, float recoveryStartProgress, double lockedX, double lockedY, double lockedZ, double directionX, double directionZ) {
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_SKILL, skill.ordinal());
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_HEAD, headIndex);
		// Out-of-range values are clamped rather than rejected; for example 1.25 becomes 1.0 and
		// -0.1 becomes 0.0.
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_PROGRESS, Math.max(0.0F, Math.min(1.0F, progress)));
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_RECOVERING, recovering);
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_RECOVERY_START, Math.max(0.0F, Math.min(1.0F, recoveryStartProgress)));
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_GEOMETRY, bossRefactorTF$encodeGeometry(lockedX, lockedY, lockedZ, directionX, directionZ));
	}

	@Override
	public void bossRefactorTF$setHydraTelegraphs(AttackTelegraph primary, List<AttackTelegraph> beams) {
		// Replaces the whole telegraph compound, so earlier beams never linger, and the beams keep
		// the order of the given list.
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$HYDRA_TELEGRAPHS, bossRefactorTF$encodeTelegraphs(primary, beams));
	}

	@Override
	public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
		List<AttackTelegraph> telegraphs = this.bossRefactorTF$getAttackTelegraphs();
		// The primary comes first when its shape is not NONE; for example, with a NONE primary and
		// beams [A, B], this returns A.
		return telegraphs.isEmpty() ? AttackTelegraph.NONE : telegraphs.get(0);
	}

	@Override
	public List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
		// The list is rebuilt from the synced compound on every call, so changing it has no effect
		// on the entity.
		CompoundTag tag = this.m_20088_().m_135370_(BOSS_REFACTOR_TF$HYDRA_TELEGRAPHS);
		List<AttackTelegraph> telegraphs = new ArrayList<>();
		AttackTelegraph primary = AttackTelegraphNbt.decode(tag.m_128469_("Primary"));
		// Entries whose shape is NONE are dropped, so the result holds only real telegraphs and
		// may be empty.
		if (primary.shape() != AttackTelegraphShape.NONE) {
			telegraphs.add(primary);
		}

		ListTag beamTags = tag.m_128437_("Beams", 10);
		for (int index = 0; index < beamTags.size(); index++) {
			AttackTelegraph beam = AttackTelegraphNbt.decode(beamTags.m_128728_(index));
			if (beam.shape() != AttackTelegraphShape.NONE) {
				telegraphs.add(beam);
			}
		}

		return telegraphs;
	}

	@Override
	public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
		// Passing an empty beam list clears any beams, so only this one telegraph remains.
		this.bossRefactorTF$setHydraTelegraphs(telegraph, List.of());
	}

	@Override
	public boolean bossRefactorTF$isCurrentAttackParryable() {
		// Both checks must pass; when custom combat is disabled, nothing counts as parryable.
		return HydraCombat.customCombatEnabled() && HydraCombat.isCurrentAttackParryable(this.bossRefactorTF$self());
	}

	@Override
	public int bossRefactorTF$getParryFeedbackTicks() {
		// The value is 0 whenever the current attack is not parryable, and acceptParry reads 0 as
		// a refusal.
		return this.bossRefactorTF$isCurrentAttackParryable() ? BossRefactorTwilightForestConfig.HYDRA.parryFeedbackTicks.get() : 0;
	}

	@Override
	public boolean bossRefactorTF$suppressesExternalParryStun() {
		return true;
	}

	@Override
	public int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation sourceId) {
		int feedbackTicks = this.bossRefactorTF$getParryFeedbackTicks();
		// Short-circuit order matters: HydraCombat.acceptParry runs only when feedback ticks are
		// positive, and the ticks are returned only when it accepts. The actor and source are
		// ignored.
		return feedbackTicks > 0 && HydraCombat.acceptParry(this.bossRefactorTF$self()) ? feedbackTicks : 0;
	}

	@Unique
	private static CompoundTag bossRefactorTF$encodeGeometry(double lockedX, double lockedY, double lockedZ, double directionX, double directionZ) {
		// The five keys written here are the same ones the visible-geometry getters read.
		CompoundTag tag = new CompoundTag();
		tag.m_128347_("LockedX", lockedX);
		tag.m_128347_("LockedY", lockedY);
		tag.m_128347_("LockedZ", lockedZ);
		tag.m_128347_("DirectionX", directionX);
		tag.m_128347_("DirectionZ", directionZ);
		return tag;
	}

	@Unique
	private static CompoundTag bossRefactorTF$encodeTelegraphs(AttackTelegraph primary, List<AttackTelegraph> beams) {
		CompoundTag tag = new CompoundTag();
		tag.m_128365_("Primary", AttackTelegraphNbt.encode(primary));
		ListTag beamTags = new ListTag();
		// Each beam is encoded in list order, and getAttackTelegraphs decodes them in that same
		// order.
		for (AttackTelegraph beam : beams) {
			beamTags.add(AttackTelegraphNbt.encode(beam));
		}

		tag.m_128365_("Beams", beamTags);
		return tag;
	}

	@Unique
	private Hydra bossRefactorTF$self() {
		// The cast goes through Object because the compiler sees only this mixin class, while at
		// runtime this code runs inside a Hydra.
		return (Hydra) (Object) this;
	}
}
