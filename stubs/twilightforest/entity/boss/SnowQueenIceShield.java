// Stand-in for Twilight Forest's Snow Queen ice shield: a part of the queen that she moves round her.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import twilightforest.entity.TFPart;

public class SnowQueenIceShield extends TFPart<SnowQueen> {
    private static final EntityType<SnowQueenIceShield> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 0.75F, 0.75F);

    public SnowQueenIceShield(SnowQueen queen) {
        super(TYPE, queen);
    }
}
