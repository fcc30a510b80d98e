/*
 * Stateless helpers for hydra combat math: phase checks and damage scaling, splitting a fire hit
 * into physical and elemental parts, picking a melee skill, turning a direction by a bounded
 * angle, and horizontal circle and arc hit tests. HydraDamageTypes.hurtMixedFire relies on the
 * damage split.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import net.minecraft.world.phys.Vec3;

public final class HydraCombatRules {
	private HydraCombatRules() {
	}

	/**
	 * A zero or negative maximum health never counts as second phase; with 100 maximum and
	 * fraction 0.5, health 49 is second phase and 50 is not.
	 */
	public static boolean isSecondPhase(float health, float maximumHealth, double healthFraction) {
		return maximumHealth > 0.0F && health < maximumHealth * healthFraction;
	}

	public static float phaseDamage(float baseDamage, boolean secondPhase, float multiplier) {
		return secondPhase ? baseDamage * multiplier : baseDamage;
	}

	public static float fireLordMultiplier(float baseMultiplier, float perHeadMultiplier, int activeHeadCount) {
		return baseMultiplier + perHeadMultiplier * activeHeadCount;
	}

	/**
	 * Negative totals count as zero and the fraction is clamped to 0..1; total 10 at fraction 0.3
	 * gives 3 physical and 7 elemental, so the two parts add up to the clamped total.
	 */
	public static float physicalFireDamage(float totalDamage, double physicalFraction) {
		return (float) (Math.max(0.0F, totalDamage) * Math.max(0.0D, Math.min(1.0D, physicalFraction)));
	}

	public static float elementalFireDamage(float totalDamage, double physicalFraction) {
		return Math.max(0.0F, totalDamage) - physicalFireDamage(totalDamage, physicalFraction);
	}

	/**
	 * floorMod keeps negative inputs valid: even values give SWEEP and odd values give SLAM, so -3
	 * gives SLAM.
	 */
	public static HydraSkill customMeleeSkill(int randomValue) {
		return Math.floorMod(randomValue, 2) == 0 ? HydraSkill.SWEEP : HydraSkill.SLAM;
	}

	/**
	 * Rotates the current direction toward the desired one by at most the given degrees, clamped
	 * to 0..180, using spherical interpolation weights. A zero-length or non-finite desired
	 * direction keeps the current one, and a bad current direction falls back to +Z.
	 */
	public static Vec3 turnToward(Vec3 currentDirection, Vec3 desiredDirection, double maximumTurnDegrees) {
		if (!isFiniteDirection(desiredDirection) || desiredDirection.m_82556_() < 1.0E-8D) {
			return normalizedOrDefault(currentDirection);
		}

		Vec3 current = normalizedOrDefault(currentDirection);
		Vec3 desired = desiredDirection.m_82541_();
		double dot = Math.max(-1.0D, Math.min(1.0D, current.m_82526_(desired)));
		double angle = Math.acos(dot);
		double maximumTurn = Math.toRadians(Math.max(0.0D, Math.min(180.0D, maximumTurnDegrees)));
		if (angle <= maximumTurn || angle < 1.0E-8D) {
			return desired;
		}

		double sine = Math.sin(angle);
		// When the directions are nearly opposite the sine is near zero, so it rotates about a
		// perpendicular taken from a cross product with up, or with +X if the current direction is
		// vertical.
		if (Math.abs(sine) < 1.0E-6D) {
			Vec3 perpendicular = current.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
			if (perpendicular.m_82556_() < 1.0E-8D) {
				perpendicular = current.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
			}
			return current.m_82490_(Math.cos(maximumTurn))
					.m_82549_(perpendicular.m_82541_().m_82490_(Math.sin(maximumTurn)))
					.m_82541_();
		}

		double remainingWeight = Math.sin(angle - maximumTurn) / sine;
		double desiredWeight = Math.sin(maximumTurn) / sine;
		return current.m_82490_(remainingWeight)
				.m_82549_(desired.m_82490_(desiredWeight))
				.m_82541_();
	}

	private static Vec3 normalizedOrDefault(Vec3 direction) {
		return isFiniteDirection(direction) && direction.m_82556_() >= 1.0E-8D ? direction.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
	}

	private static boolean isFiniteDirection(Vec3 direction) {
		return Double.isFinite(direction.f_82479_)
				&& Double.isFinite(direction.f_82480_)
				&& Double.isFinite(direction.f_82481_);
	}

	/**
	 * Grows linearly and stays at the maximum after the duration: 5 of 20 ticks with radius 8
	 * gives 2; a non-positive duration returns the full radius.
	 */
	public static double expandingRadius(int elapsedTicks, int durationTicks, double maximumRadius) {
		if (durationTicks <= 0) return Math.max(0.0D, maximumRadius);
		double progress = Math.max(0.0D, Math.min(1.0D, (double) elapsedTicks / durationTicks));
		return Math.max(0.0D, maximumRadius) * progress;
	}

	public static boolean isInsideCircle(double x, double z, double centerX, double centerZ, double radius) {
		double deltaX = x - centerX;
		double deltaZ = z - centerZ;
		return deltaX * deltaX + deltaZ * deltaZ <= radius * radius;
	}

	/**
	 * Tests a horizontal sector: the point must be inside the radius and within halfAngleDegrees
	 * of the direction. The origin itself always matches, a zero direction matches nothing else,
	 * and the small epsilon lets points exactly on the edge count.
	 */
	public static boolean isInsideArc(
			double x,
			double z,
			double originX,
			double originZ,
			double directionX,
			double directionZ,
			double radius,
			double halfAngleDegrees
	) {
		double deltaX = x - originX;
		double deltaZ = z - originZ;
		double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
		if (distanceSquared > radius * radius) return false;
		if (distanceSquared < 1.0E-8D) return true;
		double directionLength = Math.sqrt(directionX * directionX + directionZ * directionZ);
		if (directionLength < 1.0E-8D) return false;
		double dot = (deltaX * directionX + deltaZ * directionZ)
				/ (Math.sqrt(distanceSquared) * directionLength);
		double threshold = Math.cos(Math.toRadians(Math.max(0.0D, Math.min(180.0D, halfAngleDegrees))));
		return dot + 1.0E-8D >= threshold;
	}
}
