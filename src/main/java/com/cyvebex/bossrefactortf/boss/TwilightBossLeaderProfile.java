/*
 * Leader profile a bridge reports for a boss; fallback bridges report NONE.
 */
package com.cyvebex.bossrefactortf.boss;

public enum TwilightBossLeaderProfile {
    NONE,
    MANAGED,
    EXTERNAL
}
