/*
 * Builds the custom stomp damage. STOMP is the registry key formed from the mod namespace and the
 * path supplied by MinoshroomCombatRules. stomp looks that key up in the damage type registry of
 * the boss's level. It returns a source that names the boss as both the direct and the causing
 * entity.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import twilightforest.entity.boss.Minoshroom;

public final class MinoshroomDamageTypes {
    public static final ResourceKey<DamageType> STOMP = ResourceKey.m_135785_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("bossrefactortf", MinoshroomCombatRules.stompDamageTypePath()));

    private MinoshroomDamageTypes() {}

    public static DamageSource stomp(Minoshroom minoshroom) {
        Holder.Reference<DamageType> damageType = minoshroom.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(STOMP);

        return new DamageSource(damageType, minoshroom, minoshroom);
    }
}
