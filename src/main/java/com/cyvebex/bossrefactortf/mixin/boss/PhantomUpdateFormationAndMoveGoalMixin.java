/*
 * Hands the Knight Phantom formation goal over to KnightPhantomCombat. While custom charges are
 * enabled, canUse reports false and tick returns early, so the goal's own formation loop is
 * skipped. Charge selection and formation switching are cancelled whenever their
 * KnightPhantomCombat call returns true. Every destination is clamped and steered away from the
 * player after the original computes it.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatAccess;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.PhantomUpdateFormationAndMoveGoal;
import twilightforest.entity.boss.KnightPhantom;

@Mixin(value = PhantomUpdateFormationAndMoveGoal.class, remap = false)
public abstract class PhantomUpdateFormationAndMoveGoalMixin {
    /**
     * The knight this goal drives; each hook passes it to KnightPhantomCombat.
     */
    @Shadow
    @Final
    private KnightPhantom boss;

    @Inject(method = {"canUse", "m_8036_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$disableVanillaFormationGoal(CallbackInfoReturnable<Boolean> callback) {
        if (KnightPhantomCombat.customChargesEnabled()) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = {"tick", "m_8037_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$runCustomFormationTick(CallbackInfo callback) {
        if (KnightPhantomCombat.customChargesEnabled()) {
            callback.cancel();
        }
    }

    /**
     * A true result means the combat code has handled the pick, so the random selection is
     * skipped; false lets it run.
     */
    @Inject(method = "makeARandomKnightCharge", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$startSequentialChargeRound(List<KnightPhantom> knights, CallbackInfo callback) {
        if (KnightPhantomCombat.replaceRandomChargeSelection(this.boss, knights)) {
            callback.cancel();
        }
    }

    /**
     * As with charge selection, the original switch runs only when the combat call returns false.
     */
    @Inject(method = "switchToNextFormation", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$advanceSequentialCharge(CallbackInfo callback) {
        if (KnightPhantomCombat.advanceCustomChargeFormation(this.boss)) {
            callback.cancel();
        }
    }

    /**
     * Only the possession owner in ATTACK_PLAYER_ATTACK is redirected. It goes to the post-charge
     * possession point while that is active, and otherwise to its charge position. Other knights
     * keep the original target.
     */
    @Inject(method = "getAttackPlayerPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$makeEveryKnightCharge(CallbackInfoReturnable<Vec3> callback) {
        if (KnightPhantomCombat.customChargesEnabled()
                && this.boss instanceof KnightPhantomCombatAccess access
                && KnightPhantomCombat.isPossessionOwner(this.boss)
                && this.boss.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_ATTACK) {
            callback.setReturnValue(access.bossRefactorTF$isPostChargePossessionActive()
                    ? KnightPhantomCombat.postChargePossessionDestination(this.boss)
                    : Vec3.m_82528_(this.boss.getChargePos()));
        }
    }

    /**
     * Runs at RETURN, and unlike the other hooks it is not gated on custom charges. The ceiling
     * clamp runs first, so player avoidance works on the clamped point.
     */
    @Inject(method = "getDestination", at = @At("RETURN"), cancellable = true, remap = false)
    private void bossRefactorTF$avoidPlayerInsideArena(CallbackInfoReturnable<Vec3> callback) {
        Vec3 clamped = KnightPhantomCombat.clampToFlightCeiling(this.boss, callback.getReturnValue());
        callback.setReturnValue(KnightPhantomCombat.avoidPlayerWithinArena(this.boss, clamped));
    }
}
