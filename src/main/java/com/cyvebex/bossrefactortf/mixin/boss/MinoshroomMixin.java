/*
 * Grafts custom combat onto Twilight Forest's Minoshroom. When the config enables it, goal
 * registration swaps the inherited attack goals for MinoshroomCombatGoal, and every tick hands the
 * entity to MinoshroomCombat.tickBaseTraits. The second-phase flag and the current telegraph live
 * in synced entity data so clients can read them. A per-entity MinoshroomCombatState holds the
 * rest and round-trips through the save tag. Parry queries go to MinoshroomCombat, with the
 * feedback length taken from config.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombat;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatAccess;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatGoal;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatState;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.Minoshroom;

/**
 * Implementing the access interfaces here lets other code cast a Minoshroom to reach its combat
 * state, phase flag and telegraph.
 */
@Mixin(value = Minoshroom.class, remap = false)
public abstract class MinoshroomMixin extends Monster implements MinoshroomCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {
    /**
     * Synced second-phase flag, defaulting to false and accessed only through isSecondPhase and
     * setSecondPhase.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$SECOND_PHASE = SynchedEntityData.m_135353_(Minoshroom.class, EntityDataSerializers.f_135035_);
    /**
     * Synced telegraph stored as an encoded CompoundTag, starting as the encoding of
     * AttackTelegraph.NONE.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$TELEGRAPH = SynchedEntityData.m_135353_(Minoshroom.class, EntityDataSerializers.f_135042_);

    @Unique
    private final MinoshroomCombatState bossRefactorTF$combatState = new MinoshroomCombatState();

    protected MinoshroomMixin(final EntityType<? extends Monster> entityType, final Level level) {
        super(entityType, level);
    }

    @Inject(method = {"registerGoals", "m_8099_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$replaceCombatGoals(final CallbackInfo callback) {
        // With the config off, the registered goals stay as they are and no custom goal is added.
        if (!BossRefactorTwilightForestConfig.MINOSHROOM.enabled.get()) {
            return;
        }

        // Remove the inherited Minotaur attack goals before adding the custom combat goal.
        final String minotaurInnerPrefix = Minoshroom.class.getSuperclass().getName() + "$";
        // A goal matches by the simple name GroundAttackGoal or ChargeAttackGoal, or by being
        // nested in Minoshroom's direct superclass. For example, a superclass Outer gives the
        // prefix Outer$, which matches Outer$AttackGoal. Matches are collected first and removed
        // after the loop, so the goal set is not changed while it is being iterated.
        final List<Goal> replacedGoals = new ArrayList<>();
        for (final WrappedGoal wrappedGoal : this.f_21345_.m_148105_()) {
            final Goal goal = wrappedGoal.m_26015_();
            final String className = goal.getClass().getName();
            final String simpleName = goal.getClass().getSimpleName();
            if (simpleName.equals("GroundAttackGoal")
                || simpleName.equals("ChargeAttackGoal")
                || className.startsWith(minotaurInnerPrefix)) {
                replacedGoals.add(goal);
            }
        }
        replacedGoals.forEach(this.f_21345_::m_25363_);
        // The custom goal is added at priority 0 only after the matched goals are gone.
        this.f_21345_.m_25352_(0, new MinoshroomCombatGoal(this.bossRefactorTF$self()));
    }

    /**
     * Defines both entries with their defaults; unlike the lich, there is no existence check and
     * no constructor-time fallback.
     */
    @Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$defineCombatData(final CallbackInfo callback) {
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$SECOND_PHASE, false);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
    }

    /**
     * No client-side or config check guards this hook, so tickBaseTraits runs on both sides even
     * when the config disables custom combat.
     */
    @Inject(method = {"tick", "m_8119_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$tickBaseTraits(final CallbackInfo callback) {
        MinoshroomCombat.tickBaseTraits(this.bossRefactorTF$self());
    }

    @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$saveCombatState(final CompoundTag tag, final CallbackInfo callback) {
        tag.m_128365_("BossRefactorTFMinoshroomCombat", this.bossRefactorTF$combatState.save());
    }

    @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$loadCombatState(final CompoundTag tag, final CallbackInfo callback) {
        // Type 10 is a compound tag; without a matching entry the state keeps its defaults, and
        // restoreVisualState runs regardless.
        if (tag.m_128425_("BossRefactorTFMinoshroomCombat", 10)) {
            this.bossRefactorTF$combatState.load(tag.m_128469_("BossRefactorTFMinoshroomCombat"));
        }
        MinoshroomCombat.restoreVisualState(this.bossRefactorTF$self());
    }

    @Override
    public MinoshroomCombatState bossRefactorTF$getMinoshroomCombatState() {
        return this.bossRefactorTF$combatState;
    }

    /**
     * Read from synced data, so clients see the phase the server last set.
     */
    @Override
    public boolean bossRefactorTF$isSecondPhase() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$SECOND_PHASE);
    }

    @Override
    public void bossRefactorTF$setSecondPhase(final boolean secondPhase) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$SECOND_PHASE, secondPhase);
    }

    @Override
    public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
        return AttackTelegraphNbt.decode(this.m_20088_().m_135370_(BOSS_REFACTOR_TF$TELEGRAPH));
    }

    @Override
    public void bossRefactorTF$setAttackTelegraph(final AttackTelegraph telegraph) {
        this.bossRefactorTF$setMinoshroomTelegraph(telegraph);
    }

    /**
     * The generic telegraph setter delegates here, so both setters write the one synced entry.
     */
    @Override
    public void bossRefactorTF$setMinoshroomTelegraph(final AttackTelegraph telegraph) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable() {
        return MinoshroomCombat.isCurrentAttackParryable(this.bossRefactorTF$self());
    }

    /**
     * Zero when the current attack is not parryable; otherwise the configured sweepParryStunTicks.
     */
    @Override
    public int bossRefactorTF$getParryFeedbackTicks() {
        return this.bossRefactorTF$isCurrentAttackParryable() ? BossRefactorTwilightForestConfig.MINOSHROOM.sweepParryStunTicks.get() : 0;
    }

    /**
     * Always reports that external parry stun is suppressed, whatever the phase or attack.
     */
    @Override
    public boolean bossRefactorTF$suppressesExternalParryStun() {
        return true;
    }

    /**
     * MinoshroomCombat.acceptParry runs only when the ticks are positive; a refusal yields 0, as
     * does a non-parryable attack.
     */
    @Override
    public int bossRefactorTF$acceptParry(@Nullable final LivingEntity actor, final ResourceLocation sourceId) {
        final int feedbackTicks = this.bossRefactorTF$getParryFeedbackTicks();
        return feedbackTicks > 0 && MinoshroomCombat.acceptParry(this.bossRefactorTF$self()) ? feedbackTicks : 0;
    }

    /**
     * The cast goes through Object because the compiler sees no relation to Minoshroom; at runtime
     * this code lives inside Minoshroom.
     */
    @Unique
    private Minoshroom bossRefactorTF$self() {
        return (Minoshroom) (Object) this;
    }
}
