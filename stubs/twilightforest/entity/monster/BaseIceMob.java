// Stand-in for Twilight Forest's base of its ice mobs: a monster.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class BaseIceMob extends Monster {
    protected BaseIceMob(EntityType<? extends BaseIceMob> type, Level level) {
        super(type, level);
    }
}
