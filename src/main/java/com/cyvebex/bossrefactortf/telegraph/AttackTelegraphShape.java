package com.cyvebex.bossrefactortf.telegraph;

public enum AttackTelegraphShape {
    NONE,
    CIRCLE,
    ARC,
    CORRIDOR,
    RING,
    CYLINDER,
    BOX;

    private static final AttackTelegraphShape[] BY_ID = values();

    /**
     * Inverts ordinal(); an id outside the known shapes reads as NONE.
     */
    public static AttackTelegraphShape byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
