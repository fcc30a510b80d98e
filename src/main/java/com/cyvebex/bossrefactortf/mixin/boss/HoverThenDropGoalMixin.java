/*
 * Keeps the Snow Queen's drop warning in step with the hover-then-drop goal. Each tick reports
 * hover progress, and a completed drop is announced before the queen's drop count rises. Stopping
 * the goal clears the warning.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.ai.goal.HoverBaseGoal;
import twilightforest.entity.ai.goal.HoverThenDropGoal;
import twilightforest.entity.boss.SnowQueen;

@Mixin(value = HoverThenDropGoal.class, remap = false)
public abstract class HoverThenDropGoalMixin extends HoverBaseGoal<SnowQueen> {

    @Shadow
    private int hoverTimer;

    @Shadow
    private int dropTimer;

    @Shadow
    @Final
    private int maxHoverTime;

    /**
     * Needed only to extend HoverBaseGoal; the mixin's constructor is not merged into the target.
     */
    protected HoverThenDropGoalMixin(SnowQueen attacker, float hoverHeight, float hoverRadius) {
        super(attacker, hoverHeight, hoverRadius);
    }

    @Inject(method = {"tick", "m_8037_"}, at = @At("TAIL"), remap = false)
    private void bossRefactorTF$updateDropWarning(CallbackInfo callback) {
        // Passes how far hoverTimer has run toward maxHoverTime, with a positive dropTimer as the
        // dropping flag.
        SnowQueenCombat.updateOriginalDropTelegraph(attacker, hoverTimer, maxHoverTime, dropTimer > 0);
    }

    @Redirect(
        method = {"canContinueToUse", "m_8045_"},
        at = @At(
            value = "INVOKE",
            target = "Ltwilightforest/entity/boss/SnowQueen;incrementSuccessfulDrops()V"
        ),
        remap = false
    )
    private void bossRefactorTF$completeDrop(SnowQueen queen) {
        SnowQueenCombat.completeOriginalDrop(queen);
        // The original increment still follows completeOriginalDrop, so the queen's drop count
        // advances just as it would without the redirect.
        queen.incrementSuccessfulDrops();
    }

    @Inject(method = {"stop", "m_8041_"}, at = @At("HEAD"), remap = false)
    private void bossRefactorTF$clearDropWarning(CallbackInfo callback) {
        // Runs at the start of stop, whatever ended the goal, so no warning outlives it.
        SnowQueenCombat.clearOriginalDropTelegraph(attacker);
    }
}
