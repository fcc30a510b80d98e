// Stand-in for Minecraft's path navigation: a straight line to the goal, handed to the move
// control each tick until the mob is there.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob f_26494_;
    private Vec3 goal;
    private Entity goalEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        f_26494_ = mob;
    }

    public boolean m_26519_(double x, double y, double z, double newSpeed) {
        goal = new Vec3(x, y, z);
        goalEntity = null;
        speed = newSpeed;
        // Always true here, and the route is a straight line with no obstacle search; Minecraft's
        // returns false when it can find no path.
        return true;
    }

    public boolean m_5624_(Entity entity, double newSpeed) {
        m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), newSpeed);
        goalEntity = entity;
        return true;
    }

    public void m_26573_() {
        goal = null;
        goalEntity = null;
    }

    public boolean m_26571_() { return goal == null; }
    public boolean m_26572_() { return goal != null; }

    public void m_7638_() {
        if (goal == null) return;
        if (goalEntity != null && goalEntity.m_6084_()) goal = goalEntity.m_20182_();
        double dx = goal.f_82479_ - f_26494_.m_20185_();
        double dz = goal.f_82481_ - f_26494_.m_20189_();
        double reach = Math.max(0.5D, f_26494_.m_20205_() / 2.0D);
        if (dx * dx + dz * dz < reach * reach) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(goal.f_82479_, goal.f_82480_, goal.f_82481_, speed);
    }
}
