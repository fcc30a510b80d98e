/*
 * Operations the integration calls on an installed Leader API; TwilightBossParryIntegration wraps
 * any installed implementation so a LinkageError disables it and the call answers false or NONE
 * instead.
 */
package com.cyvebex.bossrefactortf.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public interface TwilightBossParryBridge {
    boolean isAvailable();

    boolean registerLeaderType(EntityType<? extends LivingEntity> entityType);

    boolean ensureActive(LivingEntity boss);

    TwilightBossLeaderProfile leaderProfile(LivingEntity boss);

    boolean isParryable(LivingEntity boss);

    boolean isParried(LivingEntity boss);

    boolean openWindow(LivingEntity boss);

    boolean closeWindow(LivingEntity boss);
}
