/*
 * Holds the mutable per-boss record of the attack cycle. It stores the current phase, its tick
 * counter and duration, completed sweep rounds and stomp impacts, an origin with a horizontal
 * direction, a dash distance, the last parry game time, and a set of UUIDs. The fields are
 * package-private, so code in this package reads and writes them directly. save writes every field
 * to NBT, and load reads them back. On load, counts and dash distance are clamped to zero or
 * above, and unknown phase numbers become IDLE.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class MinoshroomCombatState {
    MinoshroomAttackState attackState = MinoshroomAttackState.IDLE;
    int stateTicks;
    int stateDuration;
    int sweepRoundsCompleted;
    int stompImpactsCompleted;
    double originX;
    double originY;
    double originZ;
    double directionX;
    double directionZ;
    double dashDistance;
    /**
     * Long.MIN_VALUE marks that no parry has been recorded, and load restores it when the key is
     * missing.
     */
    long lastParryGameTime = Long.MIN_VALUE;
    final Set<UUID> dashHits = new HashSet<>();

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The phase is stored by ordinal, so reordering or inserting enum constants changes how
        // existing saves load.
        tag.m_128405_("AttackState", this.attackState.ordinal());
        tag.m_128405_("StateTicks", this.stateTicks);
        tag.m_128405_("StateDuration", this.stateDuration);
        tag.m_128405_("SweepRoundsCompleted", this.sweepRoundsCompleted);
        tag.m_128405_("StompImpactsCompleted", this.stompImpactsCompleted);
        tag.m_128347_("OriginX", this.originX);
        tag.m_128347_("OriginY", this.originY);
        tag.m_128347_("OriginZ", this.originZ);
        tag.m_128347_("DirectionX", this.directionX);
        tag.m_128347_("DirectionZ", this.directionZ);
        tag.m_128347_("DashDistance", this.dashDistance);
        tag.m_128356_("LastParryGameTime", this.lastParryGameTime);
        ListTag hitTags = new ListTag();
        for (UUID hit : this.dashHits) {
            CompoundTag hitTag = new CompoundTag();
            hitTag.m_128362_("Target", hit);
            hitTags.add(hitTag);
        }
        tag.m_128365_("DashHits", hitTags);

        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing key reads as zero, which is IDLE's ordinal and a zero count.
        this.attackState = MinoshroomAttackState.byId(tag.m_128451_("AttackState"));
        this.stateTicks = Math.max(0, tag.m_128451_("StateTicks"));
        this.stateDuration = Math.max(0, tag.m_128451_("StateDuration"));
        this.sweepRoundsCompleted = Math.max(0, tag.m_128451_("SweepRoundsCompleted"));
        this.stompImpactsCompleted = Math.max(0, tag.m_128451_("StompImpactsCompleted"));
        this.originX = tag.m_128459_("OriginX");
        this.originY = tag.m_128459_("OriginY");
        this.originZ = tag.m_128459_("OriginZ");
        this.directionX = tag.m_128459_("DirectionX");
        this.directionZ = tag.m_128459_("DirectionZ");
        this.dashDistance = Math.max(0.0, tag.m_128459_("DashDistance"));
        // Presence is checked first because a missing long would read as 0, which is a real game
        // time rather than the no-parry marker.
        this.lastParryGameTime = tag.m_128441_("LastParryGameTime") ? tag.m_128454_("LastParryGameTime") : Long.MIN_VALUE;
        // Clearing first stops UUIDs already in this object from surviving the load.
        this.dashHits.clear();
        // Type 10 asks for compound entries; a list stored with another element type reads as
        // empty.
        ListTag hitTags = tag.m_128437_("DashHits", 10);
        for (int index = 0; index < hitTags.size(); index++) {
            CompoundTag hitTag = hitTags.m_128728_(index);
            // Entries without a Target UUID are skipped.
            if (hitTag.m_128403_("Target")) {
                this.dashHits.add(hitTag.m_128342_("Target"));
            }
        }
    }
}
