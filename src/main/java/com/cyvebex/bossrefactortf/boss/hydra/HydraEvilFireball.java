/*
 * Drives a homing fireball that a Hydra launches at one player. initialize sets the owner, target,
 * start point and heading. Each call of m_8119_ then turns the synced unit heading toward the
 * target by a limited angle, rebuilds velocity from the configured speed, tests for a hit, moves
 * and counts age. Hits go to HydraCombat.explodeEvilFireball while the owner is a Hydra. On the
 * side where m_5776_ is false, an aura calls HydraCombat.damageEvilFireballAura at intervals, and
 * the fireball ends once age reaches the configured lifetime.
 */
package com.cyvebex.bossrefactortf.boss.hydra;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraPart;

public final class HydraEvilFireball extends Projectile implements ItemSupplier {
    /**
     * The heading is held as three synced floats. After the defaults, setLockedDirection does
     * every write and keeps them a unit vector; updateLockedVelocity scales them by speed.
     */
    private static final EntityDataAccessor<Float> DIRECTION_X = SynchedEntityData.m_135353_(
            HydraEvilFireball.class, EntityDataSerializers.f_135029_
    );
    private static final EntityDataAccessor<Float> DIRECTION_Y = SynchedEntityData.m_135353_(
            HydraEvilFireball.class, EntityDataSerializers.f_135029_
    );
    private static final EntityDataAccessor<Float> DIRECTION_Z = SynchedEntityData.m_135353_(
            HydraEvilFireball.class, EntityDataSerializers.f_135029_
    );
    /**
     * Passed as the last argument to explodeEvilFireball; set only by initialize and m_7378_.
     */
    private static final EntityDataAccessor<Boolean> PHASE_TWO = SynchedEntityData.m_135353_(
            HydraEvilFireball.class, EntityDataSerializers.f_135035_
    );

    /**
     * Counted after each move on both sides, and saved as Age; it drives the lifetime and aura
     * timing.
     */
    private int age;
    /**
     * Only the UUID is kept, and the player is looked up again on every heading update; null turns
     * homing off.
     */
    @Nullable
    private UUID targetId;

    public HydraEvilFireball(EntityType<? extends HydraEvilFireball> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // The heading starts as (0, 0, 1), i.e. +Z, so an uninitialized fireball still has a unit
        // direction.
        m_20088_().m_135372_(DIRECTION_X, 0.0F);
        m_20088_().m_135372_(DIRECTION_Y, 0.0F);
        m_20088_().m_135372_(DIRECTION_Z, 1.0F);
        m_20088_().m_135372_(PHASE_TWO, false);
    }

    /**
     * The target must be non-null. The heading is stored before updateTrackingDirection reads it
     * as the current direction, and velocity is rebuilt last so it matches the heading after that
     * first turn.
     */
    public void initialize(Hydra owner, Player target, Vec3 origin, Vec3 direction, boolean phaseTwo) {
        m_5602_(owner);
        targetId = target.m_20148_();
        m_146884_(origin);
        setLockedDirection(direction);
        m_20088_().m_135381_(PHASE_TWO, phaseTwo);
        updateTrackingDirection();
        updateLockedVelocity();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This runs before any move, so a fireball whose age already meets the lifetime, such as
        // one loaded that way or after the setting was lowered, ends without another step.
        if (!m_9236_().m_5776_()
                && age >= BossRefactorTwilightForestConfig.HYDRA.evilFireballLifetimeTicks.get()) {
            m_146870_();
            return;
        }

        // The heading is refreshed before the hit test and the move, so both use this call's turn.
        updateTrackingDirection();
        updateLockedVelocity();

        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hitResult);
        }

        // If handling a hit left m_213877_ true, the move, age count, particles and aura are all
        // skipped.
        if (m_213877_()) {
            return;
        }

        m_146884_(m_20182_().m_82549_(m_20184_()));
        age++;

        // Here only a mid-height particle is spawned before returning, so aura damage and the
        // final lifetime end happen only where m_5776_ is false.
        if (m_9236_().m_5776_()) {
            m_9236_().m_7106_(
                    ParticleTypes.f_123744_,
                    m_20185_(),
                    m_20186_() + m_20206_() * 0.5D,
                    m_20189_(),
                    0.0D,
                    0.0D,
                    0.0D
            );
            return;
        }

        // The aura pulses no more often than once per second.
        int auraInterval = BossRefactorTwilightForestConfig.HYDRA.evilFireballAuraIntervalTicks.get();
        // Example: a configured 10 becomes 20. Because age is counted before this check, pulses
        // fall on ages 20, 40, 60 and never on 0.
        auraInterval = Math.max(20, auraInterval);
        if (age % auraInterval == 0 && m_19749_() instanceof Hydra hydra) {
            HydraCombat.damageEvilFireballAura(this, hydra);
        }

        // Example: with a lifetime of 100, the step that takes age from 99 to 100 still moves and
        // may pulse, and then ends here.
        if (age >= BossRefactorTwilightForestConfig.HYDRA.evilFireballLifetimeTicks.get()) {
            m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        if (m_9236_().m_5776_()) {
            return;
        }

        // With a Hydra owner, the hit point and phase flag go to explodeEvilFireball, and this
        // branch does not call m_146870_ itself.
        if (m_19749_() instanceof Hydra hydra && !hydra.m_213877_()) {
            HydraCombat.explodeEvilFireball(this, hydra, hitResult.m_82450_(), isPhaseTwo());
            return;
        }

        m_146870_();
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // This is the hit filter used in m_8119_. It rejects the owner and any HydraPart parented
        // to it before deferring to the base check.
        return target != m_19749_()
                && !(target instanceof HydraPart part && part.getParent() == m_19749_())
                && super.m_5603_(target);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
        tag.m_128350_("DirectionX", m_20088_().m_135370_(DIRECTION_X));
        tag.m_128350_("DirectionY", m_20088_().m_135370_(DIRECTION_Y));
        tag.m_128350_("DirectionZ", m_20088_().m_135370_(DIRECTION_Z));
        tag.m_128379_("PhaseTwo", isPhaseTwo());
        if (targetId != null) {
            tag.m_128362_("Target", targetId);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing or zero heading falls back to +Z through setLockedDirection. Velocity is
        // recomputed with the current speed setting rather than restored.
        age = Math.max(0, tag.m_128451_("Age"));
        setLockedDirection(new Vec3(
                tag.m_128457_("DirectionX"),
                tag.m_128457_("DirectionY"),
                tag.m_128457_("DirectionZ")
        ));
        m_20088_().m_135381_(PHASE_TWO, tag.m_128471_("PhaseTwo"));
        targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        updateLockedVelocity();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(Items.f_42613_);
    }

    private boolean isPhaseTwo() {
        return m_20088_().m_135370_(PHASE_TWO);
    }

    // Falls back to +Z when the direction is unusable, then stores it normalized.
    private void setLockedDirection(Vec3 direction) {
        // Example: (3, 0, 4) is stored as (0.6, 0, 0.8). A NaN or infinite component, or
        // m_82556_() below 1.0E-6, gives (0, 0, 1).
        if (!Double.isFinite(direction.f_82479_)
                || !Double.isFinite(direction.f_82480_)
                || !Double.isFinite(direction.f_82481_)
                || direction.m_82556_() < 1.0E-6D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }
        Vec3 normalized = direction.m_82541_();
        m_20088_().m_135381_(DIRECTION_X, (float) normalized.f_82479_);
        m_20088_().m_135381_(DIRECTION_Y, (float) normalized.f_82480_);
        m_20088_().m_135381_(DIRECTION_Z, (float) normalized.f_82481_);
    }

    private void updateLockedVelocity() {
        // Speed is read fresh on each call. Example: speed 0.5 with heading (0.6, 0, 0.8) gives
        // (0.3, 0, 0.4).
        double speed = BossRefactorTwilightForestConfig.HYDRA.evilFireballSpeed.get();
        m_20334_(
                m_20088_().m_135370_(DIRECTION_X) * speed,
                m_20088_().m_135370_(DIRECTION_Y) * speed,
                m_20088_().m_135370_(DIRECTION_Z) * speed
        );
    }

    // Turns toward the tracked player's mid-body, limited by the configured turn angle.
    private void updateTrackingDirection() {
        // The heading is left unchanged unless the level is a ServerLevel and the id resolves
        // there to a Player with m_6084_ true and m_7500_ and m_5833_ false. Elsewhere the synced
        // heading is kept as is.
        if (!(m_9236_() instanceof ServerLevel serverLevel)
                || targetId == null
                || !(serverLevel.m_8791_(targetId) instanceof Player target)
                || !target.m_6084_()
                || target.m_7500_()
                || target.m_5833_()) {
            return;
        }

        Vec3 desiredDirection = target.m_20182_()
                .m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                .m_82546_(m_20182_());
        Vec3 currentDirection = new Vec3(
                m_20088_().m_135370_(DIRECTION_X),
                m_20088_().m_135370_(DIRECTION_Y),
                m_20088_().m_135370_(DIRECTION_Z)
        );
        // The turn limit is evilFireballTrackingTurnDegrees. The result is renormalized, or
        // replaced by +Z, in setLockedDirection.
        setLockedDirection(HydraCombatRules.turnToward(
                currentDirection,
                desiredDirection,
                BossRefactorTwilightForestConfig.HYDRA.evilFireballTrackingTurnDegrees.get()
        ));
    }
}
