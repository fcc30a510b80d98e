/*
 * Holds one Lich's mutable combat data in package-visible fields and converts it to and from a
 * CompoundTag. save writes every field. load reads each one back, clamping tick counters and
 * shield layers to at least 0 and mapping the action ordinal through LichActionState.byId. Absent
 * timestamps come back as Long.MIN_VALUE and absent UUIDs as null.
 */
package com.cyvebex.bossrefactortf.boss.lich;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public final class LichCombatState {
    /**
     * Saved by ordinal, so reordering LichActionState changes what stored values mean; an unknown
     * ordinal loads as IDLE.
     */
    LichActionState actionState = LichActionState.IDLE;
    int stateTicks;
    int stateDuration;
    int shieldBashCooldown;
    int summonCooldown;
    int meleeCooldown;
    int cloneLifetimeTicks;
    boolean secondPhase;
    boolean shieldTracked;
    int shieldLayers;
    boolean shieldBashEmpowered;
    boolean shieldBashParried;
    boolean secondPhasePending;
    boolean customClone;
    /**
     * The corridor origin is kept in three dimensions, but the direction only horizontally,
     * matching intersectsLockedCorridor's inputs.
     */
    double originX;
    double originY;
    double originZ;
    double directionX;
    double directionZ;
    /**
     * Long.MIN_VALUE marks "never", and load restores it when the key is missing.
     */
    long lastParryGameTime = Long.MIN_VALUE;
    long lastMeleeMagicGameTime = Long.MIN_VALUE;

    /**
     * Each of these may be null; putUuid then writes nothing, and getUuid returns null unless
     * m_128403_ reports the key, so null survives a save and load.
     */
    @Nullable UUID customCloneId;
    @Nullable UUID masterId;
    @Nullable UUID parryingEntityId;
    @Nullable UUID lastMeleeMagicTargetId;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The ordinal is written; its reverse is byId in load.
        tag.m_128405_("ActionState", actionState.ordinal());
        tag.m_128405_("StateTicks", stateTicks);
        tag.m_128405_("StateDuration", stateDuration);
        tag.m_128405_("ShieldBashCooldown", shieldBashCooldown);
        tag.m_128405_("SummonCooldown", summonCooldown);
        tag.m_128405_("MeleeCooldown", meleeCooldown);
        tag.m_128405_("CloneLifetimeTicks", cloneLifetimeTicks);
        tag.m_128379_("SecondPhase", secondPhase);
        tag.m_128379_("ShieldTracked", shieldTracked);
        tag.m_128405_("ShieldLayers", shieldLayers);
        tag.m_128379_("ShieldBashEmpowered", shieldBashEmpowered);
        tag.m_128379_("ShieldBashParried", shieldBashParried);
        tag.m_128379_("SecondPhasePending", secondPhasePending);
        tag.m_128379_("CustomClone", customClone);
        tag.m_128347_("OriginX", originX);
        tag.m_128347_("OriginY", originY);
        tag.m_128347_("OriginZ", originZ);
        tag.m_128347_("DirectionX", directionX);
        tag.m_128347_("DirectionZ", directionZ);
        tag.m_128356_("LastParryGameTime", lastParryGameTime);
        tag.m_128356_("LastMeleeMagicGameTime", lastMeleeMagicGameTime);
        putUuid(tag, "CustomCloneId", customCloneId);
        putUuid(tag, "MasterId", masterId);
        putUuid(tag, "ParryingEntityId", parryingEntityId);
        putUuid(tag, "LastMeleeMagicTargetId", lastMeleeMagicTargetId);
        return tag;
    }

    public void load(CompoundTag tag) {
        actionState = LichActionState.byId(tag.m_128451_("ActionState"));
        // Clamping keeps corrupted or negative counts from loading as negative timers.
        stateTicks = nonNegative(tag.m_128451_("StateTicks"));
        stateDuration = nonNegative(tag.m_128451_("StateDuration"));
        shieldBashCooldown = nonNegative(tag.m_128451_("ShieldBashCooldown"));
        summonCooldown = nonNegative(tag.m_128451_("SummonCooldown"));
        meleeCooldown = nonNegative(tag.m_128451_("MeleeCooldown"));
        cloneLifetimeTicks = nonNegative(tag.m_128451_("CloneLifetimeTicks"));
        secondPhase = tag.m_128471_("SecondPhase");
        shieldTracked = tag.m_128471_("ShieldTracked");
        shieldLayers = nonNegative(tag.m_128451_("ShieldLayers"));
        shieldBashEmpowered = tag.m_128471_("ShieldBashEmpowered");
        shieldBashParried = tag.m_128471_("ShieldBashParried");
        secondPhasePending = tag.m_128471_("SecondPhasePending");
        customClone = tag.m_128471_("CustomClone");
        originX = tag.m_128459_("OriginX");
        originY = tag.m_128459_("OriginY");
        originZ = tag.m_128459_("OriginZ");
        directionX = tag.m_128459_("DirectionX");
        directionZ = tag.m_128459_("DirectionZ");
        // m_128441_ guards the read, so an old tag without this key keeps the "never" marker
        // instead of a real time.
        lastParryGameTime = tag.m_128441_("LastParryGameTime") ? tag.m_128454_("LastParryGameTime") : Long.MIN_VALUE;
        lastMeleeMagicGameTime = tag.m_128441_("LastMeleeMagicGameTime") ? tag.m_128454_("LastMeleeMagicGameTime") : Long.MIN_VALUE;
        customCloneId = getUuid(tag, "CustomCloneId");
        masterId = getUuid(tag, "MasterId");
        parryingEntityId = getUuid(tag, "ParryingEntityId");
        lastMeleeMagicTargetId = getUuid(tag, "LastMeleeMagicTargetId");
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }

    private static void putUuid(CompoundTag tag, String key, @Nullable UUID value) {
        if (value != null) {
            tag.m_128362_(key, value);
        }
    }

    @Nullable
    private static UUID getUuid(CompoundTag tag, String key) {
        return tag.m_128403_(key) ? tag.m_128342_(key) : null;
    }
}
