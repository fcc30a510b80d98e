/*
 * Lets other code flag a falling-ice entity as visual only through one prefixed method.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

public interface AlphaYetiFallingIceAccess {
    void bossRefactorTF$markVisualOnly();
}
