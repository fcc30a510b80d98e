// Stand-in for Minecraft's renderer of a projectile drawn as its item, facing the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import standin.host.Frame;

public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // Minecraft also faces the item to the camera and hides it near the camera in its first
        // two ticks; neither happens here.
        poseStack.m_85841_(scale, scale, scale);
        Frame.draw("item", String.format("%s scale %.2f light %d", entity.m_7846_().m_41720_(), scale,
                fullBright ? 15728880 : packedLight), poseStack.m_85850_().m_252922_(), 0.0F, 0.0F, 0.0F);
        poseStack.m_85849_();
    }
}
