/*
 * Declares the per-summon accessors that SnowQueenSummonNbt reads and writes when a summon is
 * saved or loaded. They cover the owner's identity, the link flag, role and state codes, tick and
 * duration counters, a dash vector and a death-reported flag.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import java.util.UUID;

import javax.annotation.Nullable;

public interface SnowQueenSummonAccess {
    /**
     * Role and state codes are plain ints; SnowQueenSummonNbt stores and restores whatever int is
     * set, without checking it against these constants.
     */
    int ROLE_NONE = 0;
    int ROLE_RAIN = 1;
    int ROLE_PHASE_TWO_STABLE = 2;
    int STATE_IDLE = 0;
    int STATE_WINDUP = 1;
    int STATE_DASHING = 2;
    int STATE_DYING = 3;

    @Nullable
    UUID bossRefactorTF$getSnowQueenOwnerUuid();

    void bossRefactorTF$setSnowQueenOwnerUuid(@Nullable UUID ownerUuid);

    int bossRefactorTF$getSnowQueenOwnerEntityId();

    void bossRefactorTF$setSnowQueenOwnerEntityId(int entityId);

    boolean bossRefactorTF$isSnowQueenLinked();

    void bossRefactorTF$setSnowQueenLinked(boolean linked);

    int bossRefactorTF$getSnowQueenSummonRole();

    void bossRefactorTF$setSnowQueenSummonRole(int role);

    int bossRefactorTF$getSnowQueenSummonState();

    void bossRefactorTF$setSnowQueenSummonState(int state);

    int bossRefactorTF$getSnowQueenSummonTicks();

    void bossRefactorTF$setSnowQueenSummonTicks(int ticks);

    int bossRefactorTF$getSnowQueenSummonDuration();

    void bossRefactorTF$setSnowQueenSummonDuration(int duration);

    double bossRefactorTF$getSnowQueenDashX();

    double bossRefactorTF$getSnowQueenDashY();

    double bossRefactorTF$getSnowQueenDashZ();

    void bossRefactorTF$setSnowQueenDash(double x, double y, double z);

    boolean bossRefactorTF$hasReportedSnowQueenDeath();

    void bossRefactorTF$setReportedSnowQueenDeath(boolean reported);

    /**
     * Requires a non-null ownerUuid, because equals is called on it; returns false when the stored
     * owner is null.
     */
    default boolean bossRefactorTF$isOwnedBy(UUID ownerUuid) {
        return ownerUuid.equals(bossRefactorTF$getSnowQueenOwnerUuid());
    }
}
