// Stand-in for Twilight Forest's Lich goal after its summons: it walks to its nearest minion and
// absorbs it, healing by the minion's health.
package twilightforest.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Lich;
import twilightforest.entity.monster.LichMinion;

public class LichAbsorbMinionsGoal extends Goal {
    private final Lich lich;

    public LichAbsorbMinionsGoal(Lich lich) {
        this.lich = lich;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private Optional<LichMinion> nearestMinion() {
        return lich.m_9236_().m_6443_(LichMinion.class, lich.m_20191_().m_82400_(16.0D), minion -> minion.m_6084_()).stream()
                .min(Comparator.comparingDouble(lich::m_20280_));
    }

    @Override
    public boolean m_8036_() {
        return !lich.isShadowClone() && lich.getShieldStrength() <= 0 && lich.getMinionsToSummon() <= 0 && nearestMinion().isPresent();
    }

    @Override
    public void m_8037_() {
        LichMinion minion = nearestMinion().orElse(null);
        if (minion == null) return;
        if (lich.m_20280_(minion) > 4.0D) {
            lich.m_21573_().m_5624_(minion, 1.0D);
            return;
        }
        lich.m_5634_(minion.m_21223_());
        minion.m_146870_();
    }
}
