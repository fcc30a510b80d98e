/*
 * Lists the phases of the boss's attack cycle, and byId turns a saved ordinal back into a phase,
 * falling back to IDLE for any out-of-range number.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

public enum MinoshroomAttackState {
    IDLE,
    CRUISE,
    SWEEP_WINDUP,
    SWEEP_DASH,
    SWEEP_STRIKE_WINDUP,
    STOMP_WINDUP,
    STOMP_INTERVAL,
    STUNNED;

    public static MinoshroomAttackState byId(int id) {
        MinoshroomAttackState[] values = values();
        return id >= 0 && id < values.length ? values[id] : IDLE;
    }
}
