// Stand-in for Twilight Forest's charge attack: with its target some way off, the mob stops, eyes
// the spot where the target stands, then runs at it and strikes what it reaches.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class ChargeAttackGoal extends Goal {
    private static final int WINDUP_TICKS = 20;
    private static final int RUN_TICKS = 40;

    private final PathfinderMob mob;
    private final double speed;
    private Vec3 spot;
    private int ticks;
    private boolean done;

    public ChargeAttackGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_() || !mob.m_20096_()) return false;
        double distance = mob.m_20280_(target);
        return distance >= 16.0D && distance <= 256.0D;
    }

    @Override
    public boolean m_8045_() { return !done && ticks < WINDUP_TICKS + RUN_TICKS && mob.m_5448_() != null && mob.m_5448_().m_6084_(); }

    @Override
    public void m_8056_() {
        spot = mob.m_5448_().m_20182_();
        ticks = 0;
        done = false;
        mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (done || target == null) return;
        mob.m_21563_().m_24964_(spot);
        if (++ticks <= WINDUP_TICKS) return;
        if (ticks == WINDUP_TICKS + 1) mob.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, speed);
        else if (mob.m_21573_().m_26571_()) done = true;
        if (mob.m_20191_().m_82400_(0.5D).m_82381_(target.m_20191_())) {
            mob.m_7327_(target);
            done = true;
        }
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() { return true; }
}
