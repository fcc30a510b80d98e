/*
 * Lets a stable ice core act as a Snow Queen summon by carrying the state that
 * SnowQueenSummonAccess exposes. Owner entity id, link flag, role and state are stored in synced
 * entity data. Owner UUID, tick counter, duration, dash vector and the reported-death flag are
 * plain fields. Each tick runs the base logic first and then passes the core to
 * SnowQueenCombat.tickSummon, and a qualifying removal reports to SnowQueenCombat.onSummonDeath
 * before the base removal runs. Saving and loading move this state through SnowQueenSummonNbt
 * under one compound key.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombat;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonAccess;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonNbt;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import twilightforest.entity.monster.BaseIceMob;
import twilightforest.entity.monster.StableIceCore;

@Mixin(value = StableIceCore.class, remap = false)
public abstract class StableIceCoreMixin extends BaseIceMob implements SnowQueenSummonAccess {
    /**
     * The four synced keys are registered against StableIceCore itself, so every core of this type
     * carries them; their defaults are set in the data-definition override below.
     */
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$OWNER_ID =
            SynchedEntityData.m_135353_(StableIceCore.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$LINKED =
            SynchedEntityData.m_135353_(StableIceCore.class, EntityDataSerializers.f_135035_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$ROLE =
            SynchedEntityData.m_135353_(StableIceCore.class, EntityDataSerializers.f_135028_);
    @Unique
    private static final EntityDataAccessor<Integer> BOSS_REFACTOR_TF$STATE =
            SynchedEntityData.m_135353_(StableIceCore.class, EntityDataSerializers.f_135028_);

    /**
     * Kept as a plain field rather than synced data, so only the side that set or loaded it sees a
     * value; it stays null until a setter or NBT load fills it.
     */
    @Unique
    private UUID bossRefactorTF$ownerUuid;
    /**
     * Never negative, because the setters clamp ticks and duration at zero.
     */
    @Unique
    private int bossRefactorTF$summonTicks;
    @Unique
    private int bossRefactorTF$summonDuration;
    /**
     * The dash components are stored exactly as given, with no scaling or normalising.
     */
    @Unique
    private double bossRefactorTF$dashX;
    @Unique
    private double bossRefactorTF$dashY;
    @Unique
    private double bossRefactorTF$dashZ;
    /**
     * Changed only through its setter; nothing in this class clears it again.
     */
    @Unique
    private boolean bossRefactorTF$reportedDeath;

    /**
     * Exists so the class compiles against BaseIceMob's constructor.
     */
    protected StableIceCoreMixin(EntityType<? extends BaseIceMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Calls super first so the base keys are defined, then gives each added key its default
        // before any getter here reads it.
        super.m_8097_();
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$OWNER_ID, 0);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$LINKED, false);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$ROLE, SnowQueenSummonAccess.ROLE_NONE);
        this.m_20088_().m_135372_(BOSS_REFACTOR_TF$STATE, SnowQueenSummonAccess.STATE_IDLE);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs after the base tick, so tickSummon sees the core as the base logic left it on this
        // tick.
        SnowQueenCombat.tickSummon(this.bossRefactorTF$self());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Reports only for removal reasons whose check returns true, and does so before super, so
        // the handler runs before the base removal.
        if (reason.m_146965_()) {
            SnowQueenCombat.onSummonDeath(this.bossRefactorTF$self());
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The summon state goes into a nested compound under its own key, next to the base data.
        tag.m_128365_("BossRefactorTFSnowQueenSummon", SnowQueenSummonNbt.save(this));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The guard checks for the key with type id 10; a tag without it loads only the base data
        // and leaves the summon fields at their defaults.
        if (tag.m_128425_("BossRefactorTFSnowQueenSummon", 10)) {
            SnowQueenSummonNbt.load(tag.m_128469_("BossRefactorTFSnowQueenSummon"), this);
        }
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
        // For example, -3 is stored as 0.
        this.bossRefactorTF$summonTicks = Math.max(0, ticks);
    }

    @Override
    public int bossRefactorTF$getSnowQueenSummonDuration() {
        return this.bossRefactorTF$summonDuration;
    }

    @Override
    public void bossRefactorTF$setSnowQueenSummonDuration(int duration) {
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
    private StableIceCore bossRefactorTF$self() {
        // Casts through Object because the mixin class is not a subtype of StableIceCore at
        // compile time, but it is merged into that class at runtime.
        return (StableIceCore) (Object) this;
    }
}
