/*
 * Holds one hydra's mutable combat state: the current action, skill and tick counters, the
 * attacking head, per-attack cooldowns, phase flags, a locked point and facing direction, the last
 * parry time and the pending beams. save writes all of it to a tag, and load restores it, clamping
 * values and falling back to defaults where data is missing.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class HydraCombatState {
	HydraActionState actionState = HydraActionState.IDLE;
	HydraSkill skill = HydraSkill.NONE;
	int actionTicks;
	int actionDuration;
	int activeHeadIndex = -1;
	int ordinaryAttackCooldown;
	int evilFireballCooldown;
	int fireLordCooldown;
	int secondPhaseBeamCooldown;
	float recoveryVisualProgress;
	boolean secondPhase;
	boolean secondPhaseHeadsActivated;
	boolean combatInitialized;
	double lockedX;
	double lockedY;
	double lockedZ;
	double directionX;
	/**
	 * Facing defaults to +Z, the same fallback direction HydraCombatRules uses.
	 */
	double directionZ = 1.0D;
	/**
	 * Long.MIN_VALUE stands for no recorded parry; load restores this value when the key is
	 * absent.
	 */
	long lastParryGameTime = Long.MIN_VALUE;

	final List<HydraBeam> beams = new ArrayList<>();

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128405_("ActionState", this.actionState.serializedId());
		// Skill is saved by ordinal and read back through HydraSkill.byId, while the action state
		// uses its own fixed serialized id.
		tag.m_128405_("Skill", this.skill.ordinal());
		tag.m_128405_("ActionTicks", this.actionTicks);
		tag.m_128405_("ActionDuration", this.actionDuration);
		tag.m_128405_("ActiveHeadIndex", this.activeHeadIndex);
		tag.m_128405_("OrdinaryAttackCooldown", this.ordinaryAttackCooldown);
		tag.m_128405_("EvilFireballCooldown", this.evilFireballCooldown);
		tag.m_128405_("FireLordCooldown", this.fireLordCooldown);
		tag.m_128405_("SecondPhaseBeamCooldown", this.secondPhaseBeamCooldown);
		tag.m_128350_("RecoveryVisualProgress", this.recoveryVisualProgress);
		tag.m_128379_("SecondPhase", this.secondPhase);
		tag.m_128379_("SecondPhaseHeadsActivated", this.secondPhaseHeadsActivated);
		tag.m_128379_("CombatInitialized", this.combatInitialized);
		tag.m_128347_("LockedX", this.lockedX);
		tag.m_128347_("LockedY", this.lockedY);
		tag.m_128347_("LockedZ", this.lockedZ);
		tag.m_128347_("DirectionX", this.directionX);
		tag.m_128347_("DirectionZ", this.directionZ);
		tag.m_128356_("LastParryGameTime", this.lastParryGameTime);

		ListTag beamTags = new ListTag();
		for (HydraBeam beam : this.beams) {
			beamTags.add(beam.save());
		}
		tag.m_128365_("Beams", beamTags);
		return tag;
	}

	public void load(CompoundTag tag) {
		// Missing keys read as zero, so an empty tag gives IDLE, zero counters and a 0,0 direction
		// rather than the +Z field default.
		this.actionState = HydraActionState.byId(tag.m_128451_("ActionState"));
		this.skill = HydraSkill.byId(tag.m_128451_("Skill"));
		// Counters and cooldowns are clamped to at least zero and recovery progress to 0..1, but
		// ActiveHeadIndex is taken as stored.
		this.actionTicks = nonNegative(tag.m_128451_("ActionTicks"));
		this.actionDuration = nonNegative(tag.m_128451_("ActionDuration"));
		this.activeHeadIndex = tag.m_128451_("ActiveHeadIndex");
		this.ordinaryAttackCooldown = nonNegative(tag.m_128451_("OrdinaryAttackCooldown"));
		this.evilFireballCooldown = nonNegative(tag.m_128451_("EvilFireballCooldown"));
		this.fireLordCooldown = nonNegative(tag.m_128451_("FireLordCooldown"));
		this.secondPhaseBeamCooldown = nonNegative(tag.m_128451_("SecondPhaseBeamCooldown"));
		this.recoveryVisualProgress = Math.max(0.0F, Math.min(1.0F, tag.m_128457_("RecoveryVisualProgress")));
		this.secondPhase = tag.m_128471_("SecondPhase");
		this.secondPhaseHeadsActivated = tag.m_128471_("SecondPhaseHeadsActivated");
		this.combatInitialized = tag.m_128471_("CombatInitialized");
		this.lockedX = tag.m_128459_("LockedX");
		this.lockedY = tag.m_128459_("LockedY");
		this.lockedZ = tag.m_128459_("LockedZ");
		this.directionX = tag.m_128459_("DirectionX");
		this.directionZ = tag.m_128459_("DirectionZ");
		this.lastParryGameTime = tag.m_128441_("LastParryGameTime") ? tag.m_128454_("LastParryGameTime") : Long.MIN_VALUE;

		// Clearing first makes loading replace the beam list instead of appending to it.
		this.beams.clear();
		ListTag beamTags = tag.m_128437_("Beams", 10);
		for (int index = 0; index < beamTags.size(); index++) {
			this.beams.add(HydraBeam.load(beamTags.m_128728_(index)));
		}
	}

	private static int nonNegative(int value) {
		return Math.max(0, value);
	}
}
