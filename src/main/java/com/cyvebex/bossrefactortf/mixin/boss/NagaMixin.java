/*
 * Grafts custom combat onto the Naga boss. When the config enables it, goal registration removes
 * the stock movement pattern (keeping a reference), wraps the charge-attack and smash goals at
 * their original priorities, and adds a combat goal. Eight synced data entries carry stun
 * immunity, the fire-snake visual, two telegraphs, and body pose, progress and direction to
 * clients. While custom combat is on and the Naga is alive, moveSegments is replaced by
 * NagaBodyController. Around doHurtTarget, the HEAD hook records a shield that blocks a charge,
 * the redirect makes blocking depend on shield facing, and the RETURN hook hands the recorded
 * shield to NagaCombat.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.naga.NagaBodyController;
import com.cyvebex.bossrefactortf.boss.naga.NagaBodyPose;
import com.cyvebex.bossrefactortf.boss.naga.NagaBodyState;
import com.cyvebex.bossrefactortf.boss.naga.NagaChargeAttackGoal;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombat;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatGoal;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatState;
import com.cyvebex.bossrefactortf.boss.naga.NagaStunAwareGoal;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.boss.Naga;
import twilightforest.entity.boss.NagaSegment;

@Mixin(value = Naga.class, remap = false)
public abstract class NagaMixin extends Monster implements NagaCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {
    /**
     * Every accessor here is registered on Naga.class and gets its default in defineCombatData;
     * the getters and setters below only read and write these entries.
     */
    @Unique private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$STUN_IMMUNITY = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135035_);
    @Unique private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$FIRE_SNAKE_ACTIVE = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135035_);
    /**
     * Both telegraph slots are synced as NBT compounds produced by AttackTelegraphNbt, and an
     * empty slot holds the encoding of AttackTelegraph.NONE.
     */
    @Unique private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135042_);
    /**
     * The pose is synced as the enum ordinal and read back through NagaBodyPose.byId, so both
     * sides must agree on the constant order.
     */
    @Unique private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$BODY_POSE = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135028_);
    @Unique private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$BODY_POSE_PROGRESS = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135029_);
    /**
     * Direction is kept as two floats defaulting to (0, 1), and setBodyDirection narrows the
     * doubles it receives.
     */
    @Unique private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$BODY_DIRECTION_X = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135029_);
    @Unique private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$BODY_DIRECTION_Z = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135029_);
    @Unique private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135042_);

    /**
     * The segment array is handed to NagaBodyController in place of the original segment movement.
     */
    @Shadow @Final private NagaSegment[] bodySegments;

    /**
     * Only the combat state is written to and read from the save tag; the body state starts fresh
     * on each load.
     */
    @Unique private final NagaCombatState bossRefactorTF$combatState = new NagaCombatState();
    @Unique private final NagaBodyState bossRefactorTF$bodyState = new NagaBodyState();
    /**
     * Set while goals are registered; stays null when the config is disabled or no
     * NagaMovementPattern goal exists.
     */
    @Unique @Nullable private NagaMovementPattern bossRefactorTF$movementPattern;
    /**
     * Handoff from the HEAD hook of doHurtTarget to its RETURN hook; both hooks reset it, so a
     * value never carries over to the next attack.
     */
    @Unique @Nullable private ServerPlayer bossRefactorTF$chargeShieldPlayer;
    @Unique private ItemStack bossRefactorTF$chargeShield = ItemStack.f_41583_;

    protected NagaMixin(EntityType<? extends Monster> type, Level world) {
        super(type, world);
    }

    @Inject(method = { "registerGoals", "m_8099_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$replaceMovementPattern(CallbackInfo callback) {
        // With the config off, the goals stay as registered and no combat goal is added.
        if (!BossRefactorTwilightForestConfig.NAGA.enabled.get()) {
            return;
        }

        // Matches are collected first and changed afterwards, so the goal set is not modified
        // while it is being iterated.
        List<Goal> replacedGoals = new ArrayList<>();
        List<WrappedGoal> chargeAttackGoals = new ArrayList<>();
        List<WrappedGoal> guardedGoals = new ArrayList<>();
        // Goals that cannot be referenced directly are matched by their simple class name.
        for (WrappedGoal wrappedGoal : this.f_21345_.m_148105_()) {
            Goal goal = wrappedGoal.m_26015_();
            String goalName = goal.getClass().getSimpleName();
            if (goal instanceof NagaMovementPattern movementPattern) {
                this.bossRefactorTF$movementPattern = movementPattern;
                replacedGoals.add(goal);
            } else if (goalName.equals("SimplifiedAttackGoal") || goalName.equals("SimplifiedMeleeAttackGoal")) {
                chargeAttackGoals.add(wrappedGoal);
            } else if (goalName.equals("NagaSmashGoal")) {
                guardedGoals.add(wrappedGoal);
            }
        }

        // The movement pattern is removed without a replacement; the combat goal added below works
        // with the stored reference instead.
        replacedGoals.forEach(this.f_21345_::m_25363_);
        // Each charge goal is removed and re-added at the same priority, wrapped in a
        // NagaChargeAttackGoal that receives the original goal.
        for (WrappedGoal chargeAttackGoal : chargeAttackGoals) {
            this.f_21345_.m_25363_(chargeAttackGoal.m_26015_());
            this.f_21345_.m_25352_(
                    chargeAttackGoal.m_26012_(),
                    new NagaChargeAttackGoal(this.bossRefactorTF$self(), chargeAttackGoal.m_26015_())
            );
        }
        // Smash goals get the same treatment, wrapped in NagaStunAwareGoal.
        for (WrappedGoal guardedGoal : guardedGoals) {
            this.f_21345_.m_25363_(guardedGoal.m_26015_());
            this.f_21345_.m_25352_(
                    guardedGoal.m_26012_(),
                    new NagaStunAwareGoal(this.bossRefactorTF$self(), guardedGoal.m_26015_())
            );
        }
        // The combat goal always goes in at priority 1.
        this.f_21345_.m_25352_(1, new NagaCombatGoal(this.bossRefactorTF$self()));
    }

    @Inject(method = { "defineSynchedData", "m_8097_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$defineCombatData(CallbackInfo callback) {
        // Defaults: no stun immunity, no fire snake, both telegraphs NONE, pose TRAIL at progress
        // 0, direction (0, 1).
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$STUN_IMMUNITY, false);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$FIRE_SNAKE_ACTIVE, false);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$BODY_POSE, NagaBodyPose.TRAIL.ordinal());
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$BODY_POSE_PROGRESS, 0.0F);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$BODY_DIRECTION_X, 0.0F);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$BODY_DIRECTION_Z, 1.0F);
    }

    /**
     * Replaces the vanilla segment movement with the custom body controller while custom combat
     * is enabled and the Naga is alive.
     */
    @Inject(method = "moveSegments", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$controlBody(CallbackInfo callback) {
        // Returning without cancelling lets the original moveSegments run.
        if (!NagaCombat.customCombatEnabled() || !this.m_6084_()) {
            return;
        }

        NagaBodyController.tick(
                this.bossRefactorTF$self(),
                this.bodySegments,
                this.bossRefactorTF$bodyState,
                this.bossRefactorTF$getBodyPose()
        );
        // Cancelling skips the original segment movement for this call.
        callback.cancel();
    }

    @Inject(method = { "doHurtTarget", "m_7327_" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$blockAttackWhileStunned(Entity target, CallbackInfoReturnable<Boolean> callback) {
        // Cleared first, so a stunned or non-charge attack never leaves an earlier player or
        // shield behind.
        this.bossRefactorTF$chargeShieldPlayer = null;
        this.bossRefactorTF$chargeShield = ItemStack.f_41583_;
        // A stunned Naga reports the attack as failed without running it.
        if (NagaCombat.isStunned(this.bossRefactorTF$self())) {
            callback.setReturnValue(false);
            return;
        }
        // Remember a shield that blocks the charge so the RETURN hook can react to it.
        if (NagaCombat.isCharging(this.bossRefactorTF$self()) && target instanceof ServerPlayer player) {
            // Only a charge against a player can record a shield; the item in use is tested for
            // being a ShieldItem.
            ItemStack shield = player.m_21211_();
            if (NagaCombat.isChargeShieldBlock(
                    this.bossRefactorTF$self(),
                    shield.m_41720_() instanceof ShieldItem,
                    this.bossRefactorTF$isDirectionallyBlocking(player)
            )) {
                this.bossRefactorTF$chargeShieldPlayer = player;
                // A copy is stored, so changes to the held stack during the hit do not alter what
                // is passed to NagaCombat.
                this.bossRefactorTF$chargeShield = shield.m_41777_();
            }
        }
    }

    /**
     * Both variants target the same LivingEntity.isBlocking() call under its mapped and SRG
     * names; exactly one of them applies in each runtime.
     */
    @Redirect(method = { "doHurtTarget", "m_7327_" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isBlocking()Z"), require = 0, remap = false)
    @Group(name = "directionalChargeShield", min = 1, max = 1)
    private boolean bossRefactorTF$directionalChargeShieldMcp(LivingEntity target) {
        // Routes the isBlocking check inside doHurtTarget through the facing test below.
        return this.bossRefactorTF$isDirectionallyBlocking(target);
    }

    @Redirect(method = { "doHurtTarget", "m_7327_" }, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_21254_()Z"), require = 0, remap = false)
    @Group(name = "directionalChargeShield", min = 1, max = 1)
    private boolean bossRefactorTF$directionalChargeShieldSrg(LivingEntity target) {
        return this.bossRefactorTF$isDirectionallyBlocking(target);
    }

    @Inject(method = { "doHurtTarget", "m_7327_" }, at = @At("RETURN"), remap = false)
    private void bossRefactorTF$handleBlockedCharge(Entity target, CallbackInfoReturnable<Boolean> callback) {
        // Both fields are read and then cleared before NagaCombat is called.
        ServerPlayer player = this.bossRefactorTF$chargeShieldPlayer;
        ItemStack shield = this.bossRefactorTF$chargeShield;
        this.bossRefactorTF$chargeShieldPlayer = null;
        this.bossRefactorTF$chargeShield = ItemStack.f_41583_;
        // Only set when the HEAD hook judged the charge blocked by a shield.
        if (player != null) {
            NagaCombat.onChargeShieldBlocked(this.bossRefactorTF$self(), player, shield);
        }
    }

    @Inject(method = { "addAdditionalSaveData", "m_7380_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$saveCombatState(CompoundTag tag, CallbackInfo callback) {
        // The whole combat state is stored as one compound under BossRefactorTFNagaCombat.
        tag.m_128365_("BossRefactorTFNagaCombat", this.bossRefactorTF$combatState.save());
    }

    @Inject(method = { "readAdditionalSaveData", "m_7378_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$loadCombatState(CompoundTag tag, CallbackInfo callback) {
        // Tag type 10 is a compound; a missing or differently typed entry leaves the combat state
        // at its defaults.
        if (tag.m_128425_("BossRefactorTFNagaCombat", 10)) {
            this.bossRefactorTF$combatState.load(
                    tag.m_128469_("BossRefactorTFNagaCombat"),
                    BossRefactorTwilightForestConfig.NAGA.fireSnakeCooldownTicks.get()
            );
        }
        // Runs even when no saved entry was found, so the synced visuals always match the combat
        // state after loading.
        NagaCombat.restoreVisualState(this.bossRefactorTF$self());
    }

    @Override
    public NagaCombatState bossRefactorTF$getNagaCombatState() {
        return this.bossRefactorTF$combatState;
    }

    @Override
    @Nullable
    public NagaMovementPattern bossRefactorTF$getMovementPattern() {
        return this.bossRefactorTF$movementPattern;
    }

    @Override
    public NagaBodyState bossRefactorTF$getNagaBodyState() {
        return this.bossRefactorTF$bodyState;
    }

    @Override
    public NagaBodyPose bossRefactorTF$getBodyPose() {
        return NagaBodyPose.byId(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$BODY_POSE));
    }

    @Override
    public void bossRefactorTF$setBodyPose(NagaBodyPose pose) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$BODY_POSE, pose.ordinal());
    }

    @Override
    public float bossRefactorTF$getBodyPoseProgress() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$BODY_POSE_PROGRESS);
    }

    @Override
    public void bossRefactorTF$setBodyPoseProgress(float progress) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$BODY_POSE_PROGRESS, progress);
    }

    @Override
    public double bossRefactorTF$getBodyDirectionX() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$BODY_DIRECTION_X);
    }

    @Override
    public double bossRefactorTF$getBodyDirectionZ() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$BODY_DIRECTION_Z);
    }

    @Override
    public void bossRefactorTF$setBodyDirection(double directionX, double directionZ) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$BODY_DIRECTION_X, (float) directionX);
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$BODY_DIRECTION_Z, (float) directionZ);
    }

    @Override
    public boolean bossRefactorTF$isStunImmunityVisible() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$STUN_IMMUNITY);
    }

    @Override
    public void bossRefactorTF$setStunImmunityVisible(boolean visible) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$STUN_IMMUNITY, visible);
    }

    @Override
    public boolean bossRefactorTF$isFireSnakeVisualActive() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$FIRE_SNAKE_ACTIVE);
    }

    @Override
    public void bossRefactorTF$setFireSnakeVisualActive(boolean active) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$FIRE_SNAKE_ACTIVE, active);
    }

    @Override
    public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
        // The primary slot wins whenever it holds a shape; otherwise the secondary is returned,
        // which may itself be NONE.
        AttackTelegraph primary = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH));
        if (primary.shape() != AttackTelegraphShape.NONE) {
            return primary;
        }
        return AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH));
    }

    @Override
    public List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
        // Primary comes before secondary, and the list is empty when both slots are NONE.
        List<AttackTelegraph> telegraphs = new ArrayList<>(2);
        AttackTelegraph primary = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH));
        AttackTelegraph secondary = AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH));
        if (primary.shape() != AttackTelegraphShape.NONE) {
            telegraphs.add(primary);
        }
        if (secondary.shape() != AttackTelegraphShape.NONE) {
            telegraphs.add(secondary);
        }
        return telegraphs;
    }

    @Override
    public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
        // The single-telegraph setter writes only the primary slot and leaves the secondary
        // untouched.
        this.bossRefactorTF$setPrimaryTelegraph(telegraph);
    }

    @Override
    public void bossRefactorTF$setPrimaryTelegraph(AttackTelegraph telegraph) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public void bossRefactorTF$setSecondaryTelegraph(AttackTelegraph telegraph) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable() {
        // Always false while custom combat is disabled, whatever NagaCombat reports.
        return NagaCombat.customCombatEnabled() && NagaCombat.isCurrentAttackParryable(this.bossRefactorTF$self());
    }

    @Override
    public int bossRefactorTF$getParryFeedbackTicks() {
        // For example, with parryFeedbackTicks set to 10, a parryable attack yields 10 and any
        // other state yields 0.
        return this.bossRefactorTF$isCurrentAttackParryable()
                ? BossRefactorTwilightForestConfig.NAGA.parryFeedbackTicks.get() : 0;
    }

    @Override
    public boolean bossRefactorTF$suppressesExternalParryStun() {
        return NagaCombat.suppressesExternalParryStun(this.bossRefactorTF$self());
    }

    @Override
    public int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation sourceId) {
        int feedbackTicks = this.bossRefactorTF$getParryFeedbackTicks();
        // Short-circuit order matters: NagaCombat.acceptParry runs only when the attack is
        // parryable, and the feedback ticks are returned only if it accepts; otherwise the result
        // is 0.
        return feedbackTicks > 0 && NagaCombat.acceptParry(this.bossRefactorTF$self()) ? feedbackTicks : 0;
    }

    @Unique
    private boolean bossRefactorTF$isDirectionallyBlocking(LivingEntity target) {
        // A target that is not blocking fails regardless of facing.
        if (!target.m_21254_()) {
            return false;
        }
        // Only a player hit by the charge has the shield's facing checked; other blocks count as before.
        if (target instanceof ServerPlayer player && NagaCombat.isCharging(this.bossRefactorTF$self())) {
            // During a charge a player counts as blocking only if the shield test passes for a
            // mob-attack damage source from this Naga, which compares the source position with the
            // player's facing.
            return player.m_21275_(this.m_269291_().m_269333_(this.bossRefactorTF$self()));
        }
        // Non-players, and players hit outside a charge, keep the plain blocking result.
        return true;
    }

    @Unique
    private Naga bossRefactorTF$self() {
        // The cast goes through Object because the compiler sees NagaMixin as unrelated to Naga;
        // at runtime this code is part of Naga.
        return (Naga) (Object) this;
    }
}
