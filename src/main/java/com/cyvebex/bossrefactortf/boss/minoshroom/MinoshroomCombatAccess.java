/*
 * Methods an object provides to hand out its Minoshroom combat state, read and set a second-phase
 * flag, and set the current attack telegraph.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

public interface MinoshroomCombatAccess {
    MinoshroomCombatState bossRefactorTF$getMinoshroomCombatState();

    boolean bossRefactorTF$isSecondPhase();

    void bossRefactorTF$setSecondPhase(boolean secondPhase);

    void bossRefactorTF$setMinoshroomTelegraph(AttackTelegraph telegraph);
}
