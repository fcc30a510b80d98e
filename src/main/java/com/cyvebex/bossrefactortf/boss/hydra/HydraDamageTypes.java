/*
 * Builds damage sources for the hydra's two custom damage types, evil fire and physical, with the
 * hydra as attacker. It also applies a fire attack as two separate hits split by HydraCombatRules.
 * The one-argument overloads use the hydra as the direct entity too.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import twilightforest.entity.boss.Hydra;

public final class HydraDamageTypes {
	public static final ResourceKey<DamageType> EVIL_FIRE = ResourceKey.m_135785_(
			Registries.f_268580_,
			ResourceLocation.fromNamespaceAndPath("bossrefactortf", "hydra_evil_fire")
	);
	public static final ResourceKey<DamageType> PHYSICAL = ResourceKey.m_135785_(
			Registries.f_268580_,
			ResourceLocation.fromNamespaceAndPath("bossrefactortf", "hydra_physical")
	);

	private HydraDamageTypes() {
	}

	public static DamageSource evilFire(Entity directEntity, Hydra hydra) {
		return source(EVIL_FIRE, directEntity, hydra);
	}

	public static DamageSource evilFire(Hydra hydra) {
		return evilFire(hydra, hydra);
	}

	public static DamageSource physical(Entity directEntity, Hydra hydra) {
		return source(PHYSICAL, directEntity, hydra);
	}

	public static DamageSource physical(Hydra hydra) {
		return physical(hydra, hydra);
	}

	public static boolean hurtMixedFire(
			Entity target,
			DamageSource physicalSource,
			DamageSource fireSource,
			float totalDamage,
			double physicalFraction
	) {
		float physicalDamage = HydraCombatRules.physicalFireDamage(totalDamage, physicalFraction);
		float fireDamage = HydraCombatRules.elementalFireDamage(totalDamage, physicalFraction);
		boolean physicalHit = physicalDamage > 0.0F && target.m_6469_(physicalSource, physicalDamage);
		// The cooldown left by the physical hit is saved and then zeroed so the fire hit is not
		// ignored during it; if the fire hit then fails, the saved value is put back.
		int physicalInvulnerableTime = target instanceof LivingEntity livingTarget ? livingTarget.f_19802_ : 0;
		if (physicalHit && target instanceof LivingEntity physicalLiving) {
			physicalLiving.f_19802_ = 0;
		}

		boolean fireHit = fireDamage > 0.0F && target.m_6469_(fireSource, fireDamage);
		if (physicalHit && !fireHit && target instanceof LivingEntity fireLiving) {
			fireLiving.f_19802_ = physicalInvulnerableTime;
		}
		// True if either part landed; a part that splits to zero is skipped without a hurt call,
		// so fraction 1 sends only the physical hit.
		return physicalHit || fireHit;
	}

	/**
	 * Looks up the damage type holder by key in the hydra's level registry on every call.
	 */
	private static DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Hydra hydra) {
		Holder.Reference<DamageType> damageType = hydra.m_9236_()
				.m_9598_()
				.m_175515_(Registries.f_268580_)
				.m_246971_(key);
		return new DamageSource(damageType, directEntity, hydra);
	}
}
