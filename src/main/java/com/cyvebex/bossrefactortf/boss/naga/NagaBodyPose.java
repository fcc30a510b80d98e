/*
 * Two body poses with an int decoder in which any out-of-range id falls back to TRAIL.
 */
package com.cyvebex.bossrefactortf.boss.naga;

public enum NagaBodyPose {
    TRAIL,
    FROZEN;

    public static NagaBodyPose byId(int id) {
        NagaBodyPose[] values = values();
        return id >= 0 && id < values.length ? values[id] : TRAIL;
    }
}
