// Stand-in for Twilight Forest's Lich goal once its shields are gone: it pops the mobs around it
// that are neither Liches nor its minions.
package twilightforest.entity.ai.goal;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Lich;
import twilightforest.entity.monster.LichMinion;

public class LichPopMobsGoal extends Goal {
    private final Lich lich;

    public LichPopMobsGoal(Lich lich) {
        this.lich = lich;
    }

    private List<Mob> poppable() {
        return lich.m_9236_().m_6443_(Mob.class, lich.m_20191_().m_82400_(8.0D),
                mob -> mob.m_6084_() && !(mob instanceof Lich) && !(mob instanceof LichMinion));
    }

    @Override
    public boolean m_8036_() {
        return !lich.isShadowClone() && lich.getShieldStrength() <= 0 && !poppable().isEmpty();
    }

    @Override
    public void m_8056_() {
        poppable().forEach(Mob::m_6074_);
    }
}
