/*
 * Lists the yeti's attack phases; byId turns a stored ordinal back into a phase and falls back to
 * IDLE when it is out of range.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

public enum AlphaYetiAttackState {
    IDLE,
    CRUISE,
    RAMPAGE,
    PURSUIT_ROAR,
    PURSUIT,
    STOMP_WINDUP,
    STOMP_ICE,
    REST;

    public static AlphaYetiAttackState byId(int id) {
        AlphaYetiAttackState[] values = values();
        return id >= 0 && id < values.length ? values[id] : IDLE;
    }
}
