/*
 * Hooks LichShadowsGoal in four places, each cancelling the original at its head. canUse is forced
 * to false when shouldSuppressVanillaShadowsGoal holds, and spawnShadowClone is skipped whenever
 * custom combat is enabled. Both tick and stop are skipped while shouldSuppressVanillaCloneAttack
 * holds.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.lich.LichCombat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.LichShadowsGoal;
import twilightforest.entity.boss.Lich;

@Mixin(value = LichShadowsGoal.class, remap = false)
public abstract class LichShadowsGoalMixin {
    @Shadow(remap = false)
    @Final
    private Lich lich;

    @Inject(method = {"canUse", "m_8036_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$disableForSecondPhaseMaster(final CallbackInfoReturnable<Boolean> callback) {
        if (LichCombat.shouldSuppressVanillaShadowsGoal(this.lich)) {
            callback.setReturnValue(false);
        }
    }

    /**
     * Unlike the other hooks, this one ignores the lich's state: with custom combat on, this goal
     * never spawns its own clone.
     */
    @Inject(method = "spawnShadowClone", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$disableVanillaCloneSpawn(final CallbackInfo callback) {
        if (LichCombat.customCombatEnabled()) {
            callback.cancel();
        }
    }

    @Inject(method = {"tick", "m_8037_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$pauseCloneRangedAttack(final CallbackInfo callback) {
        if (LichCombat.shouldSuppressVanillaCloneAttack(this.lich)) {
            callback.cancel();
        }
    }

    /**
     * Skipping stop as well as tick leaves whatever stop would reset untouched for as long as the
     * clone attack stays suppressed.
     */
    @Inject(method = {"stop", "m_8041_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$preserveFinishingClone(final CallbackInfo callback) {
        if (LichCombat.shouldSuppressVanillaCloneAttack(this.lich)) {
            callback.cancel();
        }
    }
}
