/*
 * Grafts a replacement combat system onto the Alpha Yeti. When the config is on at goal
 * registration, the yeti's own tired, rampage and inner-class goals give way to a single
 * AlphaYetiCombatGoal. Extra synced data carries fatigue, imbalance, a pursuing flag and two
 * attack telegraph slots to clients. An AlphaYetiCombatState field holds the remaining state and
 * round-trips through entity NBT. Each AI step also hands the yeti to AlphaYetiCombat, block
 * destruction is held above a floor derived from the yeti's own bottom edge, and the parry hooks
 * report feedback only while the yeti is pursuing.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombat;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatGoal;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatRules;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatState;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.ai.goal.YetiRampageGoal;
import twilightforest.entity.ai.goal.YetiTiredGoal;
import twilightforest.entity.boss.AlphaYeti;

@Mixin(value = AlphaYeti.class, remap = false)
public abstract class AlphaYetiMixin extends Monster implements AlphaYetiCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {

    /**
     * Synced integer keys that carry fatigue and imbalance to clients; the setters below clamp
     * both at zero.
     */
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$FATIGUE = SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$IMBALANCE = SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135028_);
    /**
     * Synced pursuing flag, which starts as false when the data is defined.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$PURSUING = SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135035_);
    /**
     * Telegraphs travel as compound tags encoded by AttackTelegraphNbt, because these keys use the
     * compound-tag serializer; the primary slot is read first whenever a single telegraph is
     * wanted.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH =
            SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135042_);
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH =
            SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135042_);

    /**
     * Combat state lives in this field rather than in synced data. It is written to and read from
     * entity NBT under its own key, while clients only see the visible values set through the
     * accessors below.
     */
    @Unique
    private final AlphaYetiCombatState bossRefactorTF$combatState = new AlphaYetiCombatState();

    /**
     * Present only so the class compiles against Monster; mixin constructors are not merged into
     * AlphaYeti.
     */
    protected AlphaYetiMixin(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    @Inject(method = {"registerGoals", "m_8099_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$replaceCombatGoals(CallbackInfo callback) {
        // The config is read only when goals are registered, so changing it later does not affect
        // a yeti whose goals are already in place.
        if (!BossRefactorTwilightForestConfig.ALPHA_YETI.enabled.get()) {
            return;
        }

        // Drop the original tired/rampage goals and the yeti's own inner-class goals
        List<Goal> replacedGoals = new ArrayList<>();
        // Matches are gathered first and removed afterwards so the goal set is not changed while
        // it is being iterated. Inner classes are recognised by their binary name, which is
        // AlphaYeti's name followed by '$'.
        for (WrappedGoal wrappedGoal : f_21345_.m_148105_()) {
            Goal goal = wrappedGoal.m_26015_();
            if (goal instanceof YetiTiredGoal
                || goal instanceof YetiRampageGoal
                || goal.getClass().getName().startsWith(AlphaYeti.class.getName() + "$")) {
                replacedGoals.add(goal);
            }
        }
        replacedGoals.forEach(f_21345_::m_25363_);
        // The single replacement goal is added at priority 1.
        f_21345_.m_25352_(1, new AlphaYetiCombatGoal(bossRefactorTF$self()));
    }

    @Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$defineCombatData(CallbackInfo callback) {
        // These keys are defined even when the config disables the combat goal, so the getters
        // below always find defined data; both telegraph slots start as an encoded NONE.
        m_20088_().m_135372_(BOSS_REFACTOR_TF$FATIGUE, 0);
        m_20088_().m_135372_(BOSS_REFACTOR_TF$IMBALANCE, 0);
        m_20088_().m_135372_(BOSS_REFACTOR_TF$PURSUING, false);
        m_20088_().m_135372_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
        m_20088_().m_135372_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
    }

    @Inject(method = {"aiStep", "m_8107_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$tickIndependentIce(CallbackInfo callback) {
        // Runs after the yeti's own AI step on every tick, whatever the config flag was at goal
        // registration.
        AlphaYetiCombat.tickIndependentIce(bossRefactorTF$self());
    }

    @ModifyVariable(
        method = "destroyBlocksInAABB",
        at = @At("HEAD"),
        argsOnly = true,
        remap = false
    )
    private AABB bossRefactorTF$protectSupportBlocks(AABB bounds) {
        // Only the bottom of the destruction box changes: its minimum Y becomes the larger of the
        // requested minimum and the floor AlphaYetiCombatRules derives from the yeti's
        // bounding-box bottom. With a requested minimum of 62 and a floor of 64, the box starts at
        // 64; a request already starting at 66 stays at 66.
        double minimumY = Math.max(
            bounds.f_82289_,
            AlphaYetiCombatRules.blockDestructionMinimumY(m_20191_().f_82289_)
        );
        return new AABB(
            bounds.f_82288_,
            minimumY,
            bounds.f_82290_,
            bounds.f_82291_,
            bounds.f_82292_,
            bounds.f_82293_
        );
    }

    @Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$saveCombatState(CompoundTag tag, CallbackInfo callback) {
        // Stores the combat state as a nested compound under its own key, next to the yeti's usual
        // data.
        tag.m_128365_("BossRefactorTFAlphaYetiCombat", bossRefactorTF$combatState.save());
    }

    @Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$loadCombatState(CompoundTag tag, CallbackInfo callback) {
        // 10 is the compound tag type id
        if (tag.m_128425_("BossRefactorTFAlphaYetiCombat", 10)) {
            bossRefactorTF$combatState.load(tag.m_128469_("BossRefactorTFAlphaYetiCombat"));
        }
        // Runs even when no saved combat state was found, so the visible state is rebuilt from
        // whatever the field then holds.
        AlphaYetiCombat.restoreVisualState(bossRefactorTF$self());
    }

    @Override
    public AlphaYetiCombatState bossRefactorTF$getAlphaYetiCombatState() {
        return bossRefactorTF$combatState;
    }

    @Override
    public int bossRefactorTF$getVisibleFatigue() {
        return m_20088_().m_135370_(BOSS_REFACTOR_TF$FATIGUE);
    }

    @Override
    public void bossRefactorTF$setVisibleFatigue(int fatigue) {
        // Negative values are clamped, so setVisibleFatigue(-3) stores 0.
        m_20088_().m_135381_(BOSS_REFACTOR_TF$FATIGUE, Math.max(0, fatigue));
    }

    @Override
    public int bossRefactorTF$getVisibleImbalance() {
        return m_20088_().m_135370_(BOSS_REFACTOR_TF$IMBALANCE);
    }

    @Override
    public void bossRefactorTF$setVisibleImbalance(int imbalance) {
        m_20088_().m_135381_(BOSS_REFACTOR_TF$IMBALANCE, Math.max(0, imbalance));
    }

    @Override
    public boolean bossRefactorTF$isPursuing() {
        return m_20088_().m_135370_(BOSS_REFACTOR_TF$PURSUING);
    }

    @Override
    public void bossRefactorTF$setPursuing(boolean pursuing) {
        m_20088_().m_135381_(BOSS_REFACTOR_TF$PURSUING, pursuing);
    }

    @Override
    public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
        // The primary wins when it has a shape; otherwise the secondary is returned as is, and
        // that may itself be the NONE telegraph.
        AttackTelegraph primary = AttackTelegraphNbt.decode(m_20088_().m_135370_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH));
        if (primary.shape() != AttackTelegraphShape.NONE) {
            return primary;
        }
        return AttackTelegraphNbt.decode(m_20088_().m_135370_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH));
    }

    @Override
    public List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
        // Returns zero, one or two telegraphs, primary first, skipping any slot whose shape is
        // NONE.
        List<AttackTelegraph> telegraphs = new ArrayList<>(2);
        AttackTelegraph primary = AttackTelegraphNbt.decode(m_20088_().m_135370_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH));
        AttackTelegraph secondary = AttackTelegraphNbt.decode(m_20088_().m_135370_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH));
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
        // Single-telegraph callers always write the primary slot and leave the secondary
        // untouched.
        bossRefactorTF$setPrimaryTelegraph(telegraph);
    }

    @Override
    public void bossRefactorTF$setPrimaryTelegraph(AttackTelegraph telegraph) {
        m_20088_().m_135381_(BOSS_REFACTOR_TF$PRIMARY_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public void bossRefactorTF$setSecondaryTelegraph(AttackTelegraph telegraph) {
        m_20088_().m_135381_(BOSS_REFACTOR_TF$SECONDARY_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable() {
        // Parryable only while AlphaYetiCombat reports pursuit and the slash-blade parry option is
        // on.
        return AlphaYetiCombat.isPursuing(bossRefactorTF$self())
            && BossRefactorTwilightForestConfig.ALPHA_YETI.slashBladeParryEnabled.get();
    }

    @Override
    public int bossRefactorTF$getParryFeedbackTicks() {
        return bossRefactorTF$isCurrentAttackParryable()
            ? BossRefactorTwilightForestConfig.ALPHA_YETI.parryFeedbackTicks.get()
            : 0;
    }

    @Override
    public int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation sourceId) {
        int feedbackTicks = bossRefactorTF$getParryFeedbackTicks();
        // The returned tick count doubles as the acceptance signal, with zero meaning rejected.
        // Because && short-circuits, AlphaYetiCombat.acceptParry is consulted only when the ticks
        // are positive. With 10 configured ticks, a parryable yeti and an accepted parry, the
        // result is 10; with 0 configured it is 0 and acceptParry is never called.
        return feedbackTicks > 0 && AlphaYetiCombat.acceptParry(bossRefactorTF$self())
            ? feedbackTicks
            : 0;
    }

    @Unique
    private AlphaYeti bossRefactorTF$self() {
        // The cast goes through Object because the compiler sees this class as a Monster subclass,
        // not an AlphaYeti; at runtime the code runs inside AlphaYeti.
        return (AlphaYeti) (Object) this;
    }
}
