/*
 * Hands each impact of an Ur-Ghast fireball to UrGhastCombat.explodeFireball before any of the
 * fireball's own onHit code runs. A true result cancels that code, and false leaves the original
 * impact to run as normal.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.projectile.UrGhastFireball;

/**
 * Lets the Ur-Ghast combat code replace the fireball's explosion on impact.
 */
@Mixin(value = UrGhastFireball.class, remap = false)
public abstract class UrGhastFireballMixin extends LargeFireball {
	/**
	 * This constructor is needed only for the mixin to compile as a LargeFireball subclass;
	 * nothing here calls it.
	 */
	protected UrGhastFireballMixin(EntityType<? extends LargeFireball> entityType, Level level) {
		super(entityType, level);
	}

	@Inject(
			method = {"onHit", "m_6532_"},
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void bossRefactorTF$replaceExplosion(HitResult hitResult, CallbackInfo callback) {
		// Skip the original impact handling when the custom explosion has run.
		if (UrGhastCombat.explodeFireball(this.bossRefactorTF$self(), hitResult)) {
			callback.cancel();
		}
	}

	@Unique
	private UrGhastFireball bossRefactorTF$self() {
		return (UrGhastFireball) (Object) this;
	}
}
