// Stand-in for Twilight Forest's Lich goal once its shields are gone: it stands and summons its
// minions one a second while it has minions left to summon.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Lich;
import twilightforest.entity.monster.LichMinion;
import twilightforest.init.TFEntities;

public class LichMinionsGoal extends Goal {
    private final Lich lich;
    private int summonTimer;

    public LichMinionsGoal(Lich lich) {
        this.lich = lich;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return !lich.isShadowClone() && lich.getShieldStrength() <= 0 && lich.getMinionsToSummon() > 0;
    }

    @Override
    public void m_8037_() {
        lich.m_21573_().m_26573_();
        if (++summonTimer < 20) return;
        summonTimer = 0;
        LichMinion minion = TFEntities.LICH_MINION.get().m_20615_(lich.m_9236_());
        double angle = lich.m_217043_().m_188500_() * Math.PI * 2.0D;
        minion.m_7678_(lich.m_20185_() + Math.cos(angle) * 2.0D, lich.m_20186_(), lich.m_20189_() + Math.sin(angle) * 2.0D, 0.0F, 0.0F);
        minion.m_6710_(lich.m_5448_());
        lich.m_9236_().m_7967_(minion);
        lich.setMinionsToSummon(lich.getMinionsToSummon() - 1);
    }
}
