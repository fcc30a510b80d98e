// Stand-in for Minecraft's living entity renderer: Forge's pre and post render events around the
// model, posed for the entity and drawn through EntityModel.renderToBuffer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    public M m_7200_() { return f_115290_; }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers, packedLight))) return;
        poseStack.m_85836_();
        poseStack.m_252781_(new org.joml.Quaternionf().rotationY((180.0F - entity.f_20883_) * ((float) Math.PI / 180.0F)));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        // Limb swing, limb swing amount and head yaw are always zero here, and no downward 1.501
        // offset or render layers follow; Minecraft derives all three and applies both.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTick, 0.0F, entity.m_146909_());
        f_115290_.m_7695_(poseStack, buffers.m_6299_(RenderType.entity(entity.getName())), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers, packedLight));
    }
}
