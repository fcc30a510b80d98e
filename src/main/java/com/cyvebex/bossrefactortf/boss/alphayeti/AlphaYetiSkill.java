/*
 * Lists the yeti's skills, with NONE meaning no previous skill; byId returns NONE for ids out of
 * range.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

public enum AlphaYetiSkill {
    NONE,
    RAMPAGE,
    PURSUIT,
    STOMP;

    public static AlphaYetiSkill byId(int id) {
        AlphaYetiSkill[] values = values();
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
