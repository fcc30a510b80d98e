// Stand-in for Twilight Forest's multipart entity piece: an entity tied to its parent.
package twilightforest.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.entity.PartEntity;

public abstract class TFPart<T extends Entity> extends PartEntity<T> {
    protected TFPart(EntityType<?> type, T parent) {
        super(type, parent);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return getParent().m_6469_(source, amount);
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }
}
