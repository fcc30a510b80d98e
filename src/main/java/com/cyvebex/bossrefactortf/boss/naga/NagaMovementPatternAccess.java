package com.cyvebex.bossrefactortf.boss.naga;

/**
 * Lets combat code switch the movement pattern's charging on or off.
 */
public interface NagaMovementPatternAccess {
    void bossRefactorTF$doCharge(boolean clockwise);
}
