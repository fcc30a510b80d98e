/*
 * Adjusts or suppresses movement for three bosses at the start of each no-clip move control tick,
 * before the normal movement logic runs. For the Snow Queen it only rewrites the speed field
 * f_24978_ from config and lets the tick go on. For the Ur-Ghast and the Knight Phantom it can
 * switch the operation to WAIT, zero motion through m_20334_ and cancel the tick. A second hook
 * rescales the tick's 0.1 constant through KnightPhantomCombat.adjustedMoveSpeed, so Knight
 * Phantom speed changes take effect without touching f_24978_.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombat;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatAccess;
import com.cyvebex.bossrefactortf.boss.knightphantom.KnightPhantomCombatRules;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombat;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenCombatAccess;
import com.cyvebex.bossrefactortf.boss.urghast.UrGhastCombat;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.ai.control.NoClipMoveControl;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.boss.UrGhast;

@Mixin(value = NoClipMoveControl.class, remap = false)
public abstract class NoClipMoveControlMixin extends MoveControl {
    /**
     * The entity this control moves; each boss branch below is chosen by testing its type.
     */
    @Shadow
    @Final
    private LivingEntity parentEntity;

    protected NoClipMoveControlMixin(Mob mob) {
        super(mob);
    }

    @Inject(method = {"tick", "m_8126_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$holdDuringChargeWindup(CallbackInfo callback) {
        // This branch never cancels the tick. It overrides the speed only while custom combat is
        // active, the phase is not DROP, a MOVE_TO is pending and m_5448_ returns non-null.
        // Execution then falls through to the checks below and the normal tick.
        if (this.parentEntity instanceof SnowQueen snowQueen) {
            if (SnowQueenCombat.customCombatActive(snowQueen)
                    && snowQueen.getCurrentPhase() != SnowQueen.Phase.DROP
                    && this.f_24981_ == MoveControl.Operation.MOVE_TO
                    && snowQueen.m_5448_() != null) {
                this.f_24978_ = BossRefactorTwilightForestConfig.SNOW_QUEEN.chaseSpeedMultiplier.get();
                // Phase two multiplies on top of the chase value, so a chase multiplier of 1.2
                // with a phase-two multiplier of 1.5 gives 1.8.
                if (snowQueen instanceof SnowQueenCombatAccess snowQueenAccess
                        && snowQueenAccess.bossRefactorTF$isSnowQueenSecondPhase()) {
                    this.f_24978_ *= BossRefactorTwilightForestConfig.SNOW_QUEEN.phaseTwoSpeedMultiplier.get();
                }
            }
        }
        // Setting WAIT as well as cancelling keeps the old MOVE_TO from resuming on a later tick.
        if (this.parentEntity instanceof UrGhast ghast && UrGhastCombat.shouldHoldPosition(ghast)) {
            this.f_24981_ = MoveControl.Operation.WAIT;
            ghast.m_20334_(0.0D, 0.0D, 0.0D);
            callback.cancel();
            return;
        }
        if (this.parentEntity instanceof KnightPhantom knightPhantom) {
            // Knight Phantoms without the access interface skip all custom handling.
            if (knightPhantom instanceof KnightPhantomCombatAccess) {
                // When shouldMoveToDestination rejects the move from the current position to the
                // wanted point (f_24975_, f_24976_, f_24977_), the pending move is dropped to
                // WAIT.
                if (KnightPhantomCombat.customChargesEnabled()
                        && this.f_24981_ == MoveControl.Operation.MOVE_TO
                        && !KnightPhantomCombatRules.shouldMoveToDestination(
                        knightPhantom.m_20185_(),
                        knightPhantom.m_20186_(),
                        knightPhantom.m_20189_(),
                        this.f_24975_,
                        this.f_24976_,
                        this.f_24977_)) {
                    this.f_24981_ = MoveControl.Operation.WAIT;
                    knightPhantom.m_20334_(0.0D, 0.0D, 0.0D);
                    callback.cancel();
                    return;
                }
                // The operation is left unchanged here, so the move resumes once parry stun,
                // ATTACK_PLAYER_START and the post-charge hold have all ended.
                if (KnightPhantomCombat.isPossessionOwner(knightPhantom)
                        && (((KnightPhantomCombatAccess) knightPhantom).bossRefactorTF$isParryStunActive()
                        || knightPhantom.getCurrentFormation() == KnightPhantom.Formation.ATTACK_PLAYER_START
                        || KnightPhantomCombat.shouldHoldPostChargePossession(knightPhantom))) {
                    knightPhantom.m_20334_(0.0D, 0.0D, 0.0D);
                    callback.cancel();
                }
            }
        }
    }

    // Scales the acceleration constant by the ratio of the adjusted speed to the current speed modifier.
    @ModifyConstant(method = {"tick", "m_8126_"}, constant = @Constant(doubleValue = 0.1D), remap = false)
    private double bossRefactorTF$adjustKnightPhantomAcceleration(double base) {
        // The zero check prevents division by zero. For example, base 0.1 at speed 1.0 with an
        // adjusted speed of 0.5 returns 0.05.
        if (this.parentEntity instanceof KnightPhantom knightPhantom && this.f_24978_ != 0.0D) {
            double adjustedSpeed = KnightPhantomCombat.adjustedMoveSpeed(knightPhantom, this.f_24978_);
            return base * adjustedSpeed / this.f_24978_;
        }
        return base;
    }
}
