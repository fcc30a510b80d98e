package com.cyvebex.bossrefactortf.boss.naga;

/**
 * Lets combat code start the movement pattern's charge, clockwise or not.
 */
public interface NagaMovementPatternAccess {
    void bossRefactorTF$doCharge(boolean clockwise);
}
