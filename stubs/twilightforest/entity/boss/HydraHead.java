// Stand-in for Twilight Forest's Hydra head entity: its head's state in synced data.
package twilightforest.entity.boss;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class HydraHead extends HydraPart {
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(HydraHead.class, EntityDataSerializers.f_135028_);
    public static final EntityType<HydraHead> TYPE = new EntityType<>((type, level) -> null, MobCategory.MISC, 2.0F, 2.0F);

    public HydraHead(Hydra hydra) {
        super(hydra, TYPE);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_STATE, 0);
    }

    public int getState() { return f_19804_.m_135370_(DATA_STATE); }

    public void setState(int state) { f_19804_.m_135381_(DATA_STATE, state); }
}
