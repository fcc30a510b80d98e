// Stand-in for Minecraft's targeting conditions: a living, attackable target within range, seen
// by the attacker unless line of sight is ignored.
package net.minecraft.world.entity.ai.targeting;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    private double range = -1.0D;
    private boolean checkLineOfSight = true;

    public static TargetingConditions m_148352_() { return new TargetingConditions(); }

    public TargetingConditions m_26883_(double newRange) {
        range = newRange;
        return this;
    }

    public TargetingConditions m_148355_() {
        checkLineOfSight = false;
        return this;
    }

    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (target instanceof Player player && player.m_7500_()) return false;
        if (attacker == null) return true;
        if (attacker.m_7307_(target)) return false;
        // Unlike Minecraft's, this range is not scaled by the target's visibility and not floored
        // at 2 blocks.
        if (range > 0.0D && attacker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > range * range) return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.m_21574_().m_148306_(target);
    }
}
