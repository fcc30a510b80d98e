// Stand-in for Twilight Forest's KnightPhantom boss.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

public class KnightPhantom extends FlyingMob {
    public KnightPhantom(EntityType<? extends KnightPhantom> type, Level level) {
        super(type, level);
    }
}
