// Stand-in for Twilight Forest's Hydra head entity.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class HydraHead extends HydraPart {
    public static final EntityType<HydraHead> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 2.0F, 2.0F);

    public HydraHead(Hydra hydra) {
        super(hydra, TYPE);
    }
}
