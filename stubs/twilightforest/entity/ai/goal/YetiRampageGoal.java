// Stand-in for Twilight Forest's Alpha Yeti rampage goal: after waitChecks goal checks with a
// target, the yeti rampages (hops, breaks blocks around it, drops ice), then is tired.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.AlphaYeti;

public class YetiRampageGoal extends Goal {
    private final AlphaYeti yeti;
    private final int waitChecks;
    private final int duration;
    private int wait;
    private int ticks;

    public YetiRampageGoal(AlphaYeti yeti, int waitChecks, int duration) {
        this.yeti = yeti;
        this.waitChecks = waitChecks;
        this.duration = duration;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        if (yeti.m_5448_() == null || yeti.isTired()) return false;
        return ++wait >= waitChecks;
    }

    @Override
    public boolean m_8045_() {
        return ticks < duration;
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        yeti.setRampaging(true);
    }

    @Override
    public void m_8037_() {
        ticks++;
        if (yeti.m_20096_()) yeti.m_20334_(0.0D, 0.4D, 0.0D);
        yeti.destroyBlocksInAABB(yeti.m_20191_().m_82377_(1.0D, 0.0D, 1.0D));
        if (ticks % 10 == 0) yeti.makeRandomBlockFall(10, 20);
        if (ticks % 20 == 0) yeti.makeBlockAboveTargetFall();
    }

    @Override
    public void m_8041_() {
        wait = 0;
        yeti.setRampaging(false);
        yeti.setTired(true);
    }
}
