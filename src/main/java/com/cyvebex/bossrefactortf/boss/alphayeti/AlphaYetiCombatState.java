/*
 * Holds the mutable combat data of one yeti (attack phase, timers, fatigue and imbalance counters,
 * the origin of the current attack, the last parry time and a queue of pending ice strikes) and
 * round-trips it through a CompoundTag. save writes the enums by ordinal and load reads them back
 * through byId, which falls back to IDLE or NONE for unknown numbers. load also clamps the
 * counters to zero or more and replaces the whole ice queue.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class AlphaYetiCombatState {
    /**
     * One pending ice impact at a fixed point that counts down from totalTicks; visualsSpawned is
     * saved with it, so the flag survives a reload.
     */
    static final class IceStrike {
        final double x;
        final double y;
        final double z;
        final float radius;
        final int totalTicks;
        int remainingTicks;
        boolean visualsSpawned;

        /**
         * A new strike starts with its full countdown and no visuals spawned.
         */
        IceStrike(double x, double y, double z, float radius, int totalTicks) {
            this(x, y, z, radius, totalTicks, totalTicks, false);
        }

        /**
         * Loaded strikes pass through these clamps too: radius and remainingTicks stay
         * non-negative and totalTicks stays at least 1.
         */
        private IceStrike(double x,
                          double y,
                          double z,
                          float radius,
                          int totalTicks,
                          int remainingTicks,
                          boolean visualsSpawned) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = Math.max(0.0F, radius);
            this.totalTicks = Math.max(1, totalTicks);
            this.remainingTicks = Math.max(0, remainingTicks);
            this.visualsSpawned = visualsSpawned;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("X", this.x);
            tag.m_128347_("Y", this.y);
            tag.m_128347_("Z", this.z);
            tag.m_128350_("Radius", this.radius);
            tag.m_128405_("TotalTicks", this.totalTicks);
            tag.m_128405_("RemainingTicks", this.remainingTicks);
            tag.m_128379_("VisualsSpawned", this.visualsSpawned);
            return tag;
        }

        private static IceStrike load(CompoundTag tag) {
            return new IceStrike(
                    tag.m_128459_("X"),
                    tag.m_128459_("Y"),
                    tag.m_128459_("Z"),
                    tag.m_128457_("Radius"),
                    tag.m_128451_("TotalTicks"),
                    tag.m_128451_("RemainingTicks"),
                    tag.m_128471_("VisualsSpawned")
            );
        }
    }

    /**
     * These fields are package-private, so other classes in this package drive the state machine
     * by writing them directly.
     */
    AlphaYetiAttackState attackState = AlphaYetiAttackState.IDLE;
    AlphaYetiSkill lastSkill = AlphaYetiSkill.NONE;
    int stateTicks;
    int stateDuration;
    int fatigue;
    int imbalance;
    int meleeCooldown;
    int ringIndex;
    double originX;
    double originY;
    double originZ;
    /**
     * Long.MIN_VALUE marks that no parry has happened yet.
     */
    long lastParryGameTime = Long.MIN_VALUE;
    /**
     * Strikes keep insertion order, and save and load preserve it.
     */
    final Deque<IceStrike> secondaryIce = new ArrayDeque<>();

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Stored by ordinal, so reordering or inserting constants in AlphaYetiAttackState or
        // AlphaYetiSkill changes what existing saves load as.
        tag.m_128405_("AttackState", this.attackState.ordinal());
        tag.m_128405_("LastSkill", this.lastSkill.ordinal());
        tag.m_128405_("StateTicks", this.stateTicks);
        tag.m_128405_("StateDuration", this.stateDuration);
        tag.m_128405_("Fatigue", this.fatigue);
        tag.m_128405_("Imbalance", this.imbalance);
        tag.m_128405_("MeleeCooldown", this.meleeCooldown);
        tag.m_128405_("RingIndex", this.ringIndex);
        tag.m_128347_("OriginX", this.originX);
        tag.m_128347_("OriginY", this.originY);
        tag.m_128347_("OriginZ", this.originZ);
        tag.m_128356_("LastParryGameTime", this.lastParryGameTime);
        ListTag iceTag = new ListTag();
        for (IceStrike strike : this.secondaryIce) {
            iceTag.add(strike.save());
        }
        tag.m_128365_("SecondaryIce", iceTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.attackState = AlphaYetiAttackState.byId(tag.m_128451_("AttackState"));
        this.lastSkill = AlphaYetiSkill.byId(tag.m_128451_("LastSkill"));
        this.stateTicks = Math.max(0, tag.m_128451_("StateTicks"));
        this.stateDuration = Math.max(0, tag.m_128451_("StateDuration"));
        this.fatigue = Math.max(0, tag.m_128451_("Fatigue"));
        this.imbalance = Math.max(0, tag.m_128451_("Imbalance"));
        this.meleeCooldown = Math.max(0, tag.m_128451_("MeleeCooldown"));
        this.ringIndex = Math.max(0, tag.m_128451_("RingIndex"));
        this.originX = tag.m_128459_("OriginX");
        this.originY = tag.m_128459_("OriginY");
        this.originZ = tag.m_128459_("OriginZ");
        // A tag without this key restores the no-parry sentinel instead of defaulting to 0.
        this.lastParryGameTime = tag.m_128441_("LastParryGameTime")
                ? tag.m_128454_("LastParryGameTime")
                : Long.MIN_VALUE;
        // Clearing first makes load replace any queued strikes instead of appending to them.
        this.secondaryIce.clear();
        ListTag iceTag = tag.m_128437_("SecondaryIce", 10);
        for (int index = 0; index < iceTag.size(); index++) {
            this.secondaryIce.addLast(IceStrike.load(iceTag.m_128728_(index)));
        }
    }
}
