// Stand-in for Minecraft's coloured dust particle options.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    protected final Vector3f f_175788_;
    protected final float f_123767_;

    public DustParticleOptions(Vector3f color, float scale) {
        f_175788_ = color;
        // Scale is kept unclamped; the game limits it to 0.01–4.
        f_123767_ = scale;
    }

    @Override
    public String toString() { return String.format("dust %.2f %.2f %.2f %.2f", f_175788_.x(), f_175788_.y(), f_175788_.z(), f_123767_); }
}
