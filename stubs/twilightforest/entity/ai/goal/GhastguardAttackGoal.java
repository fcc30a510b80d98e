// Stand-in for Twilight Forest's Ghastguard attack goal: with its target in sight the ghast warns,
// charges for 20 ticks and spits a fireball, then rests 40 ticks.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.monster.CarminiteGhastguard;

public class GhastguardAttackGoal extends Goal {
    private final CarminiteGhastguard ghast;
    private int attackTimer;

    public GhastguardAttackGoal(CarminiteGhastguard ghast) {
        this.ghast = ghast;
        m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = ghast.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        attackTimer = 0;
    }

    @Override
    public void m_8041_() {
        ghast.m_32758_(false);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = ghast.m_5448_();
        if (target == null) return;
        ghast.m_21563_().m_24960_(target, 10.0F, ghast.m_8132_());
        if (!ghast.m_21574_().m_148306_(target)) {
            if (attackTimer > 0) attackTimer--;
        } else if (++attackTimer == 1) {
            ghast.m_5496_(ghast.getWarnSound(), 10.0F, ghast.m_6100_());
        } else if (attackTimer >= 20) {
            ghast.m_5496_(ghast.getFireSound(), 10.0F, ghast.m_6100_());
            ghast.spitFireball();
            attackTimer = -40;
        }
        ghast.m_32758_(attackTimer > 10);
    }
}
