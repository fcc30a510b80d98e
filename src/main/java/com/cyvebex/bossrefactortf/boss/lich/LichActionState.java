/*
 * Lists the Lich's action states; byId turns a stored ordinal back into a state, giving IDLE for
 * any out-of-range id.
 */
package com.cyvebex.bossrefactortf.boss.lich;

public enum LichActionState {
    IDLE,
    CRUISE,
    SHIELD_BASH_WINDUP,
    SUMMON_WINDUP,
    STUNNED;

    public static LichActionState byId(int id) {
        LichActionState[] values = values();
        return id >= 0 && id < values.length ? values[id] : IDLE;
    }
}
