/*
 * Exposes the yeti's combat state, its visible fatigue and imbalance counters, a pursuit flag and
 * two telegraph slots as prefixed accessors, so other code can read and write them through the
 * entity reference alone.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

public interface AlphaYetiCombatAccess {
    AlphaYetiCombatState bossRefactorTF$getAlphaYetiCombatState();

    int bossRefactorTF$getVisibleFatigue();

    void bossRefactorTF$setVisibleFatigue(int fatigue);

    int bossRefactorTF$getVisibleImbalance();

    void bossRefactorTF$setVisibleImbalance(int imbalance);

    boolean bossRefactorTF$isPursuing();

    void bossRefactorTF$setPursuing(boolean pursuing);

    void bossRefactorTF$setPrimaryTelegraph(AttackTelegraph telegraph);

    void bossRefactorTF$setSecondaryTelegraph(AttackTelegraph telegraph);
}
