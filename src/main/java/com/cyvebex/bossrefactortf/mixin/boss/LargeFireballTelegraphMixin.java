/*
 * Gives every large fireball a computed attack telegraph. It is a box sized by the configured
 * Ur-Ghast fireball explosion radius when the Ur-Ghast changes are enabled and m_19749_ returns an
 * UrGhast, and AttackTelegraph.NONE otherwise.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.world.entity.projectile.LargeFireball;

import org.spongepowered.asm.mixin.Mixin;

import twilightforest.entity.boss.UrGhast;

@Mixin(LargeFireball.class)
public abstract class LargeFireballTelegraphMixin implements AttackTelegraphAccess {
	@Override
	public AttackTelegraph bossRefactorTF$getAttackTelegraph() {
		LargeFireball fireball = (LargeFireball) (Object) this;

		// Both checks run on each get, so a config change or a different m_19749_ result takes
		// effect on the next call.
		if (BossRefactorTwilightForestConfig.UR_GHAST.enabled.get() && fireball.m_19749_() instanceof UrGhast) {
			return new AttackTelegraph(
					AttackTelegraphShape.BOX,
					0.0F,
					1.0F,
					0.0F,
					0.0F,
					BossRefactorTwilightForestConfig.UR_GHAST.fireballExplosionRadius.get().floatValue(),
					1.0F
			);
		}

		return AttackTelegraph.NONE;
	}

	@Override
	public void bossRefactorTF$setAttackTelegraph(AttackTelegraph telegraph) {
		// Fireball telegraphs are derived from the shooting Ur-Ghast.
	}
}
