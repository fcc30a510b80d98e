// Stand-in for Twilight Forest's Ur-Ghast flight goal: flies from trap to trap, 20 blocks above
// them, or above its scan point when it knows no trap.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.UrGhast;

public class UrGhastFlightGoal extends Goal {
    private final UrGhast ghast;
    private int nextTrap;

    public UrGhastFlightGoal(UrGhast ghast) {
        this.ghast = ghast;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return ghast.m_6084_();
    }

    @Override
    public void m_8037_() {
        List<BlockPos> traps = ghast.getTrapLocations();
        BlockPos point = traps.isEmpty() ? ghast.getLogicalScanPoint() : traps.get(nextTrap % traps.size());
        double x = point.m_123341_() + 0.5D;
        double y = point.m_123342_() + 20.0D;
        double z = point.m_123343_() + 0.5D;
        ghast.m_21566_().m_6849_(x, y, z, 1.0D);
        if (ghast.m_20275_(x, y, z) < 9.0D) nextTrap++;
    }
}
