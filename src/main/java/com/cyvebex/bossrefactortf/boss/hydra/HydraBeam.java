/*
 * Holds one pending beam strike: a fixed point, a radius and a windup countdown. HydraCombatState
 * keeps these in its beams list and writes and reads each one through save and load.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class HydraBeam {
	final UUID id;
	final double x;
	final double y;
	final double z;
	final double radius;
	final int totalWindupTicks;
	int remainingWindupTicks;

	HydraBeam(UUID id, double x, double y, double z, double radius, int windupTicks) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		// Radius is clamped to at least zero and both tick counts to at least one, so a zero
		// windup still lasts one tick.
		this.radius = Math.max(0.0D, radius);
		this.totalWindupTicks = Math.max(1, windupTicks);
		this.remainingWindupTicks = Math.max(1, windupTicks);
	}

	private HydraBeam(UUID id, double x, double y, double z, double radius, int totalWindupTicks, int remainingWindupTicks) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.radius = Math.max(0.0D, radius);
		this.totalWindupTicks = Math.max(1, totalWindupTicks);
		// Remaining ticks are clamped into 1..total, so a saved 9 with total 5 loads as 5, and a
		// saved 0 loads as 1.
		this.remainingWindupTicks = Math.max(1, Math.min(this.totalWindupTicks, remainingWindupTicks));
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("Id", this.id);
		tag.m_128347_("X", this.x);
		tag.m_128347_("Y", this.y);
		tag.m_128347_("Z", this.z);
		tag.m_128347_("Radius", this.radius);
		tag.m_128405_("TotalWindupTicks", this.totalWindupTicks);
		tag.m_128405_("RemainingWindupTicks", this.remainingWindupTicks);
		return tag;
	}

	static HydraBeam load(CompoundTag tag) {
		// A tag without an Id gets a fresh random UUID instead of failing to load.
		UUID id = tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID();
		return new HydraBeam(
				id,
				tag.m_128459_("X"),
				tag.m_128459_("Y"),
				tag.m_128459_("Z"),
				tag.m_128459_("Radius"),
				tag.m_128451_("TotalWindupTicks"),
				tag.m_128451_("RemainingWindupTicks")
		);
	}
}
