/*
 * Redirects the damage call made inside HydraMortar's detonate. When custom hydra combat is
 * enabled and m_19749_() of the mortar is a Hydra, damage is routed to
 * HydraCombat.hurtWithMixedFire with the mortar and that hydra. In every other case the original
 * call is made with the unchanged source and amount.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.hydra.HydraCombat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraMortar;

@Mixin(value = HydraMortar.class, remap = false)
public abstract class HydraMortarMixin {

	// Exactly one of the two redirects below must apply, depending on whether names are mapped or SRG.
	@Redirect(method = "detonate", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"), require = 0, remap = false)
	@Group(name = "mixedMortarDamage", min = 1, max = 1)
	private boolean bossRefactorTF$applyMixedMortarDamageMcp(Entity target, DamageSource source, float amount) {
		return this.bossRefactorTF$applyMixedMortarDamage(target, source, amount);
	}

	@Redirect(method = "detonate", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"), require = 0, remap = false)
	@Group(name = "mixedMortarDamage", min = 1, max = 1)
	private boolean bossRefactorTF$applyMixedMortarDamageSrg(Entity target, DamageSource source, float amount) {
		return this.bossRefactorTF$applyMixedMortarDamage(target, source, amount);
	}

	/**
	 * Shared by both redirects; its boolean stands in for the result of the original hurt call.
	 * With custom combat disabled it behaves exactly like the original call, and with a Hydra
	 * owner the original damage source is not used.
	 */
	private boolean bossRefactorTF$applyMixedMortarDamage(Entity target, DamageSource source, float amount) {
		HydraMortar mortar = (HydraMortar) (Object) this;
		return HydraCombat.customCombatEnabled() && mortar.m_19749_() instanceof Hydra hydra
				? HydraCombat.hurtWithMixedFire(target, mortar, hydra, amount)
				: target.m_6469_(source, amount);
	}
}
