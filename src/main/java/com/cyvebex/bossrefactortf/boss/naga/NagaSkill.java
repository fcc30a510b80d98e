/*
 * Names the Naga's skills with the string ids used in saved state, and maps stored ids or legacy
 * ordinals back to skills, returning NONE for anything not recognised.
 */
package com.cyvebex.bossrefactortf.boss.naga;

public enum NagaSkill {
    NONE("none"),
    CHARGE("charge"),
    POUNCE("pounce"),
    VENOM_BREATH("venom_breath");

    private final String id;

    NagaSkill(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static NagaSkill byId(String id) {
        if (id.equals("tail_sweep")) {
            return NONE;
        }
        for (NagaSkill skill : values()) {
            if (skill.id.equals(id)) {
                return skill;
            }
        }
        return NONE;
    }

    /**
     * Only ordinals 1 and 3 map to a skill; 0, 2 and every other value give NONE.
     */
    public static NagaSkill fromLegacyOrdinal(int ordinal) {
        return switch (ordinal) {
            case 1 -> POUNCE;
            case 3 -> VENOM_BREATH;
            default -> NONE;
        };
    }
}
