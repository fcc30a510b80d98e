/*
 * Shortens how long an offensive UrGhast stays locked in a trap by overriding the counter that
 * CarminiteGhastguard's setInTrap assigns.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

@Mixin(value = CarminiteGhastguard.class, remap = false)
public abstract class CarminiteGhastguardTrapMixin {

    @Shadow
    private int inTrapCounter;

    @Inject(method = "setInTrap", at = @At("TAIL"), remap = false)
    private void bossRefactorTF$halveOffensiveTrapTail(CallbackInfo callback) {
        if ((Object) this instanceof UrGhast ghast && UrGhastCombat.isOffensive(ghast)) {
            // The counter is replaced, not scaled, with ceil(10 x multiplier): a multiplier of 0.5
            // gives 5 and 0.55 gives 6. Other ghastguards keep the value setInTrap set.
            inTrapCounter = (int) Math.ceil(10.0 * BossRefactorTwilightForestConfig.UR_GHAST.offensiveTrapDurationMultiplier.get());
        }
    }
}
