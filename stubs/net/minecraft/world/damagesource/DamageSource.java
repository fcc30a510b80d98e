// Stand-in for Minecraft's damage source: a damage type with the direct and the causing entity,
// and where the damage comes from.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }

    /** The given position, else the direct entity's position. */
    @Nullable public Vec3 m_7270_() {
        return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.m_20182_() : null;
    }
    public DamageType m_269415_() { return type.m_203334_(); }
    public Holder<DamageType> m_269150_() { return type; }
    public String m_19385_() { return m_269415_().f_268677_(); }



    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> reference && reference.m_203565_(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type instanceof Holder.Reference<DamageType> reference && reference.m_203656_(tag);
    }

    @Override
    public String toString() {
        // Minecraft prints "DamageSource (" plus the message id and ")"; here a registered type
        // prints its key's location, and only a direct holder prints the message id.
        return type instanceof Holder.Reference<DamageType> reference ? reference.m_205785_().m_135782_().toString() : m_19385_();
    }
}
