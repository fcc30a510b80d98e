/*
 * Exposes one stored attack telegraph, plus a list view treating a NONE shape as none.
 */
package com.cyvebex.bossrefactortf.telegraph;

import java.util.List;

public interface AttackTelegraphAccess {
    AttackTelegraph bossRefactorTF$getAttackTelegraph();

    void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph);

    default List<AttackTelegraph> bossRefactorTF$getAttackTelegraphs() {
        // The getter must never return null here.
        AttackTelegraph telegraph = bossRefactorTF$getAttackTelegraph();
        return telegraph.shape() == AttackTelegraphShape.NONE ? List.of() : List.of(telegraph);
    }
}
