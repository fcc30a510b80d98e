/*
 * Gives callers a Lich's combat state and lets them replace its primary attack telegraph.
 */
package com.cyvebex.bossrefactortf.boss.lich;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

public interface LichCombatAccess {
    LichCombatState bossRefactorTF$getLichCombatState();

    void bossRefactorTF$setPrimaryTelegraph(AttackTelegraph telegraph);
}
