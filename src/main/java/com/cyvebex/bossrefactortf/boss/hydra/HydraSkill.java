package com.cyvebex.bossrefactortf.boss.hydra;

public enum HydraSkill {
    NONE,
    BITE,
    SWEEP,
    SLAM,
    FIRE_LORD,
    EVIL_FIREBALL;

    private static final HydraSkill[] BY_ID = values();

    /**
     * Inverts ordinal(); an unknown id reads as NONE.
     */
    public static HydraSkill byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }

    /**
     * The head melee skills the custom combat winds up itself.
     */
    public boolean isCustomMelee() {
        return this == SWEEP || this == SLAM;
    }
}
