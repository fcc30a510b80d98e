/*
 * Changes the index that the hydra head renderer's getHeadObject looks up.
 */
package com.cyvebex.bossrefactortf.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import twilightforest.client.renderer.entity.HydraHeadRenderer;

@Mixin(value = HydraHeadRenderer.class, remap = false)
public abstract class HydraHeadRendererMixin {

    /**
     * Makes the head lookup use index 9 instead of 7.
     */
    @ModifyConstant(
            method = "getHeadObject",
            constant = @Constant(intValue = 7),
            require = 1,
            remap = false
    )
    private static int bossRefactorTF$findExpandedHead(int original) {
        // The original value is ignored. Every constant 7 in the method becomes 9, and require = 1
        // makes loading fail if none is found.
        return 9;
    }
}
