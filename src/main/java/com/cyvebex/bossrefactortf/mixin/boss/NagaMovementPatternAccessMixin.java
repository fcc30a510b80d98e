/*
 * Exposes NagaMovementPattern's doCharge method through NagaMovementPatternAccess, so other code
 * can start a charge with a chosen clockwise flag.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.naga.NagaMovementPatternAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import twilightforest.entity.ai.goal.NagaMovementPattern;

@Mixin(value = NagaMovementPattern.class, remap = false)
public interface NagaMovementPatternAccessMixin extends NagaMovementPatternAccess {
    @Override
    @Invoker("doCharge")
    void bossRefactorTF$doCharge(boolean clockwise);
}
