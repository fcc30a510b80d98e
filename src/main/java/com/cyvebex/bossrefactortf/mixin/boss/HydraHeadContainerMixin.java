/*
 * Extends the hydra's head container to serve two extra heads at indices 7 and 8. The
 * constructor's per-head arrays are widened, and setupStateRotations then fills the new heads'
 * animation maps by copying heads 5 and 6 with opposite yaw offsets. Necks for the new heads are
 * placed at their own rotated offsets instead of by the original method. The second hurt call in
 * executeAttacks is redirected so that HydraCombat applies mixed fire damage when custom combat is
 * on.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.hydra.HydraCombat;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHeadContainer;

@Mixin(value = HydraHeadContainer.class, remap = false)
public abstract class HydraHeadContainerMixin {

    /**
     * Number of distinct animation states expected across all heads; both the union of states and
     * each finished copy must match it.
     */
    @Unique
    private static final int BOSS_REFACTOR_TF$VANILLA_STATE_COUNT = 17;

    @Shadow
    @Final
    private Hydra hydra;

    @Shadow
    @Final
    private int headNum;

    @Shadow
    @Final
    private Map<Object, Float>[] stateNeckLength;

    @Shadow
    @Final
    private Map<Object, Float>[] stateXRotations;

    @Shadow
    @Final
    private Map<Object, Float>[] stateYRotations;

    @Shadow
    @Final
    private Map<Object, Float>[] stateMouthOpen;

    @Shadow
    protected abstract void setNeckPosition(double x, double y, double z, float rotation);

    // Grow the per-head animation arrays from 7 to 9 slots for the two extra heads
    @ModifyConstant(
        method = "<init>",
        constant = @Constant(intValue = 7),
        require = 5,
        remap = false
    )
    private int bossRefactorTF$expandHeadAnimationArrays(int original) {
        // require = 5 makes loading fail unless at least five int constants of 7 are matched in
        // the constructor, and every matched 7 becomes 9.
        return 9;
    }

    @Inject(method = "setupStateRotations", at = @At("TAIL"), remap = false)
    private void bossRefactorTF$addExpandedHeadAnimations(CallbackInfo callback) {
        // Head 7 copies head 5 with yaw shifted by +30 degrees, and head 8 copies head 6 with -30;
        // neck length, X rotation and mouth values are copied unchanged.
        bossRefactorTF$copyCompleteStateMap(stateNeckLength, 5, 7, 0.0F);
        bossRefactorTF$copyCompleteStateMap(stateXRotations, 5, 7, 0.0F);
        bossRefactorTF$copyCompleteStateMap(stateYRotations, 5, 7, 30.0F);
        bossRefactorTF$copyCompleteStateMap(stateMouthOpen, 5, 7, 0.0F);

        bossRefactorTF$copyCompleteStateMap(stateNeckLength, 6, 8, 0.0F);
        bossRefactorTF$copyCompleteStateMap(stateXRotations, 6, 8, 0.0F);
        bossRefactorTF$copyCompleteStateMap(stateYRotations, 6, 8, -30.0F);
        bossRefactorTF$copyCompleteStateMap(stateMouthOpen, 6, 8, 0.0F);
    }

    @Unique
    private static void bossRefactorTF$copyCompleteStateMap(
        Map<Object, Float>[] maps,
        int sourceIndex,
        int targetIndex,
        float offset
    ) {
        Map<Object, Float> source = maps[sourceIndex];
        Map<Object, Float> target = maps[targetIndex];
        // Both maps must already exist, or the copy fails at once instead of leaving a head
        // without animations.
        if (source == null || target == null) {
            throw new IllegalStateException("Hydra head animation maps were not initialized");
        }
        // The expected states are the union over every head's map, so a state missing from the
        // source is still filled in for the target.
        Set<Object> states = new HashSet<>();
        for (Map<Object, Float> map : maps) {
            if (map != null) {
                states.addAll(map.keySet());
            }
        }
        if (states.size() != BOSS_REFACTOR_TF$VANILLA_STATE_COUNT) {
            throw new IllegalStateException(
                "Unexpected Hydra head animation state count: " + states.size()
            );
        }
        for (Object state : states) {
            Float value = source.get(state);
            if (value == null) {
                // Fall back to the first head that defines this state
                for (Map<Object, Float> candidates : maps) {
                    if (candidates != null && candidates.containsKey(state)) {
                        value = candidates.get(state);
                        break;
                    }
                }
            }
            if (value != null) {
                // A zero offset stores the value unchanged; otherwise the shifted yaw is wrapped,
                // so 170 + 30 = 200 is stored as -160.
                target.put(
                    state,
                    offset == 0.0F
                        ? value
                        : bossRefactorTF$wrapDegrees(value + offset)
                );
            }
        }
        if (target.size() != BOSS_REFACTOR_TF$VANILLA_STATE_COUNT) {
            throw new IllegalStateException("Expanded Hydra head animation map is incomplete");
        }
    }

    @Unique
    private static float bossRefactorTF$wrapDegrees(float value) {
        // The result lies in [-180, 180). Java's % keeps the sign of the dividend, so -400 gives
        // -40 and is left alone, -200 becomes 160, and exactly 180 becomes -180.
        float wrapped = value % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    @Inject(method = "setNeckPosition()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void bossRefactorTF$positionExpandedHeadNecks(CallbackInfo callback) {
        // Heads other than 7 and 8 fall through to the original method.
        if (headNum != 7 && headNum != 8) {
            return;
        }
        Vec3 rootOffset = headNum == 7
            ? new Vec3(-1.0, 3.0, 5.0)
            : new Vec3(1.0, 3.0, 5.0);
        float angle = headNum == 7 ? 165.0F : -165.0F;
        // Each new head's root offset is rotated about the Y axis by the body yaw plus 165 or -165
        // degrees, converted to radians. For head 7 with a body yaw of 15, the angle is -(15 +
        // 165) = -180 degrees, which turns (-1, 3, 5) into (1, 3, -5).
        Vec3 rotatedOffset = rootOffset.m_82524_(-(hydra.f_20883_ + angle) * 3.1415927F / 180.0F);
        setNeckPosition(
            hydra.m_20185_() + rotatedOffset.f_82479_,
            hydra.m_20186_() + rotatedOffset.f_82480_,
            hydra.m_20189_() + rotatedOffset.f_82481_,
            hydra.f_20883_
        );
        // Cancelling keeps the original body from running for these two heads.
        callback.cancel();
    }

    @Redirect(
        method = "executeAttacks",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            ordinal = 1
        ),
        require = 0,
        remap = false
    )
    @Group(name = "mixedFlameBreathDamage", min = 1, max = 1)
    private boolean bossRefactorTF$applyMixedFlameBreathDamageMcp(
        Entity target,
        DamageSource source,
        float amount
    ) {
        // The two redirects differ only in the hurt method name they match, and both target the
        // second hurt call in executeAttacks. Each may match nothing on its own, while the group's
        // min and max of 1 require exactly one of them to apply.
        return bossRefactorTF$applyMixedFlameBreathDamage(target, source, amount);
    }

    @Redirect(
        method = "executeAttacks",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            ordinal = 1
        ),
        require = 0,
        remap = false
    )
    @Group(name = "mixedFlameBreathDamage", min = 1, max = 1)
    private boolean bossRefactorTF$applyMixedFlameBreathDamageSrg(
        Entity target,
        DamageSource source,
        float amount
    ) {
        return bossRefactorTF$applyMixedFlameBreathDamage(target, source, amount);
    }

    @Unique
    private boolean bossRefactorTF$applyMixedFlameBreathDamage(
        Entity target,
        DamageSource source,
        float amount
    ) {
        HydraHeadContainer container = (HydraHeadContainer) (Object) this;
        // With custom combat off, the original hurt runs with the unchanged source; otherwise the
        // source is not used, and HydraCombat receives the head entity and the hydra instead.
        return HydraCombat.customCombatEnabled()
            ? HydraCombat.hurtWithMixedFire(target, container.headEntity, hydra, amount)
            : target.m_6469_(source, amount);
    }
}
