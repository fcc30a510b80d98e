// Stand-in for Minecraft's target goal: goes on while the mob's target stays attackable within
// follow range (sight is asked only when a target is chosen); stopping clears the target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean mustSee;

    public TargetGoal(Mob mob, boolean mustSee) {
        f_26135_ = mob;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        return target != null && TargetingConditions.m_148352_().m_26883_(f_26135_.m_21133_(Attributes.f_22277_))
                .m_148355_().m_26885_(f_26135_, target);
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
    }
}
