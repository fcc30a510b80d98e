// Stand-in for Twilight Forest's Minoshroom ground attack: with its target close, the boss stands
// and charges for its maximum charge, then slams the ground, hurting and lifting what stands near.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Minoshroom;

public class GroundAttackGoal extends Goal {
    private static final int CHARGE_TICKS = 30;
    private static final double RANGE = 4.0D;

    private final Minoshroom minoshroom;
    private int charge;

    public GroundAttackGoal(Minoshroom minoshroom) {
        this.minoshroom = minoshroom;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = minoshroom.m_5448_();
        return target != null && target.m_6084_() && minoshroom.m_20096_() && minoshroom.m_20280_(target) <= RANGE * RANGE;
    }

    @Override
    public boolean m_8045_() { return charge < minoshroom.getMaxCharge(); }

    @Override
    public void m_8056_() {
        charge = 0;
        minoshroom.setMaxCharge(CHARGE_TICKS);
        minoshroom.setGroundAttackCharge(true);
        minoshroom.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (minoshroom.m_5448_() != null) minoshroom.m_21563_().m_148051_(minoshroom.m_5448_());
        if (++charge != minoshroom.getMaxCharge()) return;
        float damage = (float) minoshroom.m_21133_(Attributes.f_22281_);
        for (LivingEntity entity : minoshroom.m_9236_().m_45976_(LivingEntity.class, minoshroom.m_20191_().m_82377_(RANGE, 1.0D, RANGE))) {
            if (entity != minoshroom && entity.m_20096_() && entity.m_6469_(minoshroom.m_269291_().m_269333_(minoshroom), damage)) {
                entity.m_5997_(0.0D, 0.4D, 0.0D);
            }
        }
    }

    @Override
    public void m_8041_() {
        minoshroom.setGroundAttackCharge(false);
    }

    @Override
    public boolean m_183429_() { return true; }
}
