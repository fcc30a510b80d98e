// Stand-in for Minecraft's ghast: a flying monster with a charging flag.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's ghast, this one registers no goals, so it neither wanders nor shoots on its
 * own.
 */
public class Ghast extends FlyingMob {
    private static final EntityDataAccessor<Boolean> DATA_IS_CHARGING = SynchedEntityData.m_135353_(Ghast.class, EntityDataSerializers.f_135035_);

    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_IS_CHARGING, false);
    }

    public boolean m_32756_() { return f_19804_.m_135370_(DATA_IS_CHARGING); }
    public void m_32758_(boolean charging) { f_19804_.m_135381_(DATA_IS_CHARGING, charging); }
}
