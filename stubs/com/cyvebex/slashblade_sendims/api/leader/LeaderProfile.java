// Stand-in for SenDimS's leader profiles: MANAGED leaders are run by SenDimS, EXTERNAL ones by their own mod.
package com.cyvebex.slashblade_sendims.api.leader;

public enum LeaderProfile {
    MANAGED,
    EXTERNAL
}
