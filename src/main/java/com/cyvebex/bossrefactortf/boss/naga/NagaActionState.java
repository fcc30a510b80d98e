/*
 * Lists the naga's combat actions, each with a string id, and turns a stored id or an integer
 * ordinal back into an action. The tail_windup and tail_strike ids and ordinals 5 and 6 map onto
 * CRUISING, and anything unmatched maps to IDLE.
 */
package com.cyvebex.bossrefactortf.boss.naga;

public enum NagaActionState {
    IDLE("idle"),
    CRUISING("cruising"),
    CHARGE("charge"),
    POUNCE_WINDUP("pounce_windup"),
    POUNCE_FLIGHT("pounce_flight"),
    POUNCE_IMPACT("pounce_impact"),
    VENOM_WINDUP("venom_windup"),
    VENOM_PROJECTILE("venom_projectile"),
    STUNNED("stunned"),
    CHARGE_WINDUP("charge_windup");

    private final String id;

    NagaActionState(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * Any unmatched id, including the empty string, gives IDLE. Because id.equals is called first,
     * a null id throws NullPointerException.
     */
    public static NagaActionState byId(String id) {
        if (id.equals("tail_windup") || id.equals("tail_strike")) return CRUISING;
        for (NagaActionState value : values()) {
            if (value.id.equals(id)) return value;
        }
        return IDLE;
    }

    /**
     * Follows a numbering different from this enum's declaration order, so values() cannot be
     * indexed with it. Ordinal 0 and anything outside 1 to 9 give IDLE.
     */
    public static NagaActionState fromLegacyOrdinal(int ordinal) {
        return switch (ordinal) {
            case 1 -> CRUISING;
            case 2 -> POUNCE_WINDUP;
            case 3 -> POUNCE_FLIGHT;
            case 4 -> POUNCE_IMPACT;
            case 5, 6 -> CRUISING;
            case 7 -> VENOM_WINDUP;
            case 8 -> VENOM_PROJECTILE;
            case 9 -> STUNNED;
            default -> IDLE;
        };
    }
}
