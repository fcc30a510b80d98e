/*
 * Places the naga's body segments each tick. Normally they follow the head along a trail of points
 * recorded as the head moves; in the FROZEN pose they are held at saved positions and yaws. tick
 * is the entry point: it calls m_8119_ on each segment, resets the trail when the pose returns to
 * TRAIL or a configured spacing changes, and samples the head's path into the NagaBodyState. It
 * then turns that path into one target per segment and passes each position and yaw to its
 * segment. All memory between calls lives in the NagaBodyState that is passed in, so each naga
 * needs its own state object.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Naga;
import twilightforest.entity.boss.NagaSegment;

public final class NagaBodyController {
    /**
     * Tolerance for treating a move or a direction as zero, and for letting a sample that lands
     * exactly at the end of a move survive rounding.
     */
    private static final double EPSILON = 1.0E-9;

    private NagaBodyController() {}

    public static void tick(Naga naga, NagaSegment[] segments, NagaBodyState state, NagaBodyPose pose) {
        for (NagaSegment segment : segments) {
            if (segment != null) {
                segment.m_8119_();
            }
        }

        double segmentSpacing = BossRefactorTwilightForestConfig.NAGA.bodySegmentSpacing.get();
        double sampleSpacing = BossRefactorTwilightForestConfig.NAGA.bodyTrailSampleSpacing.get();
        // Only the change into TRAIL counts, so a pose that stays TRAIL keeps its trail.
        // previousPose starts as TRAIL, so the first call never blends.
        boolean poseReturnedToTrail = pose == NagaBodyPose.TRAIL && state.previousPose != NagaBodyPose.TRAIL;
        // The stored spacings start as NaN, and Double.compare of a real number against NaN is
        // non-zero, so the first call with real spacings always resets.
        boolean spacingChanged = Double.compare(sampleSpacing, state.configuredSampleSpacing) != 0
            || Double.compare(segmentSpacing, state.configuredSegmentSpacing) != 0;
        if (poseReturnedToTrail || spacingChanged) {
            state.resetTrail();
            state.configuredSampleSpacing = sampleSpacing;
            state.configuredSegmentSpacing = segmentSpacing;
        }

        // After a reset lastHeadPosition is null, so updateTrail rebuilds the whole trail at once
        // instead of leaving it empty.
        updateTrail(naga, segments.length, state, segmentSpacing, sampleSpacing);
        Vec3[] trailTargets = trailTargets(naga.m_20182_(), segments.length, state, segmentSpacing);

        // Snapshots where the segments stand now, after m_8119_ but before new targets are
        // written. The next bodyPoseBlendTicks calls ease from this layout toward the trail
        // instead of jumping.
        if (poseReturnedToTrail) {
            state.blendStartPositions = currentPositions(segments);
            state.blendTicksRemaining = BossRefactorTwilightForestConfig.NAGA.bodyPoseBlendTicks.get();
        }

        Vec3[] targets;
        if (pose == NagaBodyPose.FROZEN) {
            // Captures positions and yaws once, on entering FROZEN or when the segment count no
            // longer matches, then reuses them each call so the body stays put.
            if (state.previousPose != NagaBodyPose.FROZEN || state.fixedPositions == null || state.fixedPositions.length != segments.length) {
                state.fixedPositions = currentPositions(segments);
                state.fixedRotations = currentRotations(segments);
            }
            targets = state.fixedPositions;
        } else {
            targets = blendTrailTargets(state, trailTargets);
        }

        // In FROZEN the saved yaws are passed in. Otherwise null tells applyTargets to compute
        // each yaw from the targets.
        applyTargets(naga.m_20182_(), segments, targets, pose == NagaBodyPose.FROZEN ? state.fixedRotations : null);
        state.previousPose = pose;
    }

    /**
     * Drops a sample every sampleSpacing of distance the head travels and carries the leftover
     * distance between calls in distanceSinceSample. For example, with spacing 1.0, 0.4 carried
     * and a move of 1.8, samples land at 0.6 and 1.6 along the move and 0.2 is carried over.
     */
    private static void updateTrail(Naga naga, int segmentCount, NagaBodyState state, double segmentSpacing, double sampleSpacing) {
        Vec3 head = naga.m_20182_();
        int capacity = NagaBodyRules.trailCapacity(segmentCount, segmentSpacing, sampleSpacing);
        double resetDistance = BossRefactorTwilightForestConfig.NAGA.bodyTrailTeleportResetDistance.get();

        // On the first call, or after a jump longer than bodyTrailTeleportResetDistance (compared
        // as squared distances), the trail restarts instead of filling the gap with samples.
        if (state.lastHeadPosition == null || NagaBodyRules.shouldResetTrail(state.lastHeadPosition.m_82557_(head), resetDistance)) {
            initializeTrail(naga, state, head, capacity, sampleSpacing);
            return;
        }

        Vec3 previous = state.lastHeadPosition;
        double movement = previous.m_82554_(head);
        // A move no longer than EPSILON adds nothing and leaves the carried distance unchanged.
        if (movement > EPSILON) {
            double consumed = 0.0;
            double nextSampleAt = sampleSpacing - state.distanceSinceSample;
            while (movement - consumed + EPSILON >= nextSampleAt) {
                consumed += nextSampleAt;
                // addFirst keeps the deque newest first, which sampleTrail relies on. The fraction
                // consumed/movement places the sample along this move.
                state.trail.addFirst(previous.m_165921_(head, consumed / movement));
                state.distanceSinceSample = 0.0;
                nextSampleAt = sampleSpacing;
            }
            state.distanceSinceSample += movement - consumed;
        }
        state.lastHeadPosition = head;
        // Once the trail is longer than the segments need, the oldest samples at the tail end are
        // dropped.
        trimTrail(state, capacity);
    }

    /**
     * Lays out capacity points, sampleSpacing apart, on a horizontal line that starts at the head
     * and runs opposite the m_20154_ vector with its y part zeroed. If that vector is nearly zero,
     * the direction comes from m_146908_ converted from degrees to radians.
     */
    private static void initializeTrail(Naga naga, NagaBodyState state, Vec3 head, int capacity, double sampleSpacing) {
        state.resetTrail();
        Vec3 backward = naga.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (backward.m_82556_() < EPSILON) {
            float yawRadians = naga.m_146908_() * 0.017453292F;
            backward = new Vec3(-Mth.m_14031_(yawRadians), 0.0, Mth.m_14089_(yawRadians));
        }
        backward = backward.m_82541_();
        for (int i = 0; i < capacity; i++) {
            state.trail.addLast(head.m_82546_(backward.m_82490_(sampleSpacing * i)));
        }
        state.lastHeadPosition = head;
        state.distanceSinceSample = 0.0;
    }

    /**
     * Segment i aims at the point segmentSpacing * (i + 1) along the path from the head through
     * the trail. With spacing 2, the first three segments sit 2, 4 and 6 along it.
     */
    private static Vec3[] trailTargets(Vec3 head, int segmentCount, NagaBodyState state, double segmentSpacing) {
        List<NagaBodyRules.Point> points = new ArrayList<>(state.trail.size());
        for (Vec3 point : state.trail) {
            points.add(new NagaBodyRules.Point(point.f_82479_, point.f_82480_, point.f_82481_));
        }
        NagaBodyRules.Point headPoint = new NagaBodyRules.Point(head.f_82479_, head.f_82480_, head.f_82481_);
        Vec3[] targets = new Vec3[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            NagaBodyRules.Point sample = NagaBodyRules.sampleTrail(headPoint, points, segmentSpacing * (i + 1));
            targets[i] = new Vec3(sample.x(), sample.y(), sample.z());
        }
        return targets;
    }

    /**
     * Progress is 1 - remaining / duration. With 10 blend ticks, the first call gives 0.0 (fully
     * at the start positions) and the last gives 0.9, after which the plain trail targets take
     * over. A missing or wrongly sized snapshot cancels the blend, and so does a remaining count
     * of zero.
     */
    private static Vec3[] blendTrailTargets(NagaBodyState state, Vec3[] trailTargets) {
        if (state.blendTicksRemaining <= 0 || state.blendStartPositions == null || state.blendStartPositions.length != trailTargets.length) {
            state.blendStartPositions = null;
            state.blendTicksRemaining = 0;
            return trailTargets;
        }
        int duration = Math.max(1, BossRefactorTwilightForestConfig.NAGA.bodyPoseBlendTicks.get());
        double progress = 1.0 - (double) state.blendTicksRemaining / duration;
        Vec3[] targets = new Vec3[trailTargets.length];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = state.blendStartPositions[i].m_165921_(trailTargets[i], Mth.m_14008_(progress, 0.0, 1.0));
        }
        state.blendTicksRemaining--;
        return targets;
    }

    /**
     * Null segments are skipped, but their targets still exist, so the next segment's yaw still
     * has a point to face.
     */
    private static void applyTargets(Vec3 head, NagaSegment[] segments, Vec3[] targets, float[] fixedRotations) {
        for (int i = 0; i < segments.length; i++) {
            NagaSegment segment = segments[i];
            if (segment == null) {
                continue;
            }
            Vec3 target = targets[i];
            segment.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            float yaw = fixedRotations != null
                ? fixedRotations[i]
                : targetYaw(target, i == 0 ? head : targets[i - 1]);
            segment.m_146922_(yaw);
        }
    }

    private static float targetYaw(Vec3 from, Vec3 to) {
        Vec3 direction = to.m_82546_(from);
        // The result of m_14136_ on the direction's z and x is scaled by 180/pi into degrees and
        // then shifted by 90.
        return (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875) - 90.0F;
    }

    private static Vec3[] currentPositions(NagaSegment[] segments) {
        Vec3[] positions = new Vec3[segments.length];
        for (int i = 0; i < segments.length; i++) {
            // A null segment gets a placeholder so the arrays stay aligned by index with segments.
            positions[i] = segments[i] == null ? Vec3.f_82478_ : segments[i].m_20182_();
        }
        return positions;
    }

    private static float[] currentRotations(NagaSegment[] segments) {
        float[] rotations = new float[segments.length];
        for (int i = 0; i < segments.length; i++) {
            rotations[i] = segments[i] == null ? 0.0F : segments[i].m_146908_();
        }
        return rotations;
    }

    private static void trimTrail(NagaBodyState state, int capacity) {
        while (state.trail.size() > capacity) {
            state.trail.removeLast();
        }
    }
}
