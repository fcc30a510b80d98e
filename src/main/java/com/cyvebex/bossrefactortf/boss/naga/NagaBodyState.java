/*
 * Keeps one naga body's memory between calls to NagaBodyController. The fields are
 * package-private, so only code in this package reads or writes them.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public final class NagaBodyState {
    final Deque<Vec3> trail = new ArrayDeque<>();
    Vec3 lastHeadPosition;
    double distanceSinceSample;
    /**
     * NaN stands for no spacing seen yet, which forces a reset on the first tick.
     */
    double configuredSampleSpacing = Double.NaN;
    double configuredSegmentSpacing = Double.NaN;
    NagaBodyPose previousPose = NagaBodyPose.TRAIL;

    Vec3[] fixedPositions;
    float[] fixedRotations;
    Vec3[] blendStartPositions;
    int blendTicksRemaining;

    /**
     * Leaves the pose, frozen and blend data alone. The null lastHeadPosition makes the next trail
     * update rebuild the line.
     */
    public void resetTrail() {
        this.trail.clear();
        this.lastHeadPosition = null;
        this.distanceSinceSample = 0.0;
    }
}
