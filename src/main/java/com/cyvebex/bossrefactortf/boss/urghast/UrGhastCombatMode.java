/*
 * The two combat modes the boss alternates between; byId decodes saved ordinals with PATROL as the
 * fallback, and opposite flips between them.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

public enum UrGhastCombatMode {
    PATROL,
    OFFENSIVE;

    public static UrGhastCombatMode byId(int id) {
        UrGhastCombatMode[] values = values();
        return id >= 0 && id < values.length ? values[id] : PATROL;
    }

    public UrGhastCombatMode opposite() {
        return this == PATROL ? OFFENSIVE : PATROL;
    }
}
