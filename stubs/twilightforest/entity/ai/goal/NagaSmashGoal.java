// Stand-in for Twilight Forest's Naga smash goal: breaks the blocks that stop the Naga.
package twilightforest.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Naga;

public class NagaSmashGoal extends Goal {
    private final Naga naga;

    public NagaSmashGoal(Naga naga) {
        this.naga = naga;
    }

    @Override
    public boolean m_8036_() {
        return naga.m_5448_() != null && naga.f_19862_;
    }

    @Override
    public void m_8056_() {
        BlockPos ahead = BlockPos.m_274446_(naga.m_20182_().m_82549_(naga.m_20154_().m_82490_(naga.m_20205_())));
        for (int y = 0; y < (int) Math.ceil(naga.m_20206_()); y++) {
            naga.m_9236_().m_46953_(ahead.m_6630_(y), true, naga);
        }
    }
}
