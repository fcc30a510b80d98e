package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.KnightPhantom;

/**
 * Keeps target goals from ending and choosing again for Knight Phantoms while custom charges are
 * enabled.
 */
@Mixin(TargetGoal.class)
public abstract class KnightPhantomTargetGoalMixin {
	@Shadow
	@Final
	protected Mob f_26135_;

	/**
	 * Returning true at the head keeps a started target goal running for Knight Phantoms while
	 * custom charges pick their targets: it never ends, so its stop never clears their target, and
	 * while it runs it never chooses a target again.
	 */
	@Inject(method = {"canContinueToUse", "m_8045_"}, at = @At("HEAD"), cancellable = true)
	private void bossRefactorTF$stopVanillaTargetSelection(CallbackInfoReturnable<Boolean> callback) {
		if (this.f_26135_ instanceof KnightPhantom && KnightPhantomCombat.customChargesEnabled()) {
			callback.setReturnValue(true);
		}
	}
}
