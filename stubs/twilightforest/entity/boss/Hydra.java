// Stand-in for Twilight Forest's Hydra boss: a mob with head containers.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Hydra extends Mob {
    public HydraHeadContainer[] hc;

    public Hydra(EntityType<? extends Hydra> type, Level level) {
        super(type, level);
        hc = new HydraHeadContainer[7];
        for (int i = 0; i < hc.length; i++) hc[i] = new HydraHeadContainer(this, i, i < 3);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 360.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }
}
