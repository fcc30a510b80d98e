// Stand-in for Minecraft's ray cast result.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        f_82445_ = location;
    }

    public abstract Type m_6662_();

    public Vec3 m_82450_() { return f_82445_; }
}
