/*
 * Declares the per-knight combat state that the mod reads and changes on a KnightPhantom. The
 * state covers an encounter UUID, charge-round queueing, charge segments and per-segment hits, a
 * charge-ready game time, a parry stun with its end game time, post-charge possession, the
 * fallen-knight count and the last-knight phase. KnightPhantomCombatEvents reaches this state by
 * checking whether a KnightPhantom also implements this interface, then calling through it.
 */
package com.cyvebex.bossrefactortf.boss.knightphantom;

import java.util.UUID;

import javax.annotation.Nullable;

import twilightforest.entity.boss.KnightPhantom;

public interface KnightPhantomCombatAccess {
    @Nullable UUID bossRefactorTF$getEncounterId();

    void bossRefactorTF$setEncounterId(@Nullable UUID encounterId);

    boolean bossRefactorTF$isQueuedForChargeRound();

    void bossRefactorTF$setQueuedForChargeRound(boolean queued);

    boolean bossRefactorTF$isChargeRoundActive();

    void bossRefactorTF$setPossessionVisible(boolean visible);

    void bossRefactorTF$beginChargeRound(int segmentCount);

    void bossRefactorTF$switchToFormation(KnightPhantom.Formation formation);

    long bossRefactorTF$getChargeReadyGameTime();

    void bossRefactorTF$delayChargeUntil(long readyGameTime);

    boolean bossRefactorTF$isParryStunActive();

    long bossRefactorTF$getParryStunEndGameTime();

    void bossRefactorTF$beginParryStun(long endGameTime);

    void bossRefactorTF$finishParryStun();

    boolean bossRefactorTF$isPostChargePossessionActive();

    void bossRefactorTF$beginPostChargePossession();

    boolean bossRefactorTF$consumeAdditionalChargeSegment();

    void bossRefactorTF$finishChargeRound();

    void bossRefactorTF$cancelRemainingChargeSegments();

    void bossRefactorTF$clearChargeSegmentHits();

    boolean bossRefactorTF$markChargeSegmentHit(UUID targetId);

    int bossRefactorTF$getFallenKnightCount();

    boolean bossRefactorTF$isLastKnightPhaseActive();

    void bossRefactorTF$activateLastKnightPhase();
}
