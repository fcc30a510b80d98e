package com.cyvebex.bossrefactortf.telegraph;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

public final class ParryIndicatorStyle {
    private ParryIndicatorStyle() {
    }

    /**
     * A telegraph shows while telegraphs are rendered at all and it marks an area.
     */
    public static boolean isVisible(boolean parryable, AttackTelegraph telegraph) {
        return parryable
                && BossRefactorTwilightForestConfig.ATTACK_TELEGRAPH.enabled.get()
                && telegraph.shape() != AttackTelegraphShape.NONE;
    }
}
