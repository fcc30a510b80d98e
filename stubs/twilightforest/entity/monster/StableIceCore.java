// Stand-in for Twilight Forest's stable ice core: an ice mob.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class StableIceCore extends BaseIceMob {
    public StableIceCore(EntityType<? extends StableIceCore> type, Level level) {
        super(type, level);
    }
}
