/*
 * Adds a custom charge-round fight to the Knight Phantom boss. Per-knight state for queued and
 * active rounds, parry stun, post-charge possession and the last-knight phase lives in unique
 * fields, while the charge telegraph and a possession flag live in synced entity data. Injections
 * at the head and tail of the AI step hand the knight to KnightPhantomCombat, which runs the
 * rounds and calls back through the access interfaces this class implements. A guard on
 * switchToFormation blocks formation changes during custom charges unless they come through
 * bossRefactorTF$switchToFormation. Combat state is written to the save tag and read back from it,
 * with stun and post-charge possession kept only when a round was active.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatAccess;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatRules;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.KnightPhantom;

@Mixin(value = KnightPhantom.class, remap = false)
public abstract class KnightPhantomMixin extends FlyingMob
    implements AttackTelegraphAccess, TwilightBossParryAccess, KnightPhantomCombatAccess {
  /**
   * Master switch for the telegraph. While it is false the getter returns AttackTelegraph.NONE,
   * whatever the other telegraph values hold.
   */
  @Unique
  private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$TELEGRAPH_ACTIVE =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135035_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_X =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Y =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Z =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  /**
   * Only X and Z of the direction are stored because the corridor is flat. The registered default
   * is (0, 1), pointing along +Z.
   */
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_X =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_Z =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_LENGTH =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  @Unique
  private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$TELEGRAPH_PROGRESS =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135029_);
  /**
   * Synced copy of the charge-round state. bossRefactorTF$isChargeRoundActive reads it on the side
   * where the level check is true.
   */
  @Unique
  private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$POSSESSION_ACTIVE =
      SynchedEntityData.m_135353_(KnightPhantom.class, EntityDataSerializers.f_135035_);

  /**
   * UUIDs of targets already struck in the current charge segment. It is emptied when a round
   * starts, on parry stun, on post-charge possession, on round finish and on load.
   */
  @Unique private final Set<UUID> bossRefactorTF$chargeSegmentHits = new HashSet<>();
  @Unique @Nullable private UUID bossRefactorTF$encounterId;
  @Unique private boolean bossRefactorTF$queuedForChargeRound;
  @Unique private boolean bossRefactorTF$chargeRoundActive;
  /**
   * Counts only the segments after the first. beginChargeRound stores segmentCount - 1, so a
   * three-segment round starts at 2.
   */
  @Unique private int bossRefactorTF$remainingChargeSegments;
  /**
   * Set through delayChargeUntil, which only moves it later. It is reset to 0 when a round begins
   * or finishes.
   */
  @Unique private long bossRefactorTF$chargeReadyGameTime;
  @Unique private boolean bossRefactorTF$parryStunActive;
  @Unique private long bossRefactorTF$parryStunEndGameTime;
  @Unique private boolean bossRefactorTF$postChargePossessionActive;
  /**
   * Copy of customChargesEnabled taken at the head of each AI step and on load. The formation
   * guard checks it together with the live setting.
   */
  @Unique private boolean bossRefactorTF$formationControlActive;
  /**
   * True only while bossRefactorTF$switchToFormation is calling the original switchToFormation,
   * which lets that call past the guard.
   */
  @Unique private boolean bossRefactorTF$customFormationWrite;
  /**
   * Highest living-knight count seen, starting at 1. It feeds both the last-knight trigger and the
   * fallen-knight count.
   */
  @Unique private int bossRefactorTF$maximumObservedKnights = 1;
  @Unique private boolean bossRefactorTF$lastKnightPhaseActive;

  protected KnightPhantomMixin(EntityType<? extends FlyingMob> entityType, Level level) {
    super(entityType, level);
  }

  /**
   * Registers every unique accessor with its default: telegraph off, direction +Z, zero length and
   * progress, possession off. Any get or set on these accessors needs the registration done first.
   */
  @Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
  private void bossRefactorTF$defineSynchedData(CallbackInfo callback) {
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_ACTIVE, false);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_X, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Y, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Z, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_X, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_Z, 1.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_LENGTH, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH_PROGRESS, 0.0F);
    this.m_20088_().m_135372_(BOSS_REFACTOR_TF$POSSESSION_ACTIVE, false);
  }

  @Inject(method = {"aiStep", "m_8107_"}, at = @At("HEAD"), remap = false)
  private void bossRefactorTF$beforeAiStep(CallbackInfo callback) {
    if (this.m_9236_().m_5776_()) {
      return;
    }

    // Refreshed every tick before the original AI runs. Charge-round progress is advanced first,
    // then the custom formation tick, and both run ahead of the original formation logic.
    this.bossRefactorTF$formationControlActive = KnightPhantomCombat.customChargesEnabled();
    if (this.bossRefactorTF$formationControlActive) {
      KnightPhantom knight = this.bossRefactorTF$self();
      KnightPhantomCombat.ensureChargeRoundProgress(knight);
      KnightPhantomCombat.tickCustomFormation(knight);
    }
  }

  @Inject(method = {"aiStep", "m_8107_"}, at = @At("TAIL"), remap = false)
  private void bossRefactorTF$afterAiStep(CallbackInfo callback) {
    if (this.m_9236_().m_5776_()) {
      return;
    }

    // Runs after the original AI step, so the custom charge handling here acts on the formation
    // and position that step produced.
    KnightPhantom knight = this.bossRefactorTF$self();
    BossRefactorTwilightForestConfig.KnightPhantomConfig config =
        BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
    // With the module disabled, custom combat is stopped and the last-knight check and arena
    // confinement are skipped entirely.
    if (!config.enabled.get()) {
      KnightPhantomCombat.stopCustomCombat(knight);
      return;
    }

    // Example: an encounter seen with 4 knights keeps the maximum at 4. When the living count
    // drops to 1, the phase activates once for the survivor. A knight that was always alone keeps
    // a maximum of 1 and never triggers it.
    int livingKnights = KnightPhantomCombat.livingKnightCount(knight);
    this.bossRefactorTF$maximumObservedKnights =
        Math.max(this.bossRefactorTF$maximumObservedKnights, livingKnights);
    if (!this.bossRefactorTF$lastKnightPhaseActive
        && config.lastKnightEnabled.get()
        && this.bossRefactorTF$maximumObservedKnights > 1
        && livingKnights == 1
        && this.m_6084_()
        && !this.m_21224_()) {
      this.bossRefactorTF$activateLastKnightPhase();
    }

    if (KnightPhantomCombat.customChargesEnabled()) {
      // While a parry stun is in effect, only arena confinement runs. Destination refresh,
      // telegraph, path attacks and the destination finish all wait until the stun ends.
      if (KnightPhantomCombat.updateParryStun(knight)) {
        KnightPhantomCombat.confineKnightToArena(knight);
        return;
      }

      // The destination is refreshed before the telegraph update, which builds its corridor from
      // getChargePos. Path attacks run before the finish check, so hits on the last tick of a
      // charge are applied before the charge can end.
      KnightPhantomCombat.refreshChargeDestination(knight);
      KnightPhantomCombat.synchronizeParryWindow(knight);
      this.bossRefactorTF$updateTelegraph();
      KnightPhantomCombat.attackChargePath(knight);
      KnightPhantomCombat.finishChargeAtDestination(knight);
    } else {
      KnightPhantomCombat.stopCustomCombat(knight);
    }

    // Reached on both the custom and the stopped branch, so an enabled module always confines the
    // knight after the step.
    KnightPhantomCombat.confineKnightToArena(knight);
  }

  // Only formation changes made through bossRefactorTF$switchToFormation pass while custom charges run.
  @Inject(method = "switchToFormation", at = @At("HEAD"), cancellable = true, remap = false)
  private void bossRefactorTF$guardFormationWrites(
      KnightPhantom.Formation formation, CallbackInfo callback) {
    // Cancels only when the per-tick copy and the live setting both enable custom charges and no
    // custom write is in progress. Before the first AI step the copy is false, so writes pass
    // through.
    if (this.bossRefactorTF$formationControlActive
        && KnightPhantomCombat.customChargesEnabled()
        && !this.bossRefactorTF$customFormationWrite) {
      callback.cancel();
    }
  }

  /**
   * Overrides the duration only for the possession owner, and only for the two attack formations.
   * Every other formation, and every non-owner, gets the original method's result.
   */
  @Inject(method = "getMaxTicksForFormation", at = @At("HEAD"), cancellable = true, remap = false)
  private void bossRefactorTF$getConfiguredFormationTicks(CallbackInfoReturnable<Integer> callback) {
    if (!KnightPhantomCombat.customChargesEnabled()
        || !KnightPhantomCombat.isPossessionOwner(this.bossRefactorTF$self())) {
      return;
    }

    KnightPhantom.Formation formation = this.bossRefactorTF$self().getCurrentFormation();
    if (formation == KnightPhantom.Formation.ATTACK_PLAYER_START) {
      callback.setReturnValue(KnightPhantomCombat.chargeWindupTicks(this.bossRefactorTF$self()));
    } else if (formation == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
      // Inside the ATTACK formation, post-charge possession swaps the charge duration for its own
      // configured length.
      callback.setReturnValue(
          this.bossRefactorTF$postChargePossessionActive
              ? BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.postChargePossessionTicks.get()
              : BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeDurationTicks.get());
    }
  }

  /**
   * When KnightPhantomCombat claims the current melee attack, the original is skipped and the
   * result of attackChargeTarget becomes the hit result. Otherwise the original attack runs
   * unchanged.
   */
  @Inject(method = {"doHurtTarget", "m_7327_"}, at = @At("HEAD"), cancellable = true, remap = false)
  private void bossRefactorTF$replaceChargeMeleeAttack(
      Entity target, CallbackInfoReturnable<Boolean> callback) {
    KnightPhantom knight = this.bossRefactorTF$self();
    if (KnightPhantomCombat.interceptsCurrentMeleeAttack(knight)) {
      callback.setReturnValue(KnightPhantomCombat.attackChargeTarget(knight, target));
    }
  }

  @Inject(method = {"die", "m_6667_"}, at = @At("TAIL"), remap = false)
  private void bossRefactorTF$finishChargeWhenKilled(DamageSource source, CallbackInfo callback) {
    KnightPhantomCombat.finishDeadKnight(this.bossRefactorTF$self());
  }

  /**
   * The encounter id is written only when one is set. The charge position is stored as three
   * separate integers next to the combat flags and timers.
   */
  @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
  private void bossRefactorTF$saveCombatState(CompoundTag tag, CallbackInfo callback) {
    tag.m_128405_(
        "BossRefactorTFMaximumObservedKnights", this.bossRefactorTF$maximumObservedKnights);
    if (this.bossRefactorTF$encounterId != null) {
      tag.m_128362_("BossRefactorTFEncounterId", this.bossRefactorTF$encounterId);
    }
    tag.m_128379_("BossRefactorTFLastKnightPhase", this.bossRefactorTF$lastKnightPhaseActive);
    tag.m_128379_("BossRefactorTFQueuedCharge", this.bossRefactorTF$queuedForChargeRound);
    tag.m_128379_("BossRefactorTFActiveCharge", this.bossRefactorTF$chargeRoundActive);
    tag.m_128379_(
        "BossRefactorTFPostChargePossession", this.bossRefactorTF$postChargePossessionActive);
    tag.m_128405_(
        "BossRefactorTFRemainingChargeSegments", this.bossRefactorTF$remainingChargeSegments);
    tag.m_128356_("BossRefactorTFChargeReadyGameTime", this.bossRefactorTF$chargeReadyGameTime);
    tag.m_128379_("BossRefactorTFParryStunActive", this.bossRefactorTF$parryStunActive);
    tag.m_128356_("BossRefactorTFParryStunEndGameTime", this.bossRefactorTF$parryStunEndGameTime);

    BlockPos chargePosition = this.bossRefactorTF$self().getChargePos();
    tag.m_128405_("BossRefactorTFChargeX", chargePosition.m_123341_());
    tag.m_128405_("BossRefactorTFChargeY", chargePosition.m_123342_());
    tag.m_128405_("BossRefactorTFChargeZ", chargePosition.m_123343_());
  }

  @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
  private void bossRefactorTF$loadCombatState(CompoundTag tag, CallbackInfo callback) {
    // Loading clamps the values: the knight maximum is at least 1, and segments and timers are at
    // least 0, so older or edited tags cannot produce negative state.
    this.bossRefactorTF$maximumObservedKnights =
        Math.max(1, tag.m_128451_("BossRefactorTFMaximumObservedKnights"));
    this.bossRefactorTF$encounterId =
        tag.m_128403_("BossRefactorTFEncounterId")
            ? tag.m_128342_("BossRefactorTFEncounterId")
            : null;
    this.bossRefactorTF$lastKnightPhaseActive = tag.m_128471_("BossRefactorTFLastKnightPhase");
    this.bossRefactorTF$queuedForChargeRound = tag.m_128471_("BossRefactorTFQueuedCharge");
    this.bossRefactorTF$chargeRoundActive = tag.m_128471_("BossRefactorTFActiveCharge");
    // Post-charge possession and parry stun are kept only when the saved round was active, and the
    // stun end time is 0 whenever no stun is kept.
    this.bossRefactorTF$postChargePossessionActive =
        this.bossRefactorTF$chargeRoundActive
            && tag.m_128471_("BossRefactorTFPostChargePossession");
    this.bossRefactorTF$remainingChargeSegments =
        Math.max(0, tag.m_128451_("BossRefactorTFRemainingChargeSegments"));
    this.bossRefactorTF$chargeReadyGameTime =
        Math.max(0L, tag.m_128454_("BossRefactorTFChargeReadyGameTime"));
    this.bossRefactorTF$parryStunActive =
        this.bossRefactorTF$chargeRoundActive
            && tag.m_128471_("BossRefactorTFParryStunActive");
    this.bossRefactorTF$parryStunEndGameTime =
        this.bossRefactorTF$parryStunActive
            ? Math.max(0L, tag.m_128454_("BossRefactorTFParryStunEndGameTime"))
            : 0L;
    // The charge position is restored only when the tag reports all three coordinate keys.
    // Otherwise the position the entity already holds is left as is.
    if (tag.m_128441_("BossRefactorTFChargeX")
        && tag.m_128441_("BossRefactorTFChargeY")
        && tag.m_128441_("BossRefactorTFChargeZ")) {
      this.bossRefactorTF$self()
          .setChargePos(
              new BlockPos(
                  tag.m_128451_("BossRefactorTFChargeX"),
                  tag.m_128451_("BossRefactorTFChargeY"),
                  tag.m_128451_("BossRefactorTFChargeZ")));
    }

    // Transient state is reset after load: the hit set is emptied and both synced flags are off.
    // The telegraph reappears only when updateTelegraph rebuilds it during windup.
    this.bossRefactorTF$chargeSegmentHits.clear();
    this.bossRefactorTF$setPossessionVisible(false);
    this.bossRefactorTF$setTelegraphActive(false);
    this.bossRefactorTF$formationControlActive = KnightPhantomCombat.customChargesEnabled();
  }

  /**
   * Rebuilds the corridor from the synced values. The half-width is not synced; it is recomputed
   * locally as half of m_20205_ plus the configured chargeHitboxInflation.
   */
  @Override
  public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
    SynchedEntityData data = this.m_20088_();
    if (!data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_ACTIVE)) {
      return AttackTelegraph.NONE;
    }
    return new AttackTelegraph(
        AttackTelegraphShape.CORRIDOR,
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_X),
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Y),
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Z),
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_X),
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_Z),
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_LENGTH),
        this.m_20205_() * 0.5F
            + BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeHitboxInflation
            .get()
            .floatValue(),
        0.0F,
        data.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH_PROGRESS));
  }

  /**
   * A NONE telegraph only clears the flag and leaves the old geometry in place. The active flag is
   * set last, after all values are written. The passed width and origin Y offset are not stored,
   * because the getter derives them itself.
   */
  @Override
  public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
    if (telegraph.shape() == AttackTelegraphShape.NONE) {
      this.bossRefactorTF$setTelegraphActive(false);
      return;
    }

    SynchedEntityData data = this.m_20088_();
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_X, telegraph.originX());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Y, telegraph.originY());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_ORIGIN_Z, telegraph.originZ());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_X, telegraph.directionX());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_DIRECTION_Z, telegraph.directionZ());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_LENGTH, telegraph.length());
    data.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_PROGRESS, telegraph.progress());
    this.bossRefactorTF$setTelegraphActive(true);
  }

  /**
   * Parryable only for the possession owner with a charge target it can retain. It must not be
   * stunned or in post-charge possession, custom charges and blade parry must both be enabled, and
   * the formation must be the windup or the attack.
   */
  @Override
  public boolean bossRefactorTF$isCurrentAttackParryable() {
    if (!KnightPhantomCombat.isPossessionOwner(this.bossRefactorTF$self())
        || !KnightPhantomCombat.hasRetainableChargeTarget(this.bossRefactorTF$self())
        || this.bossRefactorTF$parryStunActive
        || this.bossRefactorTF$postChargePossessionActive
        || !KnightPhantomCombat.customChargesEnabled()
        || !BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.slashBladeParryEnabled.get()) {
      return false;
    }

    KnightPhantom.Formation formation = this.bossRefactorTF$self().getCurrentFormation();
    return formation == KnightPhantom.Formation.ATTACK_PLAYER_START
        || formation == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK;
  }

  @Override
  public int bossRefactorTF$getParryFeedbackTicks() {
    // Gives 0 whenever the attack cannot be parried, so callers can treat a positive value as both
    // "parryable" and the feedback length.
    if (!this.bossRefactorTF$isCurrentAttackParryable()) {
      return 0;
    }
    return BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.parryFeedbackTicks.get();
  }

  @Override
  public int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation sourceId) {
    // A rejected parry returns 0 and changes nothing. An accepted one starts the stun through
    // KnightPhantomCombat and returns the configured feedback ticks.
    int feedbackTicks = this.bossRefactorTF$getParryFeedbackTicks();
    if (feedbackTicks <= 0) {
      return 0;
    }

    KnightPhantomCombat.beginParryStun(this.bossRefactorTF$self());
    return feedbackTicks;
  }

  @Override
  @Nullable
  public UUID bossRefactorTF$getEncounterId() {
    return this.bossRefactorTF$encounterId;
  }

  @Override
  public void bossRefactorTF$setEncounterId(@Nullable UUID encounterId) {
    this.bossRefactorTF$encounterId = encounterId;
  }

  @Override
  public boolean bossRefactorTF$isQueuedForChargeRound() {
    return this.bossRefactorTF$queuedForChargeRound;
  }

  @Override
  public void bossRefactorTF$setQueuedForChargeRound(boolean queued) {
    this.bossRefactorTF$queuedForChargeRound = queued;
  }

  @Override
  public void bossRefactorTF$switchToFormation(KnightPhantom.Formation formation) {
    // Saves and restores the previous flag so nested calls keep the outer state. The finally block
    // shuts the guard again even if the original switch throws.
    boolean previous = this.bossRefactorTF$customFormationWrite;
    this.bossRefactorTF$customFormationWrite = true;
    try {
      this.bossRefactorTF$self().switchToFormation(formation);
    } finally {
      this.bossRefactorTF$customFormationWrite = previous;
    }
  }

  @Override
  public boolean bossRefactorTF$isChargeRoundActive() {
    // Reads the synced possession flag when the level check is true, and the unique field
    // otherwise. beginChargeRound and finishChargeRound write both together.
    return this.m_9236_().m_5776_()
        ? this.m_20088_().m_135370_(BOSS_REFACTOR_TF$POSSESSION_ACTIVE)
        : this.bossRefactorTF$chargeRoundActive;
  }

  @Override
  public void bossRefactorTF$setPossessionVisible(boolean visible) {
    this.m_20088_().m_135381_(BOSS_REFACTOR_TF$POSSESSION_ACTIVE, visible);
  }

  /**
   * Starts a round: the knight leaves the queue, stun and delay are cleared, and the remaining
   * segments are set. Example: segmentCount 3 leaves 2 extra segments, while 1 or 0 leaves none.
   * The telegraph is built at once from the current position.
   */
  @Override
  public void bossRefactorTF$beginChargeRound(int segmentCount) {
    this.bossRefactorTF$queuedForChargeRound = false;
    this.bossRefactorTF$chargeRoundActive = true;
    this.bossRefactorTF$setPossessionVisible(true);
    this.bossRefactorTF$chargeReadyGameTime = 0L;
    this.bossRefactorTF$parryStunActive = false;
    this.bossRefactorTF$parryStunEndGameTime = 0L;
    this.bossRefactorTF$postChargePossessionActive = false;
    this.bossRefactorTF$remainingChargeSegments = Math.max(0, segmentCount - 1);
    this.bossRefactorTF$clearChargeSegmentHits();
    this.bossRefactorTF$initializeTelegraph();
  }

  @Override
  public long bossRefactorTF$getChargeReadyGameTime() {
    return this.bossRefactorTF$chargeReadyGameTime;
  }

  @Override
  public void bossRefactorTF$delayChargeUntil(long readyGameTime) {
    // Only ever moves the ready time later. Example: with 200 already set, a request for 150 keeps
    // 200 and a request for 260 gives 260.
    this.bossRefactorTF$chargeReadyGameTime =
        Math.max(this.bossRefactorTF$chargeReadyGameTime, readyGameTime);
  }

  @Override
  public boolean bossRefactorTF$isParryStunActive() {
    return this.bossRefactorTF$parryStunActive;
  }

  @Override
  public long bossRefactorTF$getParryStunEndGameTime() {
    return this.bossRefactorTF$parryStunEndGameTime;
  }

  @Override
  public void bossRefactorTF$beginParryStun(long endGameTime) {
    // The parry window closes before the stun is recorded. The end time is clamped to at least the
    // level's m_46467_ value, so an end time in the past still gives a stun that ends at once.
    // Remaining segments are left as they are.
    KnightPhantomCombat.closeParryWindow(this.bossRefactorTF$self());
    this.bossRefactorTF$parryStunActive = true;
    this.bossRefactorTF$parryStunEndGameTime =
        Math.max(this.m_9236_().m_46467_(), endGameTime);
    this.bossRefactorTF$chargeSegmentHits.clear();
    this.bossRefactorTF$setTelegraphActive(false);
  }

  @Override
  public void bossRefactorTF$finishParryStun() {
    this.bossRefactorTF$parryStunActive = false;
    this.bossRefactorTF$parryStunEndGameTime = 0L;
  }

  @Override
  public boolean bossRefactorTF$isPostChargePossessionActive() {
    return this.bossRefactorTF$postChargePossessionActive;
  }

  @Override
  public void bossRefactorTF$beginPostChargePossession() {
    // Post-charge possession drops every remaining segment, so no further charge follows it within
    // this round.
    KnightPhantomCombat.closeParryWindow(this.bossRefactorTF$self());
    this.bossRefactorTF$postChargePossessionActive = true;
    this.bossRefactorTF$remainingChargeSegments = 0;
    this.bossRefactorTF$chargeSegmentHits.clear();
    this.bossRefactorTF$setTelegraphActive(false);
  }

  @Override
  public boolean bossRefactorTF$consumeAdditionalChargeSegment() {
    // Returns true and uses up one extra segment while any remain. At zero it returns false and
    // the count never goes negative.
    if (this.bossRefactorTF$remainingChargeSegments <= 0) {
      return false;
    }

    this.bossRefactorTF$remainingChargeSegments--;
    return true;
  }

  @Override
  public void bossRefactorTF$finishChargeRound() {
    // Returns every round field to its idle value and hides both synced flags, leaving the knight
    // free to be queued again.
    KnightPhantomCombat.closeParryWindow(this.bossRefactorTF$self());
    this.bossRefactorTF$queuedForChargeRound = false;
    this.bossRefactorTF$chargeRoundActive = false;
    this.bossRefactorTF$setPossessionVisible(false);
    this.bossRefactorTF$chargeReadyGameTime = 0L;
    this.bossRefactorTF$parryStunActive = false;
    this.bossRefactorTF$parryStunEndGameTime = 0L;
    this.bossRefactorTF$postChargePossessionActive = false;
    this.bossRefactorTF$remainingChargeSegments = 0;
    this.bossRefactorTF$chargeSegmentHits.clear();
    this.bossRefactorTF$setTelegraphActive(false);
  }

  @Override
  public void bossRefactorTF$cancelRemainingChargeSegments() {
    this.bossRefactorTF$remainingChargeSegments = 0;
  }

  @Override
  public void bossRefactorTF$clearChargeSegmentHits() {
    this.bossRefactorTF$chargeSegmentHits.clear();
  }

  /**
   * Set semantics make this true only for the first hit on a target within a segment; later
   * attempts return false until the set is cleared.
   */
  @Override
  public boolean bossRefactorTF$markChargeSegmentHit(UUID targetId) {
    return this.bossRefactorTF$chargeSegmentHits.add(targetId);
  }

  @Override
  public int bossRefactorTF$getFallenKnightCount() {
    // Derived from the highest knight count seen and the knights alive now.
    // activateLastKnightPhase raising the maximum to 2 keeps this count at least 1 for a lone last
    // knight.
    return KnightPhantomCombatRules.fallenKnightCount(
        this.bossRefactorTF$maximumObservedKnights,
        KnightPhantomCombat.livingKnightCount(this.bossRefactorTF$self()));
  }

  @Override
  public boolean bossRefactorTF$isLastKnightPhaseActive() {
    return this.bossRefactorTF$lastKnightPhaseActive;
  }

  @Override
  public void bossRefactorTF$activateLastKnightPhase() {
    // Does nothing if the phase is already on or either entity check fails, so it is safe to call
    // every tick.
    if (this.bossRefactorTF$lastKnightPhaseActive
        || !this.m_6084_()
        || this.m_21224_()) {
      return;
    }

    this.bossRefactorTF$lastKnightPhaseActive = true;
    this.bossRefactorTF$maximumObservedKnights =
        Math.max(2, this.bossRefactorTF$maximumObservedKnights);
    BossRefactorTwilightForestConfig.KnightPhantomConfig config =
        BossRefactorTwilightForestConfig.KNIGHT_PHANTOM;
    // The extra charges for the last knight are folded into the remaining segments only for the
    // possession owner, and not during post-charge possession.
    if (KnightPhantomCombat.isPossessionOwner(this.bossRefactorTF$self())
        && !this.bossRefactorTF$postChargePossessionActive
        && config.lastKnightMultiChargeEnabled.get()) {
      this.bossRefactorTF$remainingChargeSegments =
          KnightPhantomCombatRules.lastKnightRemainingChargeSegments(
              this.bossRefactorTF$remainingChargeSegments,
              config.lastKnightChargeCount.get());
    }
    // A full heal sets health to the m_21233_ value.
    if (config.lastKnightFullHealEnabled.get()) {
      this.m_21153_(this.m_21233_());
    }
  }

  @Unique
  private void bossRefactorTF$initializeTelegraph() {
    // Builds the corridor on the horizontal plane. Example: origin (0, 64, 0) and destination (3,
    // 70, 4) give direction (0.6, 0.8) and length 5. If the knight already sits on the
    // destination, the direction falls back to the look vector, then to +Z, and the length is at
    // least 2.
    KnightPhantom knight = this.bossRefactorTF$self();
    Vec3 origin = knight.m_20182_();
    Vec3 destination = Vec3.m_82528_(knight.getChargePos());
    Vec3 direction = destination.m_82546_(origin).m_82542_(1.0, 0.0, 1.0);
    if (direction.m_82556_() < 1.0E-8) {
      direction = knight.m_20154_().m_82542_(1.0, 0.0, 1.0);
    }
    if (direction.m_82556_() < 1.0E-8) {
      direction = new Vec3(0.0, 0.0, 1.0);
    }
    float length =
        (float) Math.max(
            2.0, destination.m_82542_(1.0, 0.0, 1.0).m_82554_(origin.m_82542_(1.0, 0.0, 1.0)));
    this.bossRefactorTF$setAttackTelegraph(
        new AttackTelegraph(
            AttackTelegraphShape.CORRIDOR,
            (float) origin.f_82479_,
            (float) origin.f_82480_,
            (float) origin.f_82481_,
            (float) direction.m_82541_().f_82479_,
            (float) direction.m_82541_().f_82481_,
            length,
            this.m_20205_() * 0.5F
                + BossRefactorTwilightForestConfig.KNIGHT_PHANTOM.chargeHitboxInflation
                .get()
                .floatValue(),
            0.0F,
            0.0F));
  }

  @Unique
  private void bossRefactorTF$updateTelegraph() {
    KnightPhantom knight = this.bossRefactorTF$self();
    if (!KnightPhantomCombat.isPossessionOwner(knight)
        || !KnightPhantomCombat.hasRetainableChargeTarget(knight)
        || knight.getCurrentFormation() != KnightPhantom.Formation.ATTACK_PLAYER_START) {
      this.bossRefactorTF$setTelegraphActive(false);
      return;
    }

    float progress =
        AttackTelegraph.windupProgress(
            knight.getTicksProgress(), KnightPhantomCombat.chargeWindupTicks(knight));
    // The corridor is rebuilt every tick so its origin follows the moving knight. That rebuild
    // resets progress to 0, so the windup fraction must be written after it.
    this.bossRefactorTF$initializeTelegraph();
    this.m_20088_().m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_PROGRESS, progress);
  }

  @Unique
  private void bossRefactorTF$setTelegraphActive(boolean active) {
    this.m_20088_().m_135381_(BOSS_REFACTOR_TF$TELEGRAPH_ACTIVE, active);
  }

  @Unique
  private KnightPhantom bossRefactorTF$self() {
    return (KnightPhantom) (Object) this;
  }
}
