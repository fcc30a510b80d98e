/*
 * Redirects calls inside the trap's tickActive so that an Ur-Ghast in offensive mode gets the
 * trap's effects only when bossRefactorTF$trapAffects allows it; any other ghast gets the original
 * call. That check reads the shadowed counter each time, so its answer can change as the trap
 * runs. The motion and damage calls are each caught under two target names.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombatRules;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Ghast;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

import twilightforest.block.entity.GhastTrapBlockEntity;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

/**
 * Limits how ghast traps affect an Ur-Ghast in offensive mode; other ghasts are affected as usual.
 */
@Mixin(value = GhastTrapBlockEntity.class, remap = false)
public abstract class GhastTrapBlockEntityMixin {
	/**
	 * This is the trap's own counter, read on every check rather than copied, so the rules see its
	 * current value.
	 */
	@Shadow
	private int counter;

	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Ltwilightforest/entity/boss/UrGhast;setInTantrum(Z)V"),
			remap = false
	)
	private void bossRefactorTF$preserveOffensiveTantrum(UrGhast ghast, boolean inTantrum) {
		// This redirect is not gated by trapAffects, so an offensive Ur-Ghast never has its
		// tantrum set here, whatever the counter.
		if (!UrGhastCombat.isOffensive(ghast)) {
			ghast.setInTantrum(inTantrum);
		}
	}

	/**
	 * Each redirect may match nothing on its own (require = 0), but the group must inject exactly
	 * twice in total, so at least one of the two names has to match tickActive.
	 */
	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/monster/Ghast;setDeltaMovement(DDD)V"),
			require = 0,
			remap = false
	)
	@Group(name = "limitOffensivePull", min = 2, max = 2)
	private void bossRefactorTF$limitOffensivePullMcp(Ghast ghast, double x, double y, double z) {
		bossRefactorTF$limitOffensivePull(ghast, x, y, z);
	}

	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/monster/Ghast;m_20334_(DDD)V"),
			require = 0,
			remap = false
	)
	@Group(name = "limitOffensivePull", min = 2, max = 2)
	private void bossRefactorTF$limitOffensivePullSrg(Ghast ghast, double x, double y, double z) {
		bossRefactorTF$limitOffensivePull(ghast, x, y, z);
	}

	@Unique
	private void bossRefactorTF$limitOffensivePull(Ghast ghast, double x, double y, double z) {
		// When the trap does not affect the ghast, the setDeltaMovement call is dropped and the
		// ghast keeps its current movement.
		if (bossRefactorTF$trapAffects(ghast)) {
			ghast.m_20334_(x, y, z);
		}
	}

	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/monster/Ghast;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
			require = 0,
			remap = false
	)
	@Group(name = "limitOffensiveDamage", min = 2, max = 2)
	private boolean bossRefactorTF$limitOffensiveDamageMcp(Ghast ghast, DamageSource source, float amount) {
		return bossRefactorTF$limitOffensiveDamage(ghast, source, amount);
	}

	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/monster/Ghast;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
			require = 0,
			remap = false
	)
	@Group(name = "limitOffensiveDamage", min = 2, max = 2)
	private boolean bossRefactorTF$limitOffensiveDamageSrg(Ghast ghast, DamageSource source, float amount) {
		return bossRefactorTF$limitOffensiveDamage(ghast, source, amount);
	}

	@Unique
	private boolean bossRefactorTF$limitOffensiveDamage(Ghast ghast, DamageSource source, float amount) {
		// This short-circuits: when the trap does not affect the ghast, m_6469_ is never called
		// and false goes back to tickActive in its place.
		return bossRefactorTF$trapAffects(ghast) && ghast.m_6469_(source, amount);
	}

	@Redirect(
			method = "tickActive",
			at = @At(value = "INVOKE", target = "Ltwilightforest/entity/monster/CarminiteGhastguard;setInTrap()V"),
			remap = false
	)
	private void bossRefactorTF$limitOffensiveTargetSuppression(CarminiteGhastguard ghast) {
		// This uses the same gate as motion and damage, so setInTrap is skipped only when the trap
		// does not affect this ghast.
		if (bossRefactorTF$trapAffects(ghast)) {
			ghast.setInTrap();
		}
	}

	private boolean bossRefactorTF$trapAffects(Ghast ghast) {
		// Non-Ur-Ghasts, and Ur-Ghasts outside offensive mode, return true at once, so the trap
		// works on them unchanged.
		if (ghast instanceof UrGhast urGhast && UrGhastCombat.isOffensive(urGhast)) {
			return UrGhastCombatRules.trapAffectsOffensiveMode(
					counter,
					80,
					120,
					BossRefactorTwilightForestConfig.UR_GHAST.offensiveTrapDurationMultiplier.get()
			);
		}

		return true;
	}
}
