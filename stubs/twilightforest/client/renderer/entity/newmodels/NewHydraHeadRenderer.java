// Stand-in for Twilight Forest's NewHydraHead renderer: draws an active head of its Hydra with
// the head model, found among the Hydra's head containers.
package twilightforest.client.renderer.entity.newmodels;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import twilightforest.client.model.entity.newmodels.NewHydraHeadModel;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraHeadContainer;

public class NewHydraHeadRenderer extends EntityRenderer<HydraHead> {
    private final NewHydraHeadModel model;

    public NewHydraHeadRenderer(EntityRendererProvider.Context context) {
        super(context);
        ModelPart mouth = new ModelPart("new_hydra_mouth", Map.of());
        model = new NewHydraHeadModel(new ModelPart("hydra_head_root", Map.of("head", new ModelPart("new_hydra_head", Map.of("mouth", mouth)))));
    }

    @Override
    public void m_7392_(HydraHead entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        HydraHeadContainer container = getHeadObject(entity);
        if (container == null || !container.isActive()) return;
        poseStack.m_85836_();
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        model.m_6839_(entity, 0.0F, 0.0F, partialTicks);
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.entity("hydra_head")), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private HydraHeadContainer getHeadObject(HydraHead entity) {
        Hydra hydra = entity.getParent();
        if (hydra == null) return null;
        for (int i = 0; i < 7; i++) {
            if (hydra.hc[i].headEntity == entity) return hydra.hc[i];
        }
        return null;
    }
}
