/*
 * Declares invokers that let PhantomThrowWeaponGoalAccess callers run the goal's private
 * launchAxeAt and launchPicks directly on a goal instance.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.knightphantom.PhantomThrowWeaponGoalAccess;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import twilightforest.entity.ai.goal.PhantomThrowWeaponGoal;

/**
 * Exposes the goal's private weapon-throw methods.
 */
@Mixin(value = PhantomThrowWeaponGoal.class, remap = false)
public interface PhantomThrowWeaponGoalAccessMixin extends PhantomThrowWeaponGoalAccess {
	/**
	 * Mixin fills in each body as a call to the named private method.
	 */
	@Override
	@Invoker("launchAxeAt")
	void bossRefactorTF$launchAxeAt(Entity target);

	@Override
	@Invoker("launchPicks")
	void bossRefactorTF$launchPicks();
}
