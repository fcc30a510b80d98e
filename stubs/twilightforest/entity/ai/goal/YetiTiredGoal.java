// Stand-in for Twilight Forest's goal that keeps a tired Alpha Yeti still until it has rested.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.AlphaYeti;

public class YetiTiredGoal extends Goal {
    private final AlphaYeti yeti;
    private final int restTicks;
    private int ticks;

    public YetiTiredGoal(AlphaYeti yeti, int restTicks) {
        this.yeti = yeti;
        this.restTicks = restTicks;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return yeti.isTired();
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        yeti.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (++ticks >= restTicks) yeti.setTired(false);
    }
}
