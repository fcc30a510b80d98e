/*
 * Path and sizing math for the naga body that uses only plain numbers: when to restart the trail,
 * how many samples to keep, and where a given distance lands along a newest-first list of points.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import java.util.List;

public final class NagaBodyRules {
    private static final double EPSILON = 1.0E-9;

    private NagaBodyRules() {}

    public static boolean shouldResetTrail(double distanceSquared, double resetDistance) {
        return distanceSquared > resetDistance * resetDistance;
    }

    /**
     * Keeps enough samples to cover every segment plus three spare, with at least two. For
     * example, 10 segments at spacing 1.5 with samples 0.5 apart need ceil(30) + 3 = 33; zero or
     * negative segment counts give 3.
     */
    public static int trailCapacity(int segmentCount, double segmentSpacing, double sampleSpacing) {
        double requiredLength = Math.max(0, segmentCount) * segmentSpacing;
        return Math.max(2, (int) Math.ceil(requiredLength / sampleSpacing) + 3);
    }

    /**
     * Walks from head through the points in order and subtracts each leg from the distance still
     * to go. Zero-length legs are stepped over, and a distance past the end returns the oldest
     * point.
     */
    public static Point sampleTrail(Point head, List<Point> newestFirst, double distance) {
        if (newestFirst.isEmpty() || distance <= 0.0) {
            return head;
        }

        Point from = head;
        double remaining = distance;
        for (Point to : newestFirst) {
            double legLength = from.distanceTo(to);
            // Skipping legs no longer than EPSILON also avoids dividing by zero in remaining /
            // legLength.
            if (legLength > EPSILON && remaining <= legLength) {
                return from.lerp(to, remaining / legLength);
            }
            remaining -= legLength;
            from = to;
        }
        return from;
    }

    public record Point(double x, double y, double z) {
        public double distanceTo(Point other) {
            double dx = other.x - this.x;
            double dy = other.y - this.y;
            double dz = other.z - this.z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        public Point lerp(Point other, double progress) {
            return new Point(
                this.x + (other.x - this.x) * progress,
                this.y + (other.y - this.y) * progress,
                this.z + (other.z - this.z) * progress
            );
        }
    }
}
