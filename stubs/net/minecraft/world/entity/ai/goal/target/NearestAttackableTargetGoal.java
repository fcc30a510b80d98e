// Stand-in for Minecraft's nearest-attackable-target goal: targets the nearest living entity of a
// class within the mob's follow range (players in creative or spectator mode excepted).
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob f_26135_;
    protected final Class<T> f_26048_;
    @Nullable protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        f_26135_ = mob;
        f_26048_ = targetType;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        f_26050_ = f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82400_(range), this::canTarget).stream()
                .min(Comparator.comparingDouble(f_26135_::m_20280_)).orElse(null);
        return f_26050_ != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        return target != null && canTarget(target);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
    }

    private boolean canTarget(LivingEntity target) {
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        return target != f_26135_ && target.m_6084_() && f_26135_.m_20280_(target) <= range * range
                && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }
}
