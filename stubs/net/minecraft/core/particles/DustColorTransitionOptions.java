// Stand-in for Minecraft's dust particle options that fade from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) {
        super(fromColor, scale);
        this.toColor = toColor;
    }

    @Override
    public String toString() {
        return String.format("dust_color_transition %.2f %.2f %.2f %.2f %.2f %.2f %.2f", f_175788_.x(), f_175788_.y(), f_175788_.z(),
                f_123767_, toColor.x(), toColor.y(), toColor.z());
    }
}
