/*
 * Names the hydra's combat action phases, each with a fixed numeric id that the saved combat state
 * uses.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

public enum HydraActionState {
	IDLE(0),
	WINDUP(1),
	RECOVERY(3),
	FIRE_LORD(4),
	EVIL_FIREBALL_WINDUP(6);

	private final int serializedId;

	HydraActionState(int serializedId) {
		this.serializedId = serializedId;
	}

	public int serializedId() {
		return this.serializedId;
	}

	/**
	 * Ids 2, 3 and 5 all load as RECOVERY, and any other unknown id loads as IDLE.
	 */
	public static HydraActionState byId(int id) {
		return switch (id) {
			case 1 -> WINDUP;
			case 2, 3 -> RECOVERY;
			case 4 -> FIRE_LORD;
			case 5 -> RECOVERY;
			case 6 -> EVIL_FIREBALL_WINDUP;
			default -> IDLE;
		};
	}
}
