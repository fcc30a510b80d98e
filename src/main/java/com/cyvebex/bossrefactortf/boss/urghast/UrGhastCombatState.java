/*
 * Mutable per-boss record of the Ur-Ghast fight: its mode, current action and that action's
 * timing, cooldowns, patrol target, mist endpoints and next hurt-sound time. Fields are
 * package-private, so same-package combat code reads and writes them directly. save writes every
 * field under a fixed key, and load reads the same keys back.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

import net.minecraft.nbt.CompoundTag;

public final class UrGhastCombatState {
    /**
     * A fresh state starts patrolling with no action under way.
     */
    UrGhastCombatMode mode = UrGhastCombatMode.PATROL;
    UrGhastActionState action = UrGhastActionState.NORMAL;
    boolean halfHealthAttackTriggered;
    int modeTicks;
    int patrolIndex;
    boolean hasPatrolDestination;
    double patrolX;
    double patrolY;
    double patrolZ;
    int actionTicks;
    int actionDuration;
    int fireballCooldown;
    int mistCooldown;
    double mistOriginX;
    double mistOriginY;
    double mistOriginZ;
    double mistDestinationX;
    double mistDestinationY;
    double mistDestinationZ;
    /**
     * Compared against world game time, so it is stored as a long.
     */
    long nextHurtSoundGameTime;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Enums are stored by ordinal, so reordering the constants of UrGhastCombatMode or
        // UrGhastActionState changes what existing saves load as.
        tag.m_128405_("Mode", this.mode.ordinal());
        tag.m_128405_("Action", this.action.ordinal());
        tag.m_128379_("HalfHealthAttackTriggered", this.halfHealthAttackTriggered);
        tag.m_128405_("ModeTicks", this.modeTicks);
        tag.m_128405_("PatrolIndex", this.patrolIndex);
        tag.m_128379_("HasPatrolDestination", this.hasPatrolDestination);
        tag.m_128347_("PatrolX", this.patrolX);
        tag.m_128347_("PatrolY", this.patrolY);
        tag.m_128347_("PatrolZ", this.patrolZ);
        tag.m_128405_("ActionTicks", this.actionTicks);
        tag.m_128405_("ActionDuration", this.actionDuration);
        tag.m_128405_("FireballCooldown", this.fireballCooldown);
        tag.m_128405_("MistCooldown", this.mistCooldown);
        tag.m_128347_("MistOriginX", this.mistOriginX);
        tag.m_128347_("MistOriginY", this.mistOriginY);
        tag.m_128347_("MistOriginZ", this.mistOriginZ);
        tag.m_128347_("MistDestinationX", this.mistDestinationX);
        tag.m_128347_("MistDestinationY", this.mistDestinationY);
        tag.m_128347_("MistDestinationZ", this.mistDestinationZ);
        tag.m_128356_("NextHurtSoundGameTime", this.nextHurtSoundGameTime);
        return tag;
    }

    public void load(CompoundTag tag) {
        // byId maps ordinals that are out of range to PATROL and NORMAL instead of throwing.
        this.mode = UrGhastCombatMode.byId(tag.m_128451_("Mode"));
        this.action = UrGhastActionState.byId(tag.m_128451_("Action"));
        this.halfHealthAttackTriggered = tag.m_128471_("HalfHealthAttackTriggered");
        // Counters, indices and cooldowns are floored at zero, so a negative stored value cannot
        // start a countdown below zero. Coordinates and flags are taken as stored.
        this.modeTicks = Math.max(0, tag.m_128451_("ModeTicks"));
        this.patrolIndex = Math.max(0, tag.m_128451_("PatrolIndex"));
        this.hasPatrolDestination = tag.m_128471_("HasPatrolDestination");
        this.patrolX = tag.m_128459_("PatrolX");
        this.patrolY = tag.m_128459_("PatrolY");
        this.patrolZ = tag.m_128459_("PatrolZ");
        this.actionTicks = Math.max(0, tag.m_128451_("ActionTicks"));
        this.actionDuration = Math.max(0, tag.m_128451_("ActionDuration"));
        this.fireballCooldown = Math.max(0, tag.m_128451_("FireballCooldown"));
        this.mistCooldown = Math.max(0, tag.m_128451_("MistCooldown"));
        this.mistOriginX = tag.m_128459_("MistOriginX");
        this.mistOriginY = tag.m_128459_("MistOriginY");
        this.mistOriginZ = tag.m_128459_("MistOriginZ");
        this.mistDestinationX = tag.m_128459_("MistDestinationX");
        this.mistDestinationY = tag.m_128459_("MistDestinationY");
        this.mistDestinationZ = tag.m_128459_("MistDestinationZ");
        // The same zero floor applies to the stored hurt-sound time.
        this.nextHurtSoundGameTime = Math.max(0L, tag.m_128454_("NextHurtSoundGameTime"));
    }
}
