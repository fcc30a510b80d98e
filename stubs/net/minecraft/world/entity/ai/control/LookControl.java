// Stand-in for Minecraft's look control: turns its mob's head and body toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob f_24937_;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        f_24937_ = mob;
    }

    public void m_148051_(Entity entity) { m_24964_(entity.m_146892_()); }
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) { m_148051_(entity); }
    public void m_24964_(Vec3 point) { wanted = point; }
    public void m_24946_(double x, double y, double z) { wanted = new Vec3(x, y, z); }
    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) { m_24946_(x, y, z); }

    /**
     * Turn speeds and pitch are ignored: head yaw jumps to the point, where Minecraft turns head
     * yaw and pitch gradually.
     */
    public void m_8128_() {
        if (wanted == null) return;
        double dx = wanted.f_82479_ - f_24937_.m_20185_();
        double dz = wanted.f_82481_ - f_24937_.m_20189_();
        if (dx * dx + dz * dz > 1.0E-6D) {
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            f_24937_.f_20885_ = yaw;
            if (!f_24937_.m_21566_().m_24995_()) f_24937_.m_146922_(Mth.m_14148_(f_24937_.m_146908_(), yaw, 30.0F));
            f_24937_.f_20883_ = f_24937_.m_146908_();
        }
        wanted = null;
    }
}
