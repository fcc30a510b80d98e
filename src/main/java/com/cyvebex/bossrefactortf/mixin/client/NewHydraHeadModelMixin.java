/*
 * Gives the second hydra head model the same treatment as the first: its head pose is captured
 * when the model is built. After each prepareMobModel, that pose is sent with the head and mouth
 * parts to HydraHeadAnimation.apply. The capture must happen first, since the animation hook reads
 * the stored base values every frame.
 */
package com.cyvebex.bossrefactortf.mixin.client;

import com.cyvebex.bossrefactortf.client.HydraHeadAnimation;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.model.entity.newmodels.NewHydraHeadModel;
import twilightforest.entity.boss.HydraHead;

@Mixin(value = NewHydraHeadModel.class, remap = false)
public abstract class NewHydraHeadModelMixin {

    @Shadow
    @Final
    private ModelPart head;

    /**
     * The mouth part takes the jaw's place when calling the shared animation.
     */
    @Shadow
    @Final
    private ModelPart mouth;

    @Unique
    private float bossRefactorTF$baseHeadX;

    @Unique
    private float bossRefactorTF$baseHeadY;

    @Unique
    private float bossRefactorTF$baseHeadZ;

    @Unique
    private float bossRefactorTF$baseHeadZRot;

    /**
     * RETURN ensures head is assigned before its values are copied.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bossRefactorTF$captureHydraHeadPose(ModelPart root, CallbackInfo callbackInfo) {
        this.bossRefactorTF$baseHeadX = this.head.f_104200_;
        this.bossRefactorTF$baseHeadY = this.head.f_104201_;
        this.bossRefactorTF$baseHeadZ = this.head.f_104202_;
        this.bossRefactorTF$baseHeadZRot = this.head.f_104205_;
    }

    /**
     * TAIL runs after the model's own setup, so the animation's changes are applied last.
     */
    @Inject(method = {"prepareMobModel(Ltwilightforest/entity/boss/HydraHead;FFF)V", "m_6839_(Ltwilightforest/entity/boss/HydraHead;FFF)V"}, at = @At("TAIL"))
    private void bossRefactorTF$animateHydraHead(
            HydraHead head,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            CallbackInfo callbackInfo
    ) {
        HydraHeadAnimation.apply(head, this.head, this.mouth, this.bossRefactorTF$baseHeadX, this.bossRefactorTF$baseHeadY, this.bossRefactorTF$baseHeadZ, this.bossRefactorTF$baseHeadZRot, partialTick);
    }
}
