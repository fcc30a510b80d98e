/*
 * Changes the index that the newer hydra head renderer's getHeadObject looks up.
 */
package com.cyvebex.bossrefactortf.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import twilightforest.client.renderer.entity.newmodels.NewHydraHeadRenderer;

@Mixin(value = NewHydraHeadRenderer.class, remap = false)
public abstract class NewHydraHeadRendererMixin {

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
        // The original value is discarded. Each 7 in the method becomes 9, and require = 1 fails
        // loading if no such constant exists.
        return 9;
    }
}
