// Stand-in for Twilight Forest's NewHydraHead model: a head part with a mouth, posed by the head entity.
package twilightforest.client.model.entity.newmodels;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import twilightforest.entity.boss.HydraHead;

public class NewHydraHeadModel extends EntityModel<HydraHead> {
    private final ModelPart head;
    private final ModelPart mouth;

    public NewHydraHeadModel(ModelPart root) {
        head = root.m_171324_("head");
        mouth = head.m_171324_("mouth");
    }

    @Override
    public void m_6839_(HydraHead entity, float limbSwing, float limbSwingAmount, float partialTick) {
        head.f_104204_ = entity.m_146908_() * ((float) Math.PI / 180.0F);
        head.f_104203_ = entity.m_146909_() * ((float) Math.PI / 180.0F);
        // The mouth always stays shut in this stub. Twilight Forest opens it by the head
        // container's mouth-open amount.
        mouth.f_104203_ = 0.0F;
    }

    @Override
    public void m_6973_(HydraHead entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        head.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
