/*
 * Accessors that a naga must provide for the combat code. They cover the combat and body state
 * objects, an optional movement pattern, the body pose and its progress, a horizontal body
 * direction given as x and z, two visual flags and two attack telegraph slots.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

import javax.annotation.Nullable;

import twilightforest.entity.ai.goal.NagaMovementPattern;

public interface NagaCombatAccess {
    NagaCombatState bossRefactorTF$getNagaCombatState();

    /**
     * Callers must handle null here.
     */
    @Nullable
    NagaMovementPattern bossRefactorTF$getMovementPattern();

    NagaBodyState bossRefactorTF$getNagaBodyState();

    NagaBodyPose bossRefactorTF$getBodyPose();

    void bossRefactorTF$setBodyPose(NagaBodyPose pose);

    float bossRefactorTF$getBodyPoseProgress();

    void bossRefactorTF$setBodyPoseProgress(float progress);

    double bossRefactorTF$getBodyDirectionX();

    double bossRefactorTF$getBodyDirectionZ();

    void bossRefactorTF$setBodyDirection(double x, double z);

    boolean bossRefactorTF$isStunImmunityVisible();

    void bossRefactorTF$setStunImmunityVisible(boolean visible);

    boolean bossRefactorTF$isFireSnakeVisualActive();

    void bossRefactorTF$setFireSnakeVisualActive(boolean active);

    void bossRefactorTF$setPrimaryTelegraph(AttackTelegraph telegraph);

    void bossRefactorTF$setSecondaryTelegraph(AttackTelegraph telegraph);
}
