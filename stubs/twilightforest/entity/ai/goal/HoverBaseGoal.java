// Stand-in for Twilight Forest's base of its hover goals: on start it picks a spot the hover
// height above its target, within the hover radius of it.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class HoverBaseGoal<T extends Mob> extends Goal {
    protected final T attacker;
    protected final float hoverHeight;
    protected final float hoverRadius;
    protected double hoverPosX;
    protected double hoverPosY;
    protected double hoverPosZ;

    public HoverBaseGoal(T attacker, float hoverHeight, float hoverRadius) {
        this.attacker = attacker;
        this.hoverHeight = hoverHeight;
        this.hoverRadius = hoverRadius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public void m_8056_() {
        LivingEntity target = attacker.m_5448_();
        if (target != null) makeNewHoverSpot(target);
    }

    protected void makeNewHoverSpot(LivingEntity target) {
        double angle = attacker.m_217043_().m_188500_() * Math.PI * 2.0D;
        double distance = attacker.m_217043_().m_188500_() * hoverRadius;
        hoverPosX = target.m_20185_() + Math.cos(angle) * distance;
        hoverPosY = target.m_20186_() + hoverHeight;
        hoverPosZ = target.m_20189_() + Math.sin(angle) * distance;
    }
}
