// Stand-in for Twilight Forest's Hydra body part: hits on it go to the Hydra.
package twilightforest.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import twilightforest.entity.TFPart;

public class HydraPart extends TFPart<Hydra> {
    public HydraPart(Hydra hydra, EntityType<?> type) {
        super(type, hydra);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return getParent().attackEntityFromPart(this, source, amount);
    }
}
