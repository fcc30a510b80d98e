/*
 * Stateless helper that copies a summon's fields, read through SnowQueenSummonAccess, into a
 * CompoundTag and back. save and load use matching keys; the owner entity id is the one value that
 * is not written, and load resets it to 0.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class SnowQueenSummonNbt {
    private SnowQueenSummonNbt() {
    }

    public static CompoundTag save(SnowQueenSummonAccess access) {
        CompoundTag tag = new CompoundTag();
        UUID ownerUuid = access.bossRefactorTF$getSnowQueenOwnerUuid();
        // Owner is written only when set, and load turns its absence back into null.
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
        tag.m_128379_("Linked", access.bossRefactorTF$isSnowQueenLinked());
        tag.m_128405_("Role", access.bossRefactorTF$getSnowQueenSummonRole());
        tag.m_128405_("State", access.bossRefactorTF$getSnowQueenSummonState());
        tag.m_128405_("Ticks", access.bossRefactorTF$getSnowQueenSummonTicks());
        tag.m_128405_("Duration", access.bossRefactorTF$getSnowQueenSummonDuration());
        tag.m_128347_("DashX", access.bossRefactorTF$getSnowQueenDashX());
        tag.m_128347_("DashY", access.bossRefactorTF$getSnowQueenDashY());
        tag.m_128347_("DashZ", access.bossRefactorTF$getSnowQueenDashZ());
        tag.m_128379_("ReportedDeath", access.bossRefactorTF$hasReportedSnowQueenDeath());
        return tag;
    }

    public static void load(CompoundTag tag, SnowQueenSummonAccess access) {
        access.bossRefactorTF$setSnowQueenOwnerUuid(
                tag.m_128403_("Owner")
                        ? tag.m_128342_("Owner")
                        : null
        );
        // Always 0 after load, whatever it was before, because no entity id is saved.
        access.bossRefactorTF$setSnowQueenOwnerEntityId(0);
        access.bossRefactorTF$setSnowQueenLinked(tag.m_128471_("Linked"));
        // Role and State are restored exactly as stored, without a check against the ROLE_ and
        // STATE_ constants.
        access.bossRefactorTF$setSnowQueenSummonRole(tag.m_128451_("Role"));
        access.bossRefactorTF$setSnowQueenSummonState(tag.m_128451_("State"));
        // Ticks and Duration are clamped with Math.max(0, …), so a stored -3 loads as 0.
        access.bossRefactorTF$setSnowQueenSummonTicks(Math.max(0, tag.m_128451_("Ticks")));
        access.bossRefactorTF$setSnowQueenSummonDuration(Math.max(0, tag.m_128451_("Duration")));
        access.bossRefactorTF$setSnowQueenDash(
                tag.m_128459_("DashX"),
                tag.m_128459_("DashY"),
                tag.m_128459_("DashZ")
        );
        access.bossRefactorTF$setReportedSnowQueenDeath(tag.m_128471_("ReportedDeath"));
    }
}
