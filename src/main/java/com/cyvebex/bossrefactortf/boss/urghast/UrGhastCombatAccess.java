/*
 * Gives combat code a holder's Ur-Ghast combat state, plus setters for the mist attack's origin
 * and destination telegraphs.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

public interface UrGhastCombatAccess {
    UrGhastCombatState bossRefactorTF$getUrGhastCombatState();

    void bossRefactorTF$setMistOriginTelegraph(AttackTelegraph originTelegraph);

    void bossRefactorTF$setMistDestinationTelegraph(AttackTelegraph destinationTelegraph);
}
