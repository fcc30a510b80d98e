// Stand-in for Minecraft's sensing: line of sight through the level's blocks.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /**
     * Unlike Minecraft's, there is no per-tick cache and no 128-block sight limit.
     */
    public boolean m_148306_(Entity target) {
        return mob.m_9236_().m_45547_(new ClipContext(mob.m_146892_(), target.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS;
    }
}
