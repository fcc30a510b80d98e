// Stand-in for Minecraft's damage source factory of a level.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) {
        types = access.m_175515_(Registries.f_268580_);
    }

    public DamageSource m_268998_(ResourceKey<DamageType> key) { return new DamageSource(types.m_246971_(key)); }

    public DamageSource m_268996_(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(types.m_246971_(key), direct, causing);
    }

    public DamageSource m_269333_(LivingEntity attacker) { return m_268996_(DamageTypes.f_268566_, attacker, attacker); }
    public DamageSource m_269075_(Player attacker) { return m_268996_(DamageTypes.f_268464_, attacker, attacker); }
    public DamageSource m_269387_() { return m_268998_(DamageTypes.f_268468_); }
    public DamageSource m_269233_() { return m_268998_(DamageTypes.f_268631_); }
    public DamageSource m_269425_() { return m_268998_(DamageTypes.f_268515_); }
    public DamageSource m_269264_() { return m_268998_(DamageTypes.f_268724_); }
    public DamageSource m_268989_() { return m_268998_(DamageTypes.f_268671_); }

    public DamageSource m_269453_(Entity fireball, @Nullable Entity owner) {
        // With no owner this gives in_fire and no causing entity, while Minecraft uses its
        // unattributed fireball type with the fireball as causing entity too.
        return m_268996_(owner == null ? DamageTypes.f_268631_ : DamageTypes.f_268679_, fireball, owner);
    }

    public DamageSource m_269093_(@Nullable Entity direct, @Nullable Entity causing) {
        return m_268996_(DamageTypes.f_268565_, direct, causing);
    }
}
