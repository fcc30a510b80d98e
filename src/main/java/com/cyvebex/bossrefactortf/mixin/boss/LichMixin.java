/*
 * Grafts a custom combat system onto Twilight Forest's Lich. A combat goal is added when goals are
 * registered, and the server-side aiStep hands the lich to LichCombat according to its clone
 * status and phase. The hurt method is reshaped so that second-phase shields are spent one per
 * qualifying hit and the remaining damage is scaled by LichCombat. Each lich carries its own
 * LichCombatState, which LichCombat reaches through the access interface and which round-trips
 * through the save tag. The current attack telegraph travels to clients as synced NBT.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.lich.LichCombat;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatAccess;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatGoal;
import com.cyvebex.bossrefactortf.boss.lich.LichCombatState;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.data.tags.DamageTypeTagGenerator;
import twilightforest.entity.boss.Lich;
import twilightforest.init.TFSounds;

/**
 * Implementing the access interfaces on Lich lets callers cast a Lich to reach its combat state,
 * telegraph and parry answers.
 */
@Mixin(value = Lich.class, remap = false)
public abstract class LichMixin extends Monster implements LichCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {
    /**
     * Synced entry holding the primary telegraph as an encoded CompoundTag; it starts as the
     * encoding of AttackTelegraph.NONE and is decoded afresh on every read.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH = SynchedEntityData.m_135353_(Lich.class, EntityDataSerializers.f_135042_);

    @Unique
    private final LichCombatState bossRefactorTF$combatState = new LichCombatState();
    /**
     * Set at the head of each hurt call and read later in that same call by the damage-reduction
     * path, so its value only matters during hurt.
     */
    @Unique
    private boolean bossRefactorTF$bypassDamageReduction;

    protected LichMixin(final EntityType<? extends Monster> entityType, final Level level) {
        super(entityType, level);
    }

    /**
     * Runs after Twilight Forest registers its own goals and adds LichCombatGoal at priority 0.
     */
    @Inject(method = {"registerGoals", "m_8099_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$addCombatGoal(final CallbackInfo callback) {
        this.f_21345_.m_25352_(0, new LichCombatGoal(this.bossRefactorTF$self()));
    }

    @Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$defineCombatData(final CallbackInfo callback) {
        this.bossRefactorTF$defineCombatDataOnce();
    }

    @Inject(method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V", at = @At("RETURN"), remap = false)
    private void bossRefactorTF$ensureCombatData(final CallbackInfo callback) {
        this.bossRefactorTF$defineCombatDataOnce();
    }

    /**
     * The existence check makes this idempotent: whichever of the synced-data hook or the
     * constructor-return hook runs first defines the entry, and the other call does nothing.
     */
    @Unique
    private void bossRefactorTF$defineCombatDataOnce() {
        final SynchedEntityData data = this.m_20088_();
        if (!data.m_285897_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH)) {
            data.m_135372_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
        }
    }

    /**
     * Server only. With custom combat off, the only work is tearing down leftover clone state.
     * With it on, shields are observed every step. After that, a custom clone gets the full tick
     * and a first-phase lich gets the background tick, both skipped while exclusive control is
     * required. A non-clone in the second phase gets only the shield observation here.
     */
    @Inject(method = {"aiStep", "m_8107_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$observeCombatState(final CallbackInfo callback) {
        if (this.m_9236_().m_5776_()) {
            return;
        }

        final Lich lich = this.bossRefactorTF$self();
        if (!LichCombat.customCombatEnabled()) {
            if (LichCombat.hasManagedCloneState(lich)) {
                LichCombat.stopWhenUnusable(lich);
            }
            return;
        }

        LichCombat.observeShieldStrength(lich);
        if (LichCombat.isCustomClone(lich) && !LichCombat.requiresExclusiveControl(lich)) {
            LichCombat.tick(lich);
        } else if (!LichCombat.isSecondPhase(lich) && !LichCombat.requiresExclusiveControl(lich)) {
            LichCombat.tickFirstPhaseBackground(lich);
        }
    }

    /**
     * Reports shield writes to LichCombat as they happen on the server, rather than waiting for
     * the next aiStep.
     */
    @Inject(method = "setShieldStrength", at = @At("TAIL"), remap = false)
    private void bossRefactorTF$observeShieldWrite(final int shieldStrength, final CallbackInfo callback) {
        // The combat state may not be initialized yet if this runs during construction.
        if (!this.m_9236_().m_5776_() && this.bossRefactorTF$combatState != null) {
            LichCombat.observeShieldStrength(this.bossRefactorTF$self());
        }
    }

    @Inject(method = {"hurt", "m_6469_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$consumeSecondPhaseShield(
        final DamageSource source,
        final float amount,
        final CallbackInfoReturnable<Boolean> callback
    ) {
        final Lich lich = this.bossRefactorTF$self();
        // Recorded before any early return, so the reduction hook later in this call sees this
        // source's value and not a stale one.
        this.bossRefactorTF$bypassDamageReduction = source.m_269533_(DamageTypeTags.f_268738_);
        // A shield is spent only when all of these hold: second phase, source not in the
        // first-tested damage-type tag, source in BREAKS_LICH_SHIELDS, amount above 2, and at
        // least one shield left. For example, a 2.0 hit never breaks one, while a 2.5 hit with 3
        // shields leaves 2.
        if (!LichCombat.isSecondPhase(lich)
            || this.bossRefactorTF$bypassDamageReduction
            || !source.m_269533_(DamageTypeTagGenerator.BREAKS_LICH_SHIELDS)
            || amount <= 2.0F
            || lich.getShieldStrength() <= 0) {
            return;
        }

        lich.setShieldStrength(lich.getShieldStrength() - 1);
        lich.m_5496_(TFSounds.SHIELD_BREAK.get(), 1.0F, lich.m_6100_() * 2.0F);
        lich.m_146850_(GameEvent.f_223706_);
        // Cancelling hurt here means a shield-breaking hit deals no health damage, and the later
        // reduction hook never runs for it.
        callback.setReturnValue(false);
    }

    // In the second phase shields are consumed above instead of granting the vanilla immunity.
    @Redirect(
        method = {"hurt", "m_6469_"},
        at = @At(
            value = "INVOKE",
            target = "Ltwilightforest/entity/boss/Lich;getShieldStrength()I",
            ordinal = 0
        ),
        require = 1,
        remap = false
    )
    private int bossRefactorTF$bypassVanillaShieldImmunity(final Lich lich) {
        // In phase one the real count passes through, so Twilight Forest's own shield check is
        // untouched; require = 1 makes mixin application fail if this first getShieldStrength call
        // is absent.
        return LichCombat.isSecondPhase(lich) ? 0 : lich.getShieldStrength();
    }

    /**
     * This handler and the next target the same superclass hurt call under its two method names.
     * Each is optional on its own, but the shared group with min and max of 1 requires exactly one
     * to inject, so the amount is reduced once.
     */
    @ModifyArg(
        method = {"hurt", "m_6469_"},
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/monster/Monster;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
        ),
        index = 1,
        require = 0,
        remap = false
    )
    @Group(name = "reduceSecondPhaseDamage", min = 1, max = 1)
    private float bossRefactorTF$reduceSecondPhaseDamageMcp(final float amount) {
        return this.bossRefactorTF$reduceSecondPhaseDamage(amount);
    }

    @ModifyArg(
        method = {"hurt", "m_6469_"},
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/monster/Monster;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"
        ),
        index = 1,
        require = 0,
        remap = false
    )
    @Group(name = "reduceSecondPhaseDamage", min = 1, max = 1)
    private float bossRefactorTF$reduceSecondPhaseDamageSrg(final float amount) {
        return this.bossRefactorTF$reduceSecondPhaseDamage(amount);
    }

    @Unique
    private float bossRefactorTF$reduceSecondPhaseDamage(final float amount) {
        // Applies only in the second phase and only when the flag set at the head of this hurt
        // call is false; otherwise the amount passes through unchanged.
        return LichCombat.isSecondPhase(this.bossRefactorTF$self()) && !this.bossRefactorTF$bypassDamageReduction
            ? LichCombat.modifyIncomingDamage(this.bossRefactorTF$self(), amount)
            : amount;
    }

    /**
     * Both die and remove call LichCombat.onRemoved, so it can be called more than once for the
     * same lich.
     */
    @Inject(method = {"die", "m_6667_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$cleanupAfterDeath(final DamageSource source, final CallbackInfo callback) {
        LichCombat.onRemoved(this.bossRefactorTF$self());
    }

    @Inject(method = {"remove", "m_142687_"}, at = @At("HEAD"), remap = false)
    private void bossRefactorTF$cleanupAfterRemoval(final Entity.RemovalReason reason, final CallbackInfo callback) {
        LichCombat.onRemoved(this.bossRefactorTF$self());
    }

    @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$saveCombatState(final CompoundTag tag, final CallbackInfo callback) {
        tag.m_128365_("BossRefactorTFLichCombat", this.bossRefactorTF$combatState.save());
    }

    @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$loadCombatState(final CompoundTag tag, final CallbackInfo callback) {
        // Type 10 is a compound tag; a missing or differently typed entry leaves the state at its
        // defaults, and restoreVisualState still runs either way.
        if (tag.m_128425_("BossRefactorTFLichCombat", 10)) {
            this.bossRefactorTF$combatState.load(tag.m_128469_("BossRefactorTFLichCombat"));
        }
        LichCombat.restoreVisualState(this.bossRefactorTF$self());
    }

    @Override
    public LichCombatState bossRefactorTF$getLichCombatState() {
        return this.bossRefactorTF$combatState;
    }

    /**
     * Decodes the synced tag on each call, so on clients it reflects whatever the server last set.
     */
    @Override
    public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
        return AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH));
    }

    @Override
    public void bossRefactorTF$setAttackTelegraph(final AttackTelegraph telegraph) {
        this.bossRefactorTF$setPrimaryTelegraph(telegraph);
    }

    @Override
    public void bossRefactorTF$setPrimaryTelegraph(final AttackTelegraph telegraph) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable() {
        return LichCombat.isCurrentAttackParryable(this.bossRefactorTF$self());
    }

    @Override
    public int bossRefactorTF$getParryFeedbackTicks() {
        return this.bossRefactorTF$isCurrentAttackParryable() ? LichCombat.parryFeedbackTicks() : 0;
    }

    @Override
    public boolean bossRefactorTF$suppressesExternalParryStun() {
        return LichCombat.suppressesExternalParryStun(this.bossRefactorTF$self());
    }

    /**
     * LichCombat.acceptParry is consulted only when the feedback ticks are positive; a refusal and
     * a non-parryable attack both yield 0.
     */
    @Override
    public int bossRefactorTF$acceptParry(@Nullable final LivingEntity actor, final ResourceLocation sourceId) {
        final int feedbackTicks = this.bossRefactorTF$getParryFeedbackTicks();
        return feedbackTicks > 0 && LichCombat.acceptParry(this.bossRefactorTF$self(), actor) ? feedbackTicks : 0;
    }

    /**
     * The cast goes through Object because the compiler sees no relation to Lich; at runtime this
     * code lives inside Lich, so the cast holds.
     */
    @Unique
    private Lich bossRefactorTF$self() {
        return (Lich) (Object) this;
    }
}
