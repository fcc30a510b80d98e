/*
 * Holds the mutable combat state of one Snow Queen fight and converts it to and from a
 * CompoundTag. save writes the flags, counters, coordinates, telegraphs, UUID sets, queued
 * positions and per-target cooldowns under fixed keys, and load reads the same keys back, so a key
 * renamed in one method must be renamed in the other. The fields are package-private, so classes
 * in this package read and change them directly between saves. load replaces each saved collection
 * rather than merging into it, and clamps the int counters to zero or more.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphNbt;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

public final class SnowQueenCombatState {
    boolean secondPhase;
    /**
     * Not written by save; load always resets it to false, so a reload never restores it as set.
     */
    boolean suppressLinkDeathQueue;
    boolean rainRoundActive;
    boolean rainVolleySpawned;
    int rainQueenWindupRemaining;
    int rainCooldownRemaining;
    int linkEstablishTicks;
    /**
     * May be null; save writes PreferredLinkUuid only when it is set, and load restores null when
     * that key is absent.
     */
    UUID preferredLinkUuid;
    int linkTeleportRemaining;
    int fallingIceCooldown;
    boolean fallingIcePending;
    int fallingIceRemaining;
    int fallingIceTotal;
    boolean fallingIceVisualSpawned;
    double fallingIceX;
    double fallingIceY;
    double fallingIceZ;

    double lockedX;
    double lockedY;
    double lockedZ;

    /**
     * Long.MIN_VALUE is the sentinel for no recorded parry; load falls back to it when
     * LastParryGameTime is absent.
     */
    long lastParryGameTime = Long.MIN_VALUE;
    UUID lastParryActorUuid;
    /**
     * Uses the same sentinel as lastParryGameTime; neither this field nor
     * iceShieldParryWindowActive is written by save or touched by load, so load leaves them at
     * whatever values they already held.
     */
    long iceShieldParryWindowStart = Long.MIN_VALUE;
    boolean iceShieldParryWindowActive;
    /**
     * Both telegraphs start as AttackTelegraph.NONE and are saved through
     * AttackTelegraphNbt.encode; load decodes them only when its m_128425_ check passes, and
     * otherwise falls back to NONE.
     */
    AttackTelegraph currentTelegraph = AttackTelegraph.NONE;
    AttackTelegraph dropTelegraph = AttackTelegraph.NONE;

    /**
     * LinkedHashSet keeps insertion order, so saveUuids writes these UUIDs in the order they were
     * added and loadUuids re-adds them in that order; a UUID appears at most once in each set.
     */
    final Set<UUID> linkedSummons = new LinkedHashSet<>();
    final Set<UUID> ownedSummons = new LinkedHashSet<>();
    final Set<UUID> rainVolley = new LinkedHashSet<>();
    final Set<UUID> dropDirectHits = new LinkedHashSet<>();
    /**
     * Positions keep FIFO order: save iterates from head to tail and load appends with addLast, so
     * the queue order survives a round trip.
     */
    final Deque<Vec3> linkDeathPositions = new ArrayDeque<>();
    /**
     * Maps a target UUID to the long saved as ExpiresAt; HashMap keeps no order, so entries may
     * come back in a different iteration order after a reload.
     */
    final Map<UUID, Long> shieldCollisionCooldowns = new HashMap<>();

    /**
     * Builds a fresh tag on each call; the two optional UUIDs are the only keys that may be
     * missing from the result.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("SecondPhase", this.secondPhase);
        tag.m_128379_("RainRoundActive", this.rainRoundActive);
        tag.m_128379_("RainVolleySpawned", this.rainVolleySpawned);
        tag.m_128405_("RainQueenWindupRemaining", this.rainQueenWindupRemaining);
        tag.m_128405_("RainCooldownRemaining", this.rainCooldownRemaining);
        tag.m_128405_("LinkEstablishTicks", this.linkEstablishTicks);
        if (this.preferredLinkUuid != null) {
            tag.m_128362_("PreferredLinkUuid", this.preferredLinkUuid);
        }
        tag.m_128405_("LinkTeleportRemaining", this.linkTeleportRemaining);
        tag.m_128405_("FallingIceCooldown", this.fallingIceCooldown);
        tag.m_128379_("FallingIcePending", this.fallingIcePending);
        tag.m_128405_("FallingIceRemaining", this.fallingIceRemaining);
        tag.m_128405_("FallingIceTotal", this.fallingIceTotal);
        tag.m_128379_("FallingIceVisualSpawned", this.fallingIceVisualSpawned);
        tag.m_128347_("FallingIceX", this.fallingIceX);
        tag.m_128347_("FallingIceY", this.fallingIceY);
        tag.m_128347_("FallingIceZ", this.fallingIceZ);
        tag.m_128347_("LockedX", this.lockedX);
        tag.m_128347_("LockedY", this.lockedY);
        tag.m_128347_("LockedZ", this.lockedZ);
        tag.m_128356_("LastParryGameTime", this.lastParryGameTime);
        if (this.lastParryActorUuid != null) {
            tag.m_128362_("LastParryActorUuid", this.lastParryActorUuid);
        }
        tag.m_128365_("CurrentTelegraph", AttackTelegraphNbt.encode(this.currentTelegraph));
        tag.m_128365_("DropTelegraph", AttackTelegraphNbt.encode(this.dropTelegraph));
        tag.m_128365_("LinkedSummons", saveUuids(this.linkedSummons));
        tag.m_128365_("OwnedSummons", saveUuids(this.ownedSummons));
        tag.m_128365_("RainVolley", saveUuids(this.rainVolley));
        tag.m_128365_("DropDirectHits", saveUuids(this.dropDirectHits));

        // Each position becomes its own compound holding the X, Y and Z doubles of the Vec3.
        ListTag positions = new ListTag();
        for (Vec3 position : this.linkDeathPositions) {
            CompoundTag positionTag = new CompoundTag();
            positionTag.m_128347_("X", position.f_82479_);
            positionTag.m_128347_("Y", position.f_82480_);
            positionTag.m_128347_("Z", position.f_82481_);
            positions.add(positionTag);
        }
        tag.m_128365_("LinkDeathPositions", positions);

        ListTag shieldCooldowns = new ListTag();
        // Writes one compound per map entry holding Target and ExpiresAt; an empty map writes an
        // empty list.
        this.shieldCollisionCooldowns.forEach((target, expiresAt) -> {
            CompoundTag cooldownTag = new CompoundTag();
            cooldownTag.m_128362_("Target", target);
            cooldownTag.m_128356_("ExpiresAt", expiresAt);
            shieldCooldowns.add(cooldownTag);
        });
        tag.m_128365_("ShieldCollisionCooldowns", shieldCooldowns);
        return tag;
    }

    /**
     * Expects a tag shaped like the output of save; the optional UUIDs fall back to null and the
     * parry time falls back to its sentinel when their keys are absent.
     */
    public void load(CompoundTag tag) {
        this.secondPhase = tag.m_128471_("SecondPhase");
        this.suppressLinkDeathQueue = false;
        this.rainRoundActive = tag.m_128471_("RainRoundActive");
        this.rainVolleySpawned = tag.m_128471_("RainVolleySpawned");
        // Math.max(0, …) clamps each counter, e.g. a stored -5 loads as 0 while 12 stays 12.
        this.rainQueenWindupRemaining = Math.max(0, tag.m_128451_("RainQueenWindupRemaining"));
        this.rainCooldownRemaining = Math.max(0, tag.m_128451_("RainCooldownRemaining"));
        this.linkEstablishTicks = Math.max(0, tag.m_128451_("LinkEstablishTicks"));
        this.preferredLinkUuid = tag.m_128403_("PreferredLinkUuid")
                ? tag.m_128342_("PreferredLinkUuid")
                : null;
        this.linkTeleportRemaining = Math.max(0, tag.m_128451_("LinkTeleportRemaining"));
        this.fallingIceCooldown = Math.max(0, tag.m_128451_("FallingIceCooldown"));
        this.fallingIcePending = tag.m_128471_("FallingIcePending");
        this.fallingIceRemaining = Math.max(0, tag.m_128451_("FallingIceRemaining"));
        this.fallingIceTotal = Math.max(0, tag.m_128451_("FallingIceTotal"));
        this.fallingIceVisualSpawned = tag.m_128471_("FallingIceVisualSpawned");
        this.fallingIceX = tag.m_128459_("FallingIceX");
        this.fallingIceY = tag.m_128459_("FallingIceY");
        this.fallingIceZ = tag.m_128459_("FallingIceZ");
        this.lockedX = tag.m_128459_("LockedX");
        this.lockedY = tag.m_128459_("LockedY");
        this.lockedZ = tag.m_128459_("LockedZ");
        // Checks for the key explicitly so that an absent entry maps to the no-parry sentinel
        // instead of a real time.
        this.lastParryGameTime = tag.m_128441_("LastParryGameTime")
                ? tag.m_128454_("LastParryGameTime")
                : Long.MIN_VALUE;
        this.lastParryActorUuid = tag.m_128403_("LastParryActorUuid")
                ? tag.m_128342_("LastParryActorUuid")
                : null;
        this.currentTelegraph = tag.m_128425_("CurrentTelegraph", 10)
                ? AttackTelegraphNbt.decode(tag.m_128469_("CurrentTelegraph"))
                : AttackTelegraph.NONE;
        this.dropTelegraph = tag.m_128425_("DropTelegraph", 10)
                ? AttackTelegraphNbt.decode(tag.m_128469_("DropTelegraph"))
                : AttackTelegraph.NONE;
        // Each call clears its target set first, so load replaces the current members instead of
        // adding to them.
        loadUuids(tag.m_128437_("LinkedSummons", 10), this.linkedSummons);
        loadUuids(tag.m_128437_("OwnedSummons", 10), this.ownedSummons);
        loadUuids(tag.m_128437_("RainVolley", 10), this.rainVolley);
        loadUuids(tag.m_128437_("DropDirectHits", 10), this.dropDirectHits);

        // Cleared before refilling for the same reason as the UUID sets; addLast keeps the saved
        // head-to-tail order.
        this.linkDeathPositions.clear();
        ListTag positions = tag.m_128437_("LinkDeathPositions", 10);
        for (int i = 0; i < positions.size(); i++) {
            CompoundTag positionTag = positions.m_128728_(i);
            this.linkDeathPositions.addLast(new Vec3(
                    positionTag.m_128459_("X"),
                    positionTag.m_128459_("Y"),
                    positionTag.m_128459_("Z")
            ));
        }

        this.shieldCollisionCooldowns.clear();
        ListTag shieldCooldowns = tag.m_128437_("ShieldCollisionCooldowns", 10);
        for (int i = 0; i < shieldCooldowns.size(); i++) {
            CompoundTag cooldownTag = shieldCooldowns.m_128728_(i);
            // Entries without a Target UUID are skipped, so a list of three entries with one
            // lacking Target yields two cooldowns.
            if (cooldownTag.m_128403_("Target")) {
                this.shieldCollisionCooldowns.put(
                        cooldownTag.m_128342_("Target"),
                        cooldownTag.m_128454_("ExpiresAt")
                );
            }
        }
    }

    /**
     * Wraps each UUID in its own compound under Uuid, following the iteration order of the given
     * collection.
     */
    private static ListTag saveUuids(Iterable<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            CompoundTag uuidTag = new CompoundTag();
            uuidTag.m_128362_("Uuid", uuid);
            list.add(uuidTag);
        }
        return list;
    }

    /**
     * Clears target even when list is empty, so an empty saved list empties the set; entries
     * lacking Uuid are dropped.
     */
    private static void loadUuids(ListTag list, Set<UUID> target) {
        target.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag uuidTag = list.m_128728_(i);
            if (uuidTag.m_128403_("Uuid")) {
                target.add(uuidTag.m_128342_("Uuid"));
            }
        }
    }
}
