/*
 * Parry hooks a boss entity implements; TwilightBossSenDimsEvents only acts on living entities
 * that implement it. Unless overridden, the actor-taking check falls back to the parameterless one
 * and external parry stun is not suppressed.
 */
package com.cyvebex.bossrefactortf.boss;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public interface TwilightBossParryAccess {
    boolean bossRefactorTF$isCurrentAttackParryable();

    default boolean bossRefactorTF$isCurrentAttackParryable(@Nullable LivingEntity actor) {
        return bossRefactorTF$isCurrentAttackParryable();
    }

    int bossRefactorTF$getParryFeedbackTicks();

    default boolean bossRefactorTF$suppressesExternalParryStun() {
        return false;
    }

    int bossRefactorTF$acceptParry(@Nullable LivingEntity actor, ResourceLocation attackId);
}
