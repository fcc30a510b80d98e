/*
 * Keeps level-wide Snow Queen bookkeeping in a SavedData: the UUIDs of owners and summons marked
 * dead, and per-owner queues of positions waiting to be drained. get fetches the instance through
 * the level's m_8895_ storage under DATA_NAME, passing load for stored data and the constructor as
 * the fallback. The dead-marking and clearing methods call m_77762_ only when the contents change,
 * while enqueue calls it on every use. m_7176_ writes the same tag names that load reads, so the
 * two must stay in step.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class SnowQueenSummonData extends SavedData {
    private static final String DATA_NAME = "bossrefactortf_snow_queen_summons";
    private static final String DEAD_OWNERS_TAG = "DeadOwners";
    private static final String DEAD_SUMMONS_TAG = "DeadSummons";
    private static final String PENDING_LINK_DEATHS_TAG = "PendingLinkDeaths";
    private static final String OWNER_TAG = "Owner";
    private static final String SUMMON_TAG = "Summon";
    private static final String POSITIONS_TAG = "Positions";
    private static final String X_TAG = "X";
    private static final String Y_TAG = "Y";
    private static final String Z_TAG = "Z";

    private final Set<UUID> deadOwners = new HashSet<>();
    private final Set<UUID> deadSummons = new HashSet<>();
    /**
     * Only owners with at least one queued position survive a reload: load skips empty position
     * lists, and drain removes an owner's whole queue at once.
     */
    private final Map<UUID, Deque<Vec3>> pendingLinkDeaths = new HashMap<>();

    public static SnowQueenSummonData get(ServerLevel level) {
        return level.m_8895_().m_164861_(SnowQueenSummonData::load, SnowQueenSummonData::new, DATA_NAME);
    }

    /**
     * Builds a new instance and fills it from tag; list elements are cast to CompoundTag, and
     * entries without the expected UUID key are skipped.
     */
    public static SnowQueenSummonData load(CompoundTag tag) {
        SnowQueenSummonData data = new SnowQueenSummonData();
        ListTag owners = tag.m_128437_(DEAD_OWNERS_TAG, 10);
        for (Tag value : owners) {
            CompoundTag ownerTag = (CompoundTag) value;
            if (ownerTag.m_128403_(OWNER_TAG)) {
                data.deadOwners.add(ownerTag.m_128342_(OWNER_TAG));
            }
        }

        ListTag summons = tag.m_128437_(DEAD_SUMMONS_TAG, 10);
        for (Tag value : summons) {
            CompoundTag summonTag = (CompoundTag) value;
            if (summonTag.m_128403_(SUMMON_TAG)) {
                data.deadSummons.add(summonTag.m_128342_(SUMMON_TAG));
            }
        }

        ListTag pendingDeaths = tag.m_128437_(PENDING_LINK_DEATHS_TAG, 10);
        for (Tag value : pendingDeaths) {
            CompoundTag ownerTag = (CompoundTag) value;
            // An owner entry without an Owner UUID is dropped together with all of its positions.
            if (!ownerTag.m_128403_(OWNER_TAG)) {
                continue;
            }

            Deque<Vec3> positions = new ArrayDeque<>();
            ListTag positionTags = ownerTag.m_128437_(POSITIONS_TAG, 10);
            for (Tag positionValue : positionTags) {
                CompoundTag positionTag = (CompoundTag) positionValue;
                positions.addLast(new Vec3(
                        positionTag.m_128459_(X_TAG),
                        positionTag.m_128459_(Y_TAG),
                        positionTag.m_128459_(Z_TAG)
                ));
            }
            // Empty queues are not stored, e.g. an owner entry with an empty Positions list leaves
            // no map key behind.
            if (!positions.isEmpty()) {
                data.pendingLinkDeaths.put(ownerTag.m_128342_(OWNER_TAG), positions);
            }
        }

        return data;
    }

    /**
     * Writes the three collections into the passed tag and returns that same tag; each owner's
     * positions keep their head-to-tail order, but the order of owners follows HashMap iteration.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag owners = new ListTag();
        for (UUID ownerUuid : this.deadOwners) {
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.m_128362_(OWNER_TAG, ownerUuid);
            owners.add(ownerTag);
        }
        tag.m_128365_(DEAD_OWNERS_TAG, owners);

        ListTag summons = new ListTag();
        for (UUID summonUuid : this.deadSummons) {
            CompoundTag summonTag = new CompoundTag();
            summonTag.m_128362_(SUMMON_TAG, summonUuid);
            summons.add(summonTag);
        }
        tag.m_128365_(DEAD_SUMMONS_TAG, summons);

        ListTag pendingDeaths = new ListTag();
        this.pendingLinkDeaths.forEach((ownerUuid, positions) -> {
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.m_128362_(OWNER_TAG, ownerUuid);
            ListTag positionTags = new ListTag();
            for (Vec3 position : positions) {
                CompoundTag positionTag = new CompoundTag();
                positionTag.m_128347_(X_TAG, position.f_82479_);
                positionTag.m_128347_(Y_TAG, position.f_82480_);
                positionTag.m_128347_(Z_TAG, position.f_82481_);
                positionTags.add(positionTag);
            }
            ownerTag.m_128365_(POSITIONS_TAG, positionTags);
            pendingDeaths.add(ownerTag);
        });
        tag.m_128365_(PENDING_LINK_DEATHS_TAG, pendingDeaths);
        return tag;
    }

    public void markOwnerDead(UUID ownerUuid) {
        // add returns false for a UUID that is already present, so marking the same owner again
        // does not call m_77762_.
        if (this.deadOwners.add(ownerUuid)) {
            this.m_77762_();
        }
    }

    public boolean isOwnerDead(UUID ownerUuid) {
        return this.deadOwners.contains(ownerUuid);
    }

    public void markSummonDead(UUID summonUuid) {
        if (this.deadSummons.add(summonUuid)) {
            this.m_77762_();
        }
    }

    public boolean isSummonDead(UUID summonUuid) {
        return this.deadSummons.contains(summonUuid);
    }

    /**
     * Unlike the mark methods, this always calls m_77762_, because each call appends a position
     * even when an equal one is already queued.
     */
    public void enqueue(UUID ownerUuid, Vec3 position) {
        this.pendingLinkDeaths.computeIfAbsent(ownerUuid, ignored -> new ArrayDeque<>()).addLast(position);
        this.m_77762_();
    }

    /**
     * Removes the owner's queue and returns a new ArrayList copy in FIFO order; an owner with
     * nothing queued gets an immutable List.of() and no m_77762_ call. E.g. enqueue A then B for
     * one owner: drain returns [A, B], and a second drain returns an empty list.
     */
    public List<Vec3> drain(UUID ownerUuid) {
        Deque<Vec3> positions = this.pendingLinkDeaths.remove(ownerUuid);
        if (positions == null) {
            return List.of();
        }
        this.m_77762_();
        return new ArrayList<>(positions);
    }

    /**
     * Reverses markSummonDead; m_77762_ is called only when the UUID was present.
     */
    public void clearSummonDead(UUID summonUuid) {
        if (this.deadSummons.remove(summonUuid)) {
            this.m_77762_();
        }
    }
}
