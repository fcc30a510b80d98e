// Stand-in for Twilight Forest's Hydra body part.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import twilightforest.entity.TFPart;

public class HydraPart extends TFPart<Hydra> {
    protected static final EntityType<HydraPart> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 1.0F, 1.0F);

    public HydraPart(Hydra hydra, EntityType<?> type) {
        super(type, hydra);
    }
}
