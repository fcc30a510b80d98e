// Stand-in for Twilight Forest's Hydra boss: a mob with head containers.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Hydra extends Mob {
    public HydraHeadContainer[] hc;

    public Hydra(EntityType<? extends Hydra> type, Level level) {
        super(type, level);
        hc = new HydraHeadContainer[7];
        for (int i = 0; i < hc.length; i++) hc[i] = new HydraHeadContainer(this, i, i < 3);
    }
}
