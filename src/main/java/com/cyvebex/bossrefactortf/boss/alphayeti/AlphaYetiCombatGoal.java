package com.cyvebex.bossrefactortf.boss.alphayeti;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.AlphaYeti;

/**
 * Goal that adapts the custom AlphaYeti combat system to vanilla's Goal lifecycle.
 */
public final class AlphaYetiCombatGoal extends Goal {
	/**
	 * The only state kept; every lifecycle call forwards this yeti to AlphaYetiCombat.
	 */
	private final AlphaYeti yeti;

	public AlphaYetiCombatGoal(AlphaYeti yeti) {
		this.yeti = yeti;
		// Declaring Flags tells vanilla this goal takes over movement and looking
		this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
	}

	@Override
	public boolean m_8036_() {
		return AlphaYetiCombat.customCombatEnabled() && AlphaYetiCombat.hasCombatWork(this.yeti);
	}

	@Override
	public boolean m_8045_() {
		// Continuing re-runs the start test, so the goal ends once custom combat is disabled or no
		// combat work remains.
		return this.m_8036_();
	}

	// Other goals may not interrupt the combat sequence
	@Override
	public boolean m_6767_() {
		return false;
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	@Override
	public void m_8056_() {
		AlphaYetiCombat.startIfIdle(this.yeti);
	}

	@Override
	public void m_8041_() {
		AlphaYetiCombat.stopWhenUnusable(this.yeti);
	}

	@Override
	public void m_8037_() {
		AlphaYetiCombat.tick(this.yeti);
	}
}
