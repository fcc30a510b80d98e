// Stand-in for Twilight Forest's Ur-Ghast boss.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import twilightforest.entity.monster.CarminiteGhastguard;

public class UrGhast extends CarminiteGhastguard {
    public UrGhast(EntityType<? extends UrGhast> type, Level level) {
        super(type, level);
    }
}
