// Stand-in for Minecraft's nearest-attackable target goal: the mob targets the nearest living
// entity of a class within its follow range (seen, if asked), skipping creative and spectator
// players, and keeps it while it stays alive and in range.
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
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    @Nullable private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        double range = mob.m_21133_(Attributes.f_22277_);
        target = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0D, range), this::canAttack).stream()
                .filter(entity -> mob.m_20280_(entity) <= range * range)
                .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity current = mob.m_5448_();
        double range = mob.m_21133_(Attributes.f_22277_);
        return current != null && current.m_6084_() && !(current instanceof Player player && (player.m_7500_() || player.m_5833_()))
                && mob.m_20280_(current) <= range * range;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }

    private boolean canAttack(T entity) {
        return entity != mob && entity.m_6084_() && !mob.m_7307_(entity)
                && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()))
                && (!mustSee || mob.m_21574_().m_148306_(entity));
    }
}
