// Stand-in for Minecraft's item renderer: quads are recorded with their transformed corners.
package net.minecraft.client.renderer.entity;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.item.ItemStack;
import standin.host.Frame;

public class ItemRenderer {
    public void m_115162_(PoseStack poseStack, VertexConsumer consumer, List<BakedQuad> quads, ItemStack stack, int light, int overlay) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (BakedQuad quad : quads) {
            Vector3f first = quad.corners()[0];
            Vector3f opposite = quad.corners()[2];
            Vector4f far = pose.transform(new Vector4f(opposite, 1.0F));
            Vector4f near = pose.transform(new Vector4f(first, 1.0F));
            // Each quad's diagonal length is recorded instead of its vertices being written to the
            // consumer.
            Frame.draw("quad", String.format("span %.2f", far.sub(near).length()), pose, first.x(), first.y(), first.z());
        }
    }
}
