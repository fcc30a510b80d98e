// Stand-in for SenDimS's answer to a parry attempt; NONE refuses the parry.
package com.cyvebex.slashblade_sendims.api.leader;

public enum LeaderParryDecision {
    NONE,
    PARRY
}
