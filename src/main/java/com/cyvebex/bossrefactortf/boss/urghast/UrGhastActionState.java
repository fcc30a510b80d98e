/*
 * Lists the Ur-Ghast action phases, and byId turns a saved ordinal back into one, using NORMAL for
 * out-of-range ids.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

public enum UrGhastActionState {
    NORMAL,
    FIREBALL_WINDUP,
    MIST_WINDUP,
    MIST_DAMAGE;

    public static UrGhastActionState byId(int id) {
        UrGhastActionState[] values = values();
        return id >= 0 && id < values.length ? values[id] : NORMAL;
    }
}
