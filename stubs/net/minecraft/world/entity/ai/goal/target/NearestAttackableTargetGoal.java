// Stand-in for Minecraft's goal that targets the nearest attackable entity of a class within the
// mob's follow range (and in sight, if asked).
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    private final boolean mustSee;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        super(mob);
        f_26048_ = type;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        f_26137_ = null;
        for (T candidate : f_26135_.m_9236_().m_45976_(f_26048_, f_26135_.m_20191_().m_82377_(range, 4.0D, range))) {
            if (!m_26150_(candidate) || mustSee && !f_26135_.m_21574_().m_148306_(candidate)) continue;
            if (f_26137_ == null || f_26135_.m_20280_(candidate) < f_26135_.m_20280_(f_26137_)) f_26137_ = candidate;
        }
        return f_26137_ != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26137_);
    }
}
