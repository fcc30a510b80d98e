/*
 * Level-saved store that lets one owner at a time claim a Knight Phantom encounter, keyed by
 * encounter UUID. tryClaim succeeds only when the encounter has no owner and the game time has
 * reached its next-claim time. A release by the matching owner clears the owner and sets that
 * time, and clear forgets the encounter. The map is saved as an NBT list of compounds, and a
 * missing owner is stored as an absent tag. Every change calls m_77762_.
 */
package com.cyvebex.bossrefactortf.boss.knightphantom;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class KnightPhantomEncounterData extends SavedData {
    private static final String DATA_NAME = "bossrefactortf_knight_phantom_encounters";
    private static final String ENCOUNTERS_TAG = "Encounters";
    private static final String ENCOUNTER_ID_TAG = "EncounterId";
    private static final String OWNER_ID_TAG = "OwnerId";
    private static final String NEXT_CLAIM_GAME_TIME_TAG = "NextClaimGameTime";

    /**
     * Holds one mutable Ownership per encounter. Entries are created lazily by tryClaim and
     * removed only by clear.
     */
    private final Map<UUID, Ownership> ownershipByEncounter = new HashMap<>();

    /**
     * Returns the level's stored instance, built by load from saved data or by the constructor
     * when nothing is stored under DATA_NAME.
     */
    public static KnightPhantomEncounterData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                KnightPhantomEncounterData::load,
                KnightPhantomEncounterData::new,
                DATA_NAME
        );
    }

    public static KnightPhantomEncounterData load(CompoundTag tag) {
        KnightPhantomEncounterData data = new KnightPhantomEncounterData();
        // 10 is the compound tag type id
        ListTag entries = tag.m_128437_(ENCOUNTERS_TAG, 10);
        for (Tag raw : entries) {
            CompoundTag entry = (CompoundTag) raw;
            // Entries without an encounter id are skipped, and a negative next-claim time is
            // raised to 0.
            if (!entry.m_128403_(ENCOUNTER_ID_TAG)) continue;
            UUID encounterId = entry.m_128342_(ENCOUNTER_ID_TAG);
            UUID ownerId = entry.m_128403_(OWNER_ID_TAG) ? entry.m_128342_(OWNER_ID_TAG) : null;
            long nextClaim = Math.max(0L, entry.m_128454_(NEXT_CLAIM_GAME_TIME_TAG));
            data.ownershipByEncounter.put(encounterId, new Ownership(ownerId, nextClaim));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (Map.Entry<UUID, Ownership> entry : ownershipByEncounter.entrySet()) {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128362_(ENCOUNTER_ID_TAG, entry.getKey());
            Ownership ownership = entry.getValue();
            // The owner tag is left out when there is no owner, so load reads it back as null.
            if (ownership.ownerId != null) {
                nbt.m_128362_(OWNER_ID_TAG, ownership.ownerId);
            }
            nbt.m_128356_(NEXT_CLAIM_GAME_TIME_TAG, ownership.nextClaimGameTime);
            entries.add(nbt);
        }
        tag.m_128365_(ENCOUNTERS_TAG, entries);
        return tag;
    }

    @Nullable
    public UUID owner(UUID encounterId) {
        Ownership ownership = ownershipByEncounter.get(encounterId);
        return ownership == null ? null : ownership.ownerId;
    }

    public boolean tryClaim(UUID encounterId, UUID ownerId, long gameTime) {
        // An unknown encounter gets an unowned entry with next-claim time 0. Example: after a
        // release with time 1200, a claim at 1100 fails and a claim at 1200 succeeds.
        Ownership ownership = ownershipByEncounter.computeIfAbsent(encounterId, ignored -> new Ownership(null, 0L));
        if (ownership.ownerId != null || gameTime < ownership.nextClaimGameTime) return false;
        ownership.ownerId = ownerId;
        m_77762_();
        return true;
    }

    /**
     * Identical to releaseAfterDeath; the two differ only in the time the caller passes.
     */
    public boolean releaseCompleted(UUID encounterId, UUID ownerId, long nextClaimGameTime) {
        return release(encounterId, ownerId, nextClaimGameTime);
    }

    /** Releases the claim; the encounter can be claimed again from the given game time. */
    public boolean releaseAfterDeath(UUID encounterId, UUID ownerId, long gameTime) {
        return release(encounterId, ownerId, gameTime);
    }

    public void clear(UUID encounterId) {
        // Marks the data changed only if an entry was actually removed.
        if (ownershipByEncounter.remove(encounterId) != null) {
            m_77762_();
        }
    }

    private boolean release(UUID encounterId, UUID ownerId, long nextClaimGameTime) {
        Ownership ownership = ownershipByEncounter.get(encounterId);
        // ownerId must be non-null because equals is called on it. An unknown encounter or a
        // different owner returns false and changes nothing.
        if (ownership == null || !ownerId.equals(ownership.ownerId)) return false;
        ownership.ownerId = null;
        // A negative time is stored as 0, so the encounter can be claimed at once.
        ownership.nextClaimGameTime = Math.max(0L, nextClaimGameTime);
        m_77762_();
        return true;
    }

    /**
     * Updated in place, so changes need no second put into the map.
     */
    private static final class Ownership {
        @Nullable
        private UUID ownerId;
        private long nextClaimGameTime;

        private Ownership(@Nullable UUID ownerId, long nextClaimGameTime) {
            this.ownerId = ownerId;
            this.nextClaimGameTime = nextClaimGameTime;
        }
    }
}
