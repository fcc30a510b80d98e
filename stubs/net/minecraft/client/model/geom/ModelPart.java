// Stand-in for Minecraft's model part: pose offsets and rotations, children, and drawing recorded
// at the posed origin.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import standin.host.Frame;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;
    private final String name;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart(String name, Map<String, ModelPart> children) {
        this.name = name;
        this.children.putAll(children);
    }

    public ModelPart m_171324_(String child) {
        ModelPart part = children.get(child);
        if (part == null) throw new java.util.NoSuchElementException("Can't find part " + child);
        return part;
    }

    /** Moves the pose to this part's pivot (in sixteenths of a block) and turns it (Z, Y, X). */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104205_ != 0.0F) poseStack.m_252781_(new org.joml.Quaternionf().rotationZ(f_104205_));
        if (f_104204_ != 0.0F) poseStack.m_252781_(new org.joml.Quaternionf().rotationY(f_104204_));
        if (f_104203_ != 0.0F) poseStack.m_252781_(new org.joml.Quaternionf().rotationX(f_104203_));
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        if (!f_104207_) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        // One entry is recorded per visible part at its posed origin instead of drawing cubes; a
        // part with no cubes and no children is recorded too, which Minecraft skips.
        Frame.draw("part", String.format("%s rotation %.2f %.2f %.2f tint %.2f %.2f %.2f %.2f", name, f_104203_, f_104204_, f_104205_,
                red, green, blue, alpha), poseStack.m_85850_().m_252922_(), 0.0F, 0.0F, 0.0F);
        for (ModelPart child : children.values()) child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
