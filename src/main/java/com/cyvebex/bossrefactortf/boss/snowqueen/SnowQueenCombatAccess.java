/*
 * Exposes the Snow Queen's extra combat data through prefixed accessors: the SnowQueenCombatState
 * object, the custom-combat and second-phase flags, the shield count, and the shield orbit's
 * radius, angular speed, vertical offset, wave amplitude and wave speed. It also has setters for
 * the attack telegraph and the drop telegraph. Callers cast a queen to this interface to read or
 * change these values.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

public interface SnowQueenCombatAccess {
    SnowQueenCombatState bossRefactorTF$getSnowQueenCombatState();

    boolean bossRefactorTF$isSnowQueenCustomCombatActive();

    void bossRefactorTF$setSnowQueenCustomCombatActive(boolean active);

    int bossRefactorTF$getSnowQueenActiveShieldCount();

    void bossRefactorTF$setSnowQueenActiveShieldCount(int count);

    double bossRefactorTF$getSnowQueenShieldOrbitRadius();

    void bossRefactorTF$setSnowQueenShieldOrbitRadius(double radius);

    double bossRefactorTF$getSnowQueenShieldAngularSpeed();

    void bossRefactorTF$setSnowQueenShieldAngularSpeed(double speed);

    double bossRefactorTF$getSnowQueenShieldVerticalOffset();

    void bossRefactorTF$setSnowQueenShieldVerticalOffset(double offset);

    double bossRefactorTF$getSnowQueenShieldWaveAmplitude();

    void bossRefactorTF$setSnowQueenShieldWaveAmplitude(double amplitude);

    double bossRefactorTF$getSnowQueenShieldWaveSpeed();

    void bossRefactorTF$setSnowQueenShieldWaveSpeed(double speed);

    boolean bossRefactorTF$isSnowQueenSecondPhase();

    void bossRefactorTF$setSnowQueenSecondPhase(boolean secondPhase);

    void bossRefactorTF$setSnowQueenTelegraph(AttackTelegraph telegraph);

    void bossRefactorTF$setSnowQueenDropTelegraph(AttackTelegraph telegraph);
}
