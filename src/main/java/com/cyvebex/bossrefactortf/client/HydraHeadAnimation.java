/*
 * Poses one hydra head's model parts each frame. It first restores the caller's base pose and the
 * head's interpolated yaw. If the parent hydra exposes combat state and a visible skill animates
 * this head, it blends the head toward the locked aim and layers that skill's offsets on top,
 * scaled by a recovery blend. A weak map keyed by hydra keeps the last two synchronized progress
 * values so motion between ticks can be interpolated. The map entry is dropped whenever the
 * visible skill is NONE.
 */
package com.cyvebex.bossrefactortf.client;

import com.cyvebex.bossrefactortf.boss.hydra.HydraCombatAccess;
import com.cyvebex.bossrefactortf.boss.hydra.HydraSkill;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraHeadContainer;

public final class HydraHeadAnimation {
    /**
     * Pi / 180, used to convert degrees to radians and, by dividing, radians back to degrees.
     */
    private static final float DEGREES_TO_RADIANS = 0.017453292F;
    /**
     * Weak keys let an entry vanish once its hydra is no longer referenced elsewhere. apply also
     * removes the entry explicitly when no skill is visible.
     */
    private static final Map<Hydra, ProgressSample> PROGRESS_SAMPLES = new WeakHashMap<>();

    private HydraHeadAnimation() {
    }

    public static void apply(
            HydraHead headEntity,
            ModelPart head,
            ModelPart mouth,
            float baseX,
            float baseY,
            float baseZ,
            float baseZRot,
            float partialTick
    ) {
        // Every skill step below adds to these fields with += and -=, so they must be reset to the
        // base pose on each call or the offsets would pile up frame after frame.
        head.f_104200_ = baseX;
        head.f_104201_ = baseY;
        head.f_104202_ = baseZ;
        head.f_104205_ = baseZRot;
        head.f_104204_ = interpolatedHeadYaw(headEntity, partialTick);

        // Returning at any of these early exits leaves just the base pose and the interpolated
        // yaw.
        Hydra hydra = headEntity.getParent();
        if (hydra == null || !(hydra instanceof HydraCombatAccess access)) {
            return;
        }

        int headIndex = findHeadIndex(hydra, headEntity);
        if (headIndex < 0) {
            return;
        }

        HydraHeadContainer container = hydra.hc[headIndex];
        HydraSkill skill = access.bossRefactorTF$getVisibleHydraSkill();
        // Clearing the sample means the next skill starts from its own synchronized value instead
        // of lerping from stale progress.
        if (skill == HydraSkill.NONE) {
            PROGRESS_SAMPLES.remove(hydra);
            return;
        }

        // Inactive heads are left alone. So is any head that the skill does not drive.
        if (!container.isActive() || !animatesHead(skill, headIndex, access.bossRefactorTF$getVisibleHydraHeadIndex())) {
            return;
        }

        float animationProgress = interpolatedProgress(
                hydra,
                skill,
                access.bossRefactorTF$getVisibleHydraHeadIndex(),
                access.bossRefactorTF$getVisibleHydraActionProgress(),
                partialTick
        );
        // While recovering, the pose is frozen at the progress where recovery began and faded by
        // the ratio of live progress to that start. For example, a start of 0.8 and a live 0.4
        // give a ratio of 0.5 and a blend of 0.5. A start at or below 0.0001 keeps the blend at 1
        // and avoids a near-zero divide.
        boolean recovering = access.bossRefactorTF$isVisibleHydraRecovering();
        float recoveryStart = access.bossRefactorTF$getVisibleHydraRecoveryStartProgress();
        float progress = recovering ? recoveryStart : animationProgress;
        float blend = recovering && recoveryStart > 0.0001F
                ? smoothStep(0.0F, 1.0F, animationProgress / recoveryStart)
                : 1.0F;
        // SWEEP turns toward the locked horizontal direction; every other skill turns toward the
        // locked point. SLAM's aim weight is 0, so its aim call returns at once.
        float aimWeight = aimWeight(skill, progress) * blend;
        if (skill == HydraSkill.SWEEP) {
            aimAtLockedDirection(head, access, aimWeight);
        } else {
            aimAtLockedPoint(headEntity, head, access, aimWeight);
        }

        switch (skill) {
            case BITE -> applyBite(head, mouth, progress, blend);
            case SWEEP -> applySweep(head, mouth, progress, blend);
            case SLAM -> applySlam(head, mouth, progress, blend);
            case FIRE_LORD -> applyFireLord(head, mouth, progress, blend);
            case EVIL_FIREBALL -> applyEvilFireball(head, mouth, progress, blend);
            default -> {
            }
        }
    }

    /**
     * Finds the head by identity in the parent's container array and returns -1 if it is not
     * there.
     */
    private static int findHeadIndex(Hydra hydra, HydraHead headEntity) {
        for (int index = 0; index < hydra.hc.length; index++) {
            if (hydra.hc[index].headEntity == headEntity) {
                return index;
            }
        }
        return -1;
    }

    /**
     * FIRE_LORD moves every active head. Custom melee skills and EVIL_FIREBALL move only the head
     * at the visible index.
     */
    private static boolean animatesHead(HydraSkill skill, int headIndex, int visibleHeadIndex) {
        return skill == HydraSkill.FIRE_LORD
                || ((skill.isCustomMelee() || skill == HydraSkill.EVIL_FIREBALL) && headIndex == visibleHeadIndex);
    }

    private static float interpolatedProgress(
            Hydra hydra,
            HydraSkill skill,
            int headIndex,
            float synchronizedProgress,
            float partialTick
    ) {
        // The sample is keyed by the visible head index, so several heads animated in one frame
        // share it.
        ProgressSample sample = PROGRESS_SAMPLES.computeIfAbsent(hydra, ignored -> new ProgressSample());

        // A new skill or head resets both ends to the new value, so nothing is lerped across a
        // change of skill or head.
        if (sample.skill != skill || sample.headIndex != headIndex) {
            sample.skill = skill;
            sample.headIndex = headIndex;
            sample.previous = synchronizedProgress;
            sample.current = synchronizedProgress;
        } else if (Float.compare(sample.current, synchronizedProgress) != 0) {
            sample.previous = sample.current;
            sample.current = synchronizedProgress;
        }

        // Example: with previous 0.4, current 0.5 and a partial tick of 0.5, the result is 0.45.
        return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F), sample.previous, sample.current);
    }

    private static void aimAtLockedPoint(HydraHead headEntity, ModelPart head, HydraCombatAccess access, float weight) {
        if (weight <= 0.0F) {
            return;
        }

        Vec3 offset = new Vec3(
                access.bossRefactorTF$getVisibleHydraLockedX() - headEntity.m_20185_(),
                access.bossRefactorTF$getVisibleHydraLockedY() - headEntity.m_20186_(),
                access.bossRefactorTF$getVisibleHydraLockedZ() - headEntity.m_20189_()
        );
        // A point straight above or below has almost no horizontal offset and so no defined yaw;
        // the method leaves the pose untouched then.
        double horizontalDistance = Math.sqrt(offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_);
        if (horizontalDistance < 0.0001) {
            return;
        }

        // Yaw uses atan2(-x, z). Pitch uses atan2(-y, horizontal), then is clamped to ±1.15
        // radians before blending by weight.
        float desiredYaw = (float) Math.atan2(-offset.f_82479_, offset.f_82481_);
        float desiredPitch = (float) Math.atan2(-offset.f_82480_, horizontalDistance);
        head.f_104204_ = lerpRadians(head.f_104204_, desiredYaw, weight);
        head.f_104203_ = Mth.m_14179_(weight, head.f_104203_, Mth.m_14036_(desiredPitch, -1.15F, 1.15F));
    }

    private static void aimAtLockedDirection(ModelPart head, HydraCombatAccess access, float weight) {
        if (weight <= 0.0F) {
            return;
        }

        double directionX = access.bossRefactorTF$getVisibleHydraDirectionX();
        double directionZ = access.bossRefactorTF$getVisibleHydraDirectionZ();
        // A near-zero horizontal direction gives no usable yaw, so the sweep keeps its current
        // facing.
        if (directionX * directionX + directionZ * directionZ < 1.0E-6) {
            return;
        }

        float desiredYaw = (float) Math.atan2(-directionX, directionZ);
        head.f_104204_ = lerpRadians(head.f_104204_, desiredYaw, weight);
    }

    /**
     * The mouth opens over 0.02–0.38 and the head lunges over 0.45–0.92, pushing z back by up to
     * 9. Closing over 0.82–1 shuts the mouth only partly: at progress 1, close is 1 and mouthOpen
     * ends at 0.55.
     */
    private static void applyBite(ModelPart head, ModelPart mouth, float progress, float blend) {
        float open = smoothStep(0.02F, 0.38F, progress);
        float lunge = smoothStep(0.45F, 0.92F, progress);
        float close = smoothStep(0.82F, 1.0F, progress);
        float mouthOpen = open * (1.0F - close * 0.45F);
        head.f_104203_ -= mouthOpen * 0.22F * blend;
        mouth.f_104203_ += mouthOpen * 1.25F * blend;
        head.f_104202_ -= lunge * 9.0F * blend;
    }

    private static void applySweep(ModelPart head, ModelPart mouth, float progress, float blend) {
        // Pose eases in over the first 20%. Then the sweep swings yaw from +75° to -75°, pitch
        // from -38° to +30° and roll from -18° to +14°. At progress 0.6 the sweep value is 0.5, so
        // the yaw offset is 0°.
        float pose = smoothStep(0.0F, 0.20F, progress);
        float sweep = smoothStep(0.20F, 1.0F, progress);
        head.f_104204_ += Mth.m_14179_(sweep, 75.0F, -75.0F) * DEGREES_TO_RADIANS * pose * blend;
        head.f_104203_ += Mth.m_14179_(sweep, -38.0F, 30.0F) * DEGREES_TO_RADIANS * pose * blend;
        head.f_104205_ += Mth.m_14179_(sweep, -18.0F, 14.0F) * DEGREES_TO_RADIANS * pose * blend;
        head.f_104202_ -= pose * 2.0F * blend;
        mouth.f_104203_ += pose * 0.42F * blend;
    }

    private static void applySlam(ModelPart head, ModelPart mouth, float progress, float blend) {
        // The head rears to -68° pitch once pose has eased in over the first 18%. From 0.55 to 1
        // the drop swings it to +66° while y moves from -4 to +5.
        float pose = smoothStep(0.0F, 0.18F, progress);
        float drop = smoothStep(0.55F, 1.0F, progress);
        head.f_104203_ += Mth.m_14179_(drop, -68.0F, 66.0F) * DEGREES_TO_RADIANS * pose * blend;
        head.f_104201_ += Mth.m_14179_(drop, -4.0F, 5.0F) * pose * blend;
        head.f_104202_ -= Mth.m_14179_(drop, 1.0F, 3.0F) * pose * blend;
        mouth.f_104203_ += Mth.m_14179_(drop, 0.25F, 0.70F) * pose * blend;
    }

    private static void applyFireLord(ModelPart head, ModelPart mouth, float progress, float blend) {
        float pose = smoothStep(0.0F, 0.18F, progress);
        // The sine of progress × 12π makes six full mouth pulses of ±0.08 radians across progress
        // 0 to 1.
        float pulse = 0.08F * Mth.m_14031_(progress * (float) Math.PI * 12.0F);
        head.f_104203_ += pose * 0.42F * blend;
        head.f_104201_ += pose * 2.0F * blend;
        head.f_104202_ -= pose * 2.0F * blend;
        mouth.f_104203_ += pose * (0.92F + pulse) * blend;
    }

    private static void applyEvilFireball(ModelPart head, ModelPart mouth, float progress, float blend) {
        float pose = smoothStep(0.0F, 0.28F, progress);
        // The sine of progress × 8π gives four mouth pulses of ±0.06 over the whole cast.
        float pulse = 0.06F * Mth.m_14031_(progress * (float) Math.PI * 8.0F);
        head.f_104203_ += pose * 0.18F * blend;
        head.f_104202_ -= pose * 2.5F * blend;
        mouth.f_104203_ += pose * (1.05F + pulse) * blend;
    }

    /**
     * Each ramp matches its skill's pose ramp, except BITE, whose aim fades in later over
     * 0.25–0.55. Skills not listed, SLAM among them, get no aim.
     */
    private static float aimWeight(HydraSkill skill, float progress) {
        return switch (skill) {
            case BITE -> smoothStep(0.25F, 0.55F, progress);
            case SWEEP -> smoothStep(0.0F, 0.20F, progress);
            case FIRE_LORD -> smoothStep(0.0F, 0.18F, progress);
            case EVIL_FIREBALL -> smoothStep(0.0F, 0.28F, progress);
            default -> 0.0F;
        };
    }

    /**
     * This is the cubic Hermite curve 3t² − 2t³ on t clamped to 0–1, so it is flat at both ends.
     * Every call site passes end greater than start.
     */
    private static float smoothStep(float start, float end, float value) {
        float normalized = Mth.m_14036_((value - start) / (end - start), 0.0F, 1.0F);
        return normalized * normalized * (3.0F - 2.0F * normalized);
    }

    /**
     * Wrapping the gap in degrees makes the blend take the short way round. For example, from 170°
     * to -170° it moves +20° rather than -340°.
     */
    private static float lerpRadians(float start, float end, float progress) {
        float delta = Mth.m_14177_((end - start) / DEGREES_TO_RADIANS) * DEGREES_TO_RADIANS;
        return start + delta * progress;
    }

    /**
     * The wrapped delta keeps a yaw crossing ±180° from spinning the long way. The result is
     * returned in radians for the model part.
     */
    private static float interpolatedHeadYaw(HydraHead headEntity, float partialTick) {
        float previousYaw = headEntity.f_19859_;
        float yawDelta = Mth.m_14177_(headEntity.m_146908_() - previousYaw);
        return (previousYaw + yawDelta * Mth.m_14036_(partialTick, 0.0F, 1.0F)) * DEGREES_TO_RADIANS;
    }

    /**
     * The NONE skill and -1 index never match a live call, so the first call on a new sample
     * always takes the reset branch.
     */
    private static final class ProgressSample {
        private HydraSkill skill = HydraSkill.NONE;
        private int headIndex = -1;
        private float previous;
        private float current;
    }
}
