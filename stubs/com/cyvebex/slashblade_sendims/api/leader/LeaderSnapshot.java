// Stand-in for SenDimS's read-only view of one leader.
package com.cyvebex.slashblade_sendims.api.leader;

public record LeaderSnapshot(LeaderProfile profile, boolean parryWindowOpen, boolean parried, int stunTicks) {
}
