/*
 * Adds an optional custom combat mode to the Twilight Forest Snow Queen boss. It registers extra
 * synced entity data for the mode flag, shield orbit settings, second phase and two attack
 * telegraphs, and keeps a SnowQueenCombatState that is saved and loaded with the entity. It also
 * hooks the boss's tick, server AI, block breaking, contact attack, drop setup, shield placement
 * and shield collision. Most hooks check SnowQueenCombat.customCombatActive first and leave the
 * boss's own behaviour alone when it is false. The accessor interfaces let the combat, telegraph
 * and parry code read and write this state, so the defineSynchedData hook must run before any
 * getter or setter.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.TwilightBossParryAccess;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombat;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatAccess;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatRules;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatState;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.SnowQueen;

@Mixin(value = SnowQueen.class, remap = false)
public abstract class SnowQueenMixin extends Monster
        implements SnowQueenCombatAccess, AttackTelegraphAccess, TwilightBossParryAccess {
    /**
     * Synced key for the mode flag that nearly every hook below checks; because it lives in synced
     * data, clients see the same value as the server.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$CUSTOM_COMBAT_ACTIVE = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135035_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$ACTIVE_SHIELD_COUNT = SynchedEntityData
            .m_135353_(SnowQueen.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$SHIELD_ORBIT_RADIUS = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135029_);
    @Unique
    private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$SHIELD_ANGULAR_SPEED = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135029_);
    @Unique
    private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$SHIELD_VERTICAL_OFFSET = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135029_);
    @Unique
    private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$SHIELD_WAVE_AMPLITUDE = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135029_);
    @Unique
    private static final EntityDataAccessor<Float> BOSS_REFACTOR_TF$SHIELD_WAVE_SPEED = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135029_);
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$SECOND_PHASE = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135035_);
    /**
     * Holds the main attack telegraph, stored as an NBT compound built by AttackTelegraphNbt so
     * one synced entry can carry a whole telegraph.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$TELEGRAPH = SynchedEntityData.m_135353_(
            SnowQueen.class,
            EntityDataSerializers.f_135042_);
    /**
     * Second telegraph slot reserved for the drop attack, so a drop warning can show at the same
     * time as the main telegraph.
     */
    @Unique
    private static final EntityDataAccessor<CompoundTag> BOSS_REFACTOR_TF$DROP_TELEGRAPH = SynchedEntityData
            .m_135353_(SnowQueen.class,
            EntityDataSerializers.f_135042_);
    /**
     * Not part of the synced data, so clients don't receive it through this class; it reaches disk
     * only through the save and load hooks below.
     */
    @Unique
    private final SnowQueenCombatState bossRefactorTF$combatState = new SnowQueenCombatState();

    protected SnowQueenMixin(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Runs at TAIL so these keys are defined after the Snow Queen's own entries; the getters below
     * read keys that only exist once this has run. Defaults give seven shields orbiting at radius
     * 1.5 with speed 5, a 0.4 wave at speed 6, custom combat off and both telegraphs empty.
     */
    @Inject(method = { "defineSynchedData", "m_8097_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$defineCombatData(CallbackInfo callback) {
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$CUSTOM_COMBAT_ACTIVE, Boolean.FALSE);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$ACTIVE_SHIELD_COUNT, 7);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SHIELD_ORBIT_RADIUS, 1.5F);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SHIELD_ANGULAR_SPEED, 5.0F);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SHIELD_VERTICAL_OFFSET, 0.0F);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SHIELD_WAVE_AMPLITUDE, 0.4F);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SHIELD_WAVE_SPEED, 6.0F);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$SECOND_PHASE, Boolean.FALSE);
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
        this.f_19804_.m_135372_(BOSS_REFACTOR_TF$DROP_TELEGRAPH, AttackTelegraphNbt.encode(AttackTelegraph.NONE));
    }

    /**
     * Runs after every tick on both sides, unlike the server-only AI hook below.
     */
    @Inject(method = { "tick", "m_8119_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$tickBaseTraits(CallbackInfo callback) {
        SnowQueenCombat.tickBaseTraits(bossRefactorTF$self());
    }

    /**
     * Runs after the boss's own server AI step, so the combat code sees the phase and state that
     * step just set.
     */
    @Inject(method = { "customServerAiStep", "m_8024_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$tickCombatSidecar(CallbackInfo callback) {
        SnowQueenCombat.tickSidecar(bossRefactorTF$self());
    }

    /**
     * Cancelling at HEAD skips the whole block-breaking method while custom combat is on;
     * otherwise it runs unchanged.
     */
    @Inject(method = "destroyBlocksInAABB", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$preserveArenaBlocks(AABB bounds, CallbackInfo callback) {
        if (SnowQueenCombat.customCombatActive(bossRefactorTF$self())) {
            callback.cancel();
        }
    }

    /**
     * During the DROP phase in custom combat, the returned value replaces the original
     * doHurtTarget entirely; in any other phase, or with the mode off, the original attack runs.
     */
    @Inject(method = { "doHurtTarget", "m_7327_" }, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$scaleDropContactDamage(Entity target, CallbackInfoReturnable<Boolean> callback) {
        SnowQueen queen = bossRefactorTF$self();
        if (SnowQueenCombat.customCombatActive(queen) && queen.getCurrentPhase() == SnowQueen.Phase.DROP) {
            callback.setReturnValue(SnowQueenCombat.attackOriginalDropContact(queen, target));
        }
    }

    /**
     * Replaces the literal 3 in setCurrentPhase with a bound derived from
     * dropMaximumSuccessfulDrops while custom combat is on. require = 1 makes the mixin fail to
     * apply if the literal is missing, rather than silently doing nothing.
     */
    @ModifyConstant(method = "setCurrentPhase", constant = @Constant(intValue = 3), require = 1, remap = false)
    private int bossRefactorTF$limitDropCount(int originalBound) {
        if (!SnowQueenCombat.customCombatActive(bossRefactorTF$self())) {
            return originalBound;
        }
        return SnowQueenCombatRules.configuredDropRandomBound(
                BossRefactorTwilightForestConfig.SNOW_QUEEN.dropMaximumSuccessfulDrops.get());
    }

    /**
     * With custom combat on, every shield index is placed by SnowQueenCombat. With it off, indices
     * 0 to 6 fall through to the boss's own method and index 7 or above goes to the hidden
     * position, so extra shield slots stay out of the normal fight.
     */
    @Inject(method = "getIceShieldPosition(I)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$getConfiguredIceShieldPosition(int index,
            CallbackInfoReturnable<Vec3> callback) {
        SnowQueen queen = bossRefactorTF$self();
        if (SnowQueenCombat.customCombatActive(queen)) {
            callback.setReturnValue(SnowQueenCombat.iceShieldPosition(queen, index));
        } else if (index >= 7) {
            callback.setReturnValue(SnowQueenCombat.hiddenIceShieldPosition(queen));
        }
    }

    /**
     * With custom combat off, collisions are still skipped for shields in slot 7 or above,
     * matching how those slots are hidden in getIceShieldPosition.
     */
    @Inject(method = "applyShieldCollisions", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$disableOriginalShieldCollisions(Entity shield, CallbackInfo callback) {
        SnowQueen queen = bossRefactorTF$self();
        if (SnowQueenCombat.customCombatActive(queen) || bossRefactorTF$isExtraIceShield(queen, shield)) {
            callback.cancel();
        }
    }

    /**
     * Compares by reference against slots from index 7 up to the array end; it returns false if
     * the array has seven or fewer slots.
     */
    @Unique
    private boolean bossRefactorTF$isExtraIceShield(SnowQueen queen, Entity shield) {
        for (int index = 7; index < queen.iceArray.length; index++) {
            if (queen.iceArray[index] == shield) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole combat state is nested under one compound key so it can't collide with the boss's
     * own save fields.
     */
    @Inject(method = { "addAdditionalSaveData", "m_7380_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$saveCombatState(CompoundTag tag, CallbackInfo callback) {
        tag.m_128365_("BossRefactorTFSnowQueenCombat", this.bossRefactorTF$combatState.save());
    }

    @Inject(method = { "readAdditionalSaveData", "m_7378_" }, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$loadCombatState(CompoundTag tag, CallbackInfo callback) {
        // Type 10 is the NBT compound tag id, so a missing key or a key of another type leaves the
        // default state in place.
        if (tag.m_128425_("BossRefactorTFSnowQueenCombat", 10)) {
            this.bossRefactorTF$combatState.load(tag.m_128469_("BossRefactorTFSnowQueenCombat"));
        }
        // Called even when no saved state was found, so shield and telegraph visuals are rebuilt
        // from whatever state is now held.
        SnowQueenCombat.restoreVisualState(bossRefactorTF$self());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Cleanup happens only when the removal reason destroys the entity (killed or discarded),
        // not on chunk unload or a dimension change. It runs before super so the boss is still
        // intact while cleanup reads it.
        if (reason.m_146965_()) {
            SnowQueenCombat.cleanupAfterOwnerDeath(bossRefactorTF$self());
        }
        super.m_142687_(reason);
    }

    @Override
    public SnowQueenCombatState bossRefactorTF$getSnowQueenCombatState() {
        return this.bossRefactorTF$combatState;
    }

    @Override
    public boolean bossRefactorTF$isSnowQueenCustomCombatActive() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$CUSTOM_COMBAT_ACTIVE);
    }

    @Override
    public void bossRefactorTF$setSnowQueenCustomCombatActive(boolean active) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$CUSTOM_COMBAT_ACTIVE, active);
    }

    @Override
    public int bossRefactorTF$getSnowQueenActiveShieldCount() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$ACTIVE_SHIELD_COUNT);
    }

    @Override
    public void bossRefactorTF$setSnowQueenActiveShieldCount(int count) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$ACTIVE_SHIELD_COUNT, count);
    }

    @Override
    public double bossRefactorTF$getSnowQueenShieldOrbitRadius() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SHIELD_ORBIT_RADIUS);
    }

    @Override
    public void bossRefactorTF$setSnowQueenShieldOrbitRadius(double radius) {
        // Values are stored as float, so a double set here comes back with float precision: 1.5
        // round-trips exactly, but 0.1 reads back as about 0.10000000149.
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SHIELD_ORBIT_RADIUS, (float) radius);
    }

    @Override
    public double bossRefactorTF$getSnowQueenShieldAngularSpeed() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SHIELD_ANGULAR_SPEED);
    }

    @Override
    public void bossRefactorTF$setSnowQueenShieldAngularSpeed(double speed) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SHIELD_ANGULAR_SPEED, (float) speed);
    }

    @Override
    public double bossRefactorTF$getSnowQueenShieldVerticalOffset() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SHIELD_VERTICAL_OFFSET);
    }

    @Override
    public void bossRefactorTF$setSnowQueenShieldVerticalOffset(double offset) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SHIELD_VERTICAL_OFFSET, (float) offset);
    }

    @Override
    public double bossRefactorTF$getSnowQueenShieldWaveAmplitude() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SHIELD_WAVE_AMPLITUDE);
    }

    @Override
    public void bossRefactorTF$setSnowQueenShieldWaveAmplitude(double amplitude) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SHIELD_WAVE_AMPLITUDE, (float) amplitude);
    }

    @Override
    public double bossRefactorTF$getSnowQueenShieldWaveSpeed() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SHIELD_WAVE_SPEED);
    }

    @Override
    public void bossRefactorTF$setSnowQueenShieldWaveSpeed(double speed) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SHIELD_WAVE_SPEED, (float) speed);
    }

    @Override
    public boolean bossRefactorTF$isSnowQueenSecondPhase() {
        return this.f_19804_.m_135370_(BOSS_REFACTOR_TF$SECOND_PHASE);
    }

    @Override
    public void bossRefactorTF$setSnowQueenSecondPhase(boolean secondPhase) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$SECOND_PHASE, secondPhase);
    }

    @Override
    public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
        return AttackTelegraphNbt.decode(this.f_19804_.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH));
    }

    /**
     * Sidecar telegraph first, then drop, skipping any whose shape is NONE; both empty gives an
     * empty list, never null.
     */
    @Override
    public List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
        List<AttackTelegraph> telegraphs = new ArrayList<>(2);
        AttackTelegraph sidecar = AttackTelegraphNbt
                .decode(this.f_19804_.m_135370_(BOSS_REFACTOR_TF$TELEGRAPH));
        AttackTelegraph drop = AttackTelegraphNbt
                .decode(this.f_19804_.m_135370_(BOSS_REFACTOR_TF$DROP_TELEGRAPH));
        if (sidecar.shape() != AttackTelegraphShape.NONE) {
            telegraphs.add(sidecar);
        }
        if (drop.shape() != AttackTelegraphShape.NONE) {
            telegraphs.add(drop);
        }
        return telegraphs;
    }

    /**
     * The generic telegraph setter only writes the main slot; the drop slot can be changed only
     * through the drop-specific setter.
     */
    @Override
    public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
        bossRefactorTF$setSnowQueenTelegraph(telegraph);
    }

    @Override
    public void bossRefactorTF$setSnowQueenTelegraph(AttackTelegraph telegraph) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public void bossRefactorTF$setSnowQueenDropTelegraph(AttackTelegraph telegraph) {
        this.f_19804_.m_135381_(BOSS_REFACTOR_TF$DROP_TELEGRAPH, AttackTelegraphNbt.encode(telegraph));
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable() {
        return SnowQueenCombat.isCurrentAttackParryable(bossRefactorTF$self());
    }

    @Override
    public boolean bossRefactorTF$isCurrentAttackParryable(@Nullable LivingEntity actor) {
        return SnowQueenCombat.isCurrentAttackParryable(bossRefactorTF$self(), actor);
    }

    /**
     * Returns the configured feedback length only while the current attack can be parried,
     * otherwise 0; a configured value of 0 likewise disables parry feedback.
     */
    @Override
    public int bossRefactorTF$getParryFeedbackTicks() {
        return bossRefactorTF$isCurrentAttackParryable()
                ? BossRefactorTwilightForestConfig.SNOW_QUEEN.iceShieldParryFeedbackTicks.get()
                : 0;
    }

    /**
     * Always true for this boss, whatever attack is in progress.
     */
    @Override
    public boolean bossRefactorTF$suppressesExternalParryStun() {
        return true;
    }

    /**
     * Short-circuits: when the feedback ticks are 0, SnowQueenCombat.acceptParry is never called.
     * With feedback set to 10 and a parryable attack, a successful acceptParry returns 10; a
     * refused one returns 0.
     */
    @Override
    public int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation sourceId) {
        int feedbackTicks = bossRefactorTF$getParryFeedbackTicks();
        return feedbackTicks > 0 && SnowQueenCombat.acceptParry(bossRefactorTF$self(), actor, sourceId)
                ? feedbackTicks
                : 0;
    }

    /**
     * The cast through Object is needed because the compiler sees this class as a Monster subclass
     * and not as SnowQueen, though at runtime the code is merged into SnowQueen.
     */
    @Unique
    private SnowQueen bossRefactorTF$self() {
        return (SnowQueen) (Object) this;
    }
}
