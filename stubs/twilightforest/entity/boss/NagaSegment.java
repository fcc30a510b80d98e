// Stand-in for Twilight Forest's Naga body segment: a part tied to its Naga, moved by it.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import twilightforest.entity.TFPart;

public class NagaSegment extends TFPart<Naga> {
    public static final EntityType<NagaSegment> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 1.8F, 1.8F);

    public NagaSegment(Naga naga) {
        super(TYPE, naga);
    }
}
