// Stand-in for Twilight Forest's Carminite Ghastguard.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.level.Level;

public class CarminiteGhastguard extends Ghast {
    public CarminiteGhastguard(EntityType<? extends CarminiteGhastguard> type, Level level) {
        super(type, level);
    }
}
