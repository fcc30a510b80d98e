// Stand-in for Minecraft's nearest-attackable target goal: the mob targets the nearest living
// entity of a class within its follow range (seen, if asked), skipping creative and spectator
// players; as a target goal it keeps it while it stays attackable and in range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    @Nullable private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    @Override
    public boolean m_8036_() {
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        target = f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82377_(range, 4.0D, range), this::canAttack).stream()
                .filter(entity -> f_26135_.m_20280_(entity) <= range * range)
                .min(Comparator.comparingDouble(f_26135_::m_20280_)).orElse(null);
        return target != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(target);
    }

    private boolean canAttack(T entity) {
        return entity != f_26135_ && entity.m_6084_() && !f_26135_.m_7307_(entity)
                && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
                && (!mustSee || f_26135_.m_21574_().m_148306_(entity));
    }
}
