/*
 * Holds the Naga's per-entity combat state (current action, last skill, cooldowns, a locked
 * position and direction, phase and stun-immunity flags, fire-snake timers, last parry time and a
 * venom projectile id) and turns it into a CompoundTag and back. save writes every field under a
 * fixed key plus SchemaVersion 2. load reads the fields back: it falls back to legacy ordinal keys
 * for action and skill, clamps tick counters to zero or more, and fills defaults for keys a tag
 * may lack. The fields are package-private, so code in the same package reads and changes them
 * directly between saves.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class NagaCombatState {
    NagaActionState actionState = NagaActionState.IDLE;
    NagaSkill lastSkill = NagaSkill.NONE;
    int stateTicks;
    int stateDuration;
    int chargeCooldown;
    long chargeWindupEndGameTime;
    int pounceCooldown;
    int venomCooldown;
    double lockedX;
    double lockedY;
    double lockedZ;
    double directionX;
    double directionZ;
    boolean secondPhase;
    boolean stunImmunityAvailable;
    int stunImmunityRecoveryTicks;
    int fireSnakeTicks;
    int fireSnakeElapsedTicks;
    int fireSnakeCooldownTicks;
    boolean hasLastFirePoint;
    double lastFirePointX;
    double lastFirePointY;
    double lastFirePointZ;
    /**
     * Long.MIN_VALUE marks that no parry has happened yet; load restores this marker when the tag
     * has no LastParryGameTime key.
     */
    long lastParryGameTime = Long.MIN_VALUE;
    /**
     * Null when no venom projectile is tracked; save then writes no VenomProjectileId key, and
     * load sets null when that key is absent.
     */
    @Nullable
    UUID venomProjectileId;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // load never reads SchemaVersion; whether ActionStateId and LastSkillId are present is
        // what selects the string-id or legacy-ordinal path.
        tag.m_128405_("SchemaVersion", 2);
        tag.m_128359_("ActionStateId", actionState.id());
        tag.m_128359_("LastSkillId", lastSkill.id());
        tag.m_128405_("StateTicks", stateTicks);
        tag.m_128405_("StateDuration", stateDuration);
        tag.m_128405_("ChargeCooldown", chargeCooldown);
        // Held as an absolute game time rather than a countdown, so it is saved as a long and load
        // does not clamp it.
        tag.m_128356_("ChargeWindupEndGameTime", chargeWindupEndGameTime);
        tag.m_128405_("PounceCooldown", pounceCooldown);
        tag.m_128405_("VenomCooldown", venomCooldown);
        tag.m_128347_("LockedX", lockedX);
        tag.m_128347_("LockedY", lockedY);
        tag.m_128347_("LockedZ", lockedZ);
        tag.m_128347_("DirectionX", directionX);
        tag.m_128347_("DirectionZ", directionZ);
        tag.m_128379_("SecondPhase", secondPhase);
        tag.m_128379_("StunImmunityAvailable", stunImmunityAvailable);
        tag.m_128405_("StunImmunityRecoveryTicks", stunImmunityRecoveryTicks);
        tag.m_128405_("FireSnakeTicks", fireSnakeTicks);
        tag.m_128405_("FireSnakeElapsedTicks", fireSnakeElapsedTicks);
        tag.m_128405_("FireSnakeCooldownTicks", fireSnakeCooldownTicks);
        tag.m_128379_("HasLastFirePoint", hasLastFirePoint);
        tag.m_128347_("LastFirePointX", lastFirePointX);
        tag.m_128347_("LastFirePointY", lastFirePointY);
        tag.m_128347_("LastFirePointZ", lastFirePointZ);
        tag.m_128356_("LastParryGameTime", lastParryGameTime);
        if (venomProjectileId != null) {
            tag.m_128362_("VenomProjectileId", venomProjectileId);
        }
        return tag;
    }

    public void load(CompoundTag tag, int configuredFireSnakeCooldownTicks) {
        // Older saves stored ordinals instead of string ids
        actionState = tag.m_128425_("ActionStateId", Tag.f_178201_)
            ? NagaActionState.byId(tag.m_128461_("ActionStateId"))
            : NagaActionState.fromLegacyOrdinal(tag.m_128451_("ActionState"));
        // Same id-or-ordinal fallback as the action state; an unknown id or ordinal yields NONE.
        lastSkill = tag.m_128425_("LastSkillId", Tag.f_178201_)
            ? NagaSkill.byId(tag.m_128461_("LastSkillId"))
            : NagaSkill.fromLegacyOrdinal(tag.m_128451_("LastSkill"));
        // Tick counters pass through nonNegative, so a stored -5 loads as 0; game times,
        // coordinates and directions are taken as stored.
        stateTicks = nonNegative(tag.m_128451_("StateTicks"));
        stateDuration = nonNegative(tag.m_128451_("StateDuration"));
        chargeCooldown = nonNegative(tag.m_128451_("ChargeCooldown"));
        chargeWindupEndGameTime = tag.m_128454_("ChargeWindupEndGameTime");
        pounceCooldown = nonNegative(tag.m_128451_("PounceCooldown"));
        venomCooldown = nonNegative(tag.m_128451_("VenomCooldown"));
        lockedX = tag.m_128459_("LockedX");
        lockedY = tag.m_128459_("LockedY");
        lockedZ = tag.m_128459_("LockedZ");
        directionX = tag.m_128459_("DirectionX");
        directionZ = tag.m_128459_("DirectionZ");
        secondPhase = tag.m_128471_("SecondPhase");
        stunImmunityAvailable = tag.m_128471_("StunImmunityAvailable");
        stunImmunityRecoveryTicks = nonNegative(tag.m_128451_("StunImmunityRecoveryTicks"));
        fireSnakeTicks = nonNegative(tag.m_128451_("FireSnakeTicks"));
        fireSnakeElapsedTicks = nonNegative(tag.m_128451_("FireSnakeElapsedTicks"));
        // When the key is absent, a second-phase Naga with no fire snake running gets the
        // configured cooldown (clamped to 0), and any other Naga gets 0. For example, secondPhase
        // true, fireSnakeTicks 0 and a config of 200 give 200. This depends on secondPhase and
        // fireSnakeTicks being loaded on the lines above.
        fireSnakeCooldownTicks = tag.m_128441_("FireSnakeCooldownTicks")
            ? nonNegative(tag.m_128451_("FireSnakeCooldownTicks"))
            : secondPhase && fireSnakeTicks == 0 ? Math.max(0, configuredFireSnakeCooldownTicks) : 0;
        hasLastFirePoint = tag.m_128471_("HasLastFirePoint");
        lastFirePointX = tag.m_128459_("LastFirePointX");
        lastFirePointY = tag.m_128459_("LastFirePointY");
        lastFirePointZ = tag.m_128459_("LastFirePointZ");
        lastParryGameTime = tag.m_128441_("LastParryGameTime") ? tag.m_128454_("LastParryGameTime") : Long.MIN_VALUE;
        venomProjectileId = tag.m_128403_("VenomProjectileId") ? tag.m_128342_("VenomProjectileId") : null;
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }
}
