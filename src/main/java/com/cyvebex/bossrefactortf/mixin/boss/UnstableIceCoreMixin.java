/*
 * Gives an unstable ice core Snow Queen summon state: four synced keys, plain fields, a per-tick
 * hand-off to SnowQueenCombat, a death report on removal and an NBT round trip through
 * SnowQueenSummonNbt. It also reshapes the core's death sequence. Every change there is gated by
 * isOwnedRainCore, which requires an owner UUID and the ROLE_RAIN role. For such a core, the death
 * method's delay and radius constants become config values, its explosion is sent through a helper
 * that drops block interaction, and the block transformation is skipped. Any other core keeps the
 * original delay, radius, explosion interaction and transformation.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombat;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonAccess;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonNbt;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

import twilightforest.entity.monster.BaseIceMob;
import twilightforest.entity.monster.UnstableIceCore;

@Mixin(value = UnstableIceCore.class, remap = false)
public abstract class UnstableIceCoreMixin extends BaseIceMob implements SnowQueenSummonAccess {
    /**
     * These keys are registered on UnstableIceCore itself and are separate from the stable core's
     * keys.
     */
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$OWNER_ID =
            SynchedEntityData.m_135353_(UnstableIceCore.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$LINKED =
            SynchedEntityData.m_135353_(UnstableIceCore.class, EntityDataSerializers.f_135035_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$ROLE =
            SynchedEntityData.m_135353_(UnstableIceCore.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$STATE =
            SynchedEntityData.m_135353_(UnstableIceCore.class, EntityDataSerializers.f_135028_);

    /**
     * Not synced; isOwnedRainCore reads this field, so the rain-core checks see only an owner that
     * this side set or loaded.
     */
    @Unique
    private UUID bossRefactorTF$ownerUuid;
    @Unique
    private int bossRefactorTF$summonTicks;
    @Unique
    private int bossRefactorTF$summonDuration;
    @Unique
    private double bossRefactorTF$dashX;
    @Unique
    private double bossRefactorTF$dashY;
    @Unique
    private double bossRefactorTF$dashZ;
    @Unique
    private boolean bossRefactorTF$reportedDeath;

    protected UnstableIceCoreMixin(EntityType<? extends BaseIceMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Calls super before adding defaults so the base keys exist first; ROLE_NONE keeps a fresh
        // core out of the rain-core branch.
        super.m_8097_();
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$OWNER_ID, 0);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$LINKED, false);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$ROLE, SnowQueenSummonAccess.ROLE_NONE);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$STATE, SnowQueenSummonAccess.STATE_IDLE);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The summon logic runs after the base tick on every tick, whatever the role.
        SnowQueenCombat.tickSummon(this.bossRefactorTF$self());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The death report goes out before super, while the base removal has not yet run.
        if (reason.m_146965_()) {
            SnowQueenCombat.onSummonDeath(this.bossRefactorTF$self());
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes the same nested key that the load override below looks for.
        tag.m_128365_("BossRefactorTFSnowQueenSummon", SnowQueenSummonNbt.save(this));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loads the summon state only if the key is present with type id 10; otherwise the fields
        // keep their defaults.
        if (tag.m_128425_("BossRefactorTFSnowQueenSummon", 10)) {
            SnowQueenSummonNbt.load(tag.m_128469_("BossRefactorTFSnowQueenSummon"), this);
        }
    }

    /**
     * Listing both method names covers either naming; require = 2 makes the mixin fail unless the
     * int constant 60 is replaced in at least two places.
     */
    @ModifyConstant(method = {"tickDeath", "m_6153_"}, constant = @Constant(intValue = 60), require = 2, remap = false)
    private int bossRefactorTF$configureExplosionDelay(int originalDelay) {
        // Clamps the configured delay to at least 1, so a config of 0 gives a 1-tick delay; other
        // cores keep the original 60.
        return this.bossRefactorTF$isOwnedRainCore()
                ? Math.max(1, BossRefactorTwilightForestConfig.SNOW_QUEEN.shatteredIceRainExplosionDelayTicks.get())
                : originalDelay;
    }

    /**
     * Replaces the float constant 1.0F once in the death method; owned rain cores take the
     * configured radius, converted from its boxed number to float.
     */
    @ModifyConstant(method = {"tickDeath", "m_6153_"}, constant = @Constant(floatValue = 1.0F), require = 1, remap = false)
    private float bossRefactorTF$configureExplosionRadius(float originalRadius) {
        return this.bossRefactorTF$isOwnedRainCore()
                ? BossRefactorTwilightForestConfig.SNOW_QUEEN.shatteredIceRainExplosionRadius.get().floatValue()
                : originalRadius;
    }

    /**
     * Each redirect alone has require = 0, but the shared group with min and max of 1 demands that
     * exactly one of the two explode targets matches.
     */
    @Redirect(
            method = {"tickDeath", "m_6153_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;explode(Lnet/minecraft/world/entity/Entity;DDDFLnet/minecraft/world/level/Level$ExplosionInteraction;)Lnet/minecraft/world/level/Explosion;"
            ),
            require = 0,
            remap = false
    )
    @Group(name = "ownedRainExplosionInteraction", min = 1, max = 1)
    private Explosion bossRefactorTF$preventOwnedRainBlockDamageMcp(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        // Delegates to the shared helper so both naming variants behave the same.
        return this.bossRefactorTF$explodeWithoutOwnedRainBlockDamage(level, source, x, y, z, radius, interaction);
    }

    @Redirect(
            method = {"tickDeath", "m_6153_"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;m_254849_(Lnet/minecraft/world/entity/Entity;DDDFLnet/minecraft/world/level/Level$ExplosionInteraction;)Lnet/minecraft/world/level/Explosion;"
            ),
            require = 0,
            remap = false
    )
    @Group(name = "ownedRainExplosionInteraction", min = 1, max = 1)
    private Explosion bossRefactorTF$preventOwnedRainBlockDamageSrg(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        // Same delegation for the other naming variant of the explode call.
        return this.bossRefactorTF$explodeWithoutOwnedRainBlockDamage(level, source, x, y, z, radius, interaction);
    }

    @Unique
    private Explosion bossRefactorTF$explodeWithoutOwnedRainBlockDamage(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        // The radius arriving here is already the configured one for owned rain cores, so only the
        // interaction is swapped, to NONE. All other cores pass their original interaction
        // unchanged.
        return level.m_254849_(source, x, y, z, radius,
                this.bossRefactorTF$isOwnedRainCore() ? Level.ExplosionInteraction.NONE : interaction);
    }

    /**
     * Skips the original terrain transformation when a rain core summoned by an owner melts.
     */
    @Redirect(
            method = {"tickDeath", "m_6153_"},
            at = @At(
                    value = "INVOKE",
                    target = "Ltwilightforest/entity/monster/UnstableIceCore;transformBlocks()V"
            ),
            require = 1,
            remap = false
    )
    private void bossRefactorTF$configureBlockTransformation(UnstableIceCore core) {
        // Calls the shadowed method on this instead of the redirected receiver, which goes unused;
        // non-rain or unowned cores still transform blocks.
        if (!this.bossRefactorTF$isOwnedRainCore()) {
            this.transformBlocks();
        }
    }

    /**
     * The empty body is never used; the mixin binds this declaration to UnstableIceCore's own
     * private method.
     */
    @Shadow
    private void transformBlocks() {
    }

    @Unique
    private boolean bossRefactorTF$isOwnedRainCore() {
        // Both conditions are required: a rain-role core with a null owner UUID, or an owned core
        // with another role, keeps the vanilla death sequence.
        return this.bossRefactorTF$ownerUuid != null && this.bossRefactorTF$getSnowQueenSummonRole() == SnowQueenSummonAccess.ROLE_RAIN;
    }

    @Nullable
    @Override
    public UUID bossRefactorTF$getSnowQueenOwnerUuid() {
        return this.bossRefactorTF$ownerUuid;
    }

    @Override
    public void bossRefactorTF$setSnowQueenOwnerUuid(@Nullable UUID ownerUuid) {
        this.bossRefactorTF$ownerUuid = ownerUuid;
    }

    @Override
    public int bossRefactorTF$getSnowQueenOwnerEntityId() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$OWNER_ID);
    }

    @Override
    public void bossRefactorTF$setSnowQueenOwnerEntityId(int ownerEntityId) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$OWNER_ID, ownerEntityId);
    }

    @Override
    public boolean bossRefactorTF$isSnowQueenLinked() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$LINKED);
    }

    @Override
    public void bossRefactorTF$setSnowQueenLinked(boolean linked) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$LINKED, linked);
    }

    @Override
    public int bossRefactorTF$getSnowQueenSummonRole() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$ROLE);
    }

    @Override
    public void bossRefactorTF$setSnowQueenSummonRole(int role) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$ROLE, role);
    }

    @Override
    public int bossRefactorTF$getSnowQueenSummonState() {
        return this.m_20088_().m_135370_(BOSS_REFACTOR_TF$STATE);
    }

    @Override
    public void bossRefactorTF$setSnowQueenSummonState(int state) {
        this.m_20088_().m_135381_(BOSS_REFACTOR_TF$STATE, state);
    }

    @Override
    public int bossRefactorTF$getSnowQueenSummonTicks() {
        return this.bossRefactorTF$summonTicks;
    }

    @Override
    public void bossRefactorTF$setSnowQueenSummonTicks(int ticks) {
        // Clamped at zero, so a value of -10 is stored as 0.
        this.bossRefactorTF$summonTicks = Math.max(0, ticks);
    }

    @Override
    public int bossRefactorTF$getSnowQueenSummonDuration() {
        return this.bossRefactorTF$summonDuration;
    }

    @Override
    public void bossRefactorTF$setSnowQueenSummonDuration(int duration) {
        // Duration is clamped the same way, so it is never negative.
        this.bossRefactorTF$summonDuration = Math.max(0, duration);
    }

    @Override
    public double bossRefactorTF$getSnowQueenDashX() {
        return this.bossRefactorTF$dashX;
    }

    @Override
    public double bossRefactorTF$getSnowQueenDashY() {
        return this.bossRefactorTF$dashY;
    }

    @Override
    public double bossRefactorTF$getSnowQueenDashZ() {
        return this.bossRefactorTF$dashZ;
    }

    @Override
    public void bossRefactorTF$setSnowQueenDash(double x, double y, double z) {
        this.bossRefactorTF$dashX = x;
        this.bossRefactorTF$dashY = y;
        this.bossRefactorTF$dashZ = z;
    }

    @Override
    public boolean bossRefactorTF$hasReportedSnowQueenDeath() {
        return this.bossRefactorTF$reportedDeath;
    }

    @Override
    public void bossRefactorTF$setReportedSnowQueenDeath(boolean reported) {
        this.bossRefactorTF$reportedDeath = reported;
    }

    @Unique
    private UnstableIceCore bossRefactorTF$self() {
        // Casts through Object because the mixin is merged into UnstableIceCore only at runtime.
        return (UnstableIceCore) (Object) this;
    }
}
