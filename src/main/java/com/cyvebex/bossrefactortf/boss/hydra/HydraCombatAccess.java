/*
 * Declares the hooks the hydra entity exposes to this combat code. They read its HydraCombatState,
 * activate a number of heads, get or set the visible skill, head index, progress, recovery flag,
 * locked position and facing direction, and set the attack telegraphs.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;

import java.util.List;

public interface HydraCombatAccess {
	HydraCombatState bossRefactorTF$getHydraCombatState();

	void bossRefactorTF$activateNumberOfHeads(int count);

	HydraSkill bossRefactorTF$getVisibleHydraSkill();

	int bossRefactorTF$getVisibleHydraHeadIndex();

	float bossRefactorTF$getVisibleHydraActionProgress();

	boolean bossRefactorTF$isVisibleHydraRecovering();

	float bossRefactorTF$getVisibleHydraRecoveryStartProgress();

	double bossRefactorTF$getVisibleHydraLockedX();

	double bossRefactorTF$getVisibleHydraLockedY();

	double bossRefactorTF$getVisibleHydraLockedZ();

	double bossRefactorTF$getVisibleHydraDirectionX();

	double bossRefactorTF$getVisibleHydraDirectionZ();

	/**
	 * Takes every value the visible getters return in one call.
	 */
	void bossRefactorTF$setHydraVisualState(
			HydraSkill skill,
			int headIndex,
			float actionProgress,
			boolean recovering,
			float recoveryStartProgress,
			double lockedX,
			double lockedY,
			double lockedZ,
			double directionX,
			double directionZ
	);

	void bossRefactorTF$setHydraTelegraphs(AttackTelegraph primaryTelegraph, List<AttackTelegraph> additionalTelegraphs);
}
