// Stand-in for Twilight Forest's Ur-Ghast boss: a Carminite Ghastguard that flies between the
// ghast traps round its home, spits giant fireballs, throws a tantrum once it has taken enough
// damage and calls ghasts to the traps.
package twilightforest.entity.boss;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import twilightforest.block.entity.GhastTrapBlockEntity;
import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.ai.goal.UrGhastFlightGoal;
import twilightforest.entity.ai.control.NoClipMoveControl;
import twilightforest.entity.monster.CarminiteGhastguard;
import twilightforest.entity.projectile.UrGhastFireball;
import twilightforest.init.TFEntities;
import twilightforest.init.TFSounds;

public class UrGhast extends CarminiteGhastguard {
    private static final EntityDataAccessor<Boolean> DATA_TANTRUM = SynchedEntityData.m_135353_(UrGhast.class, EntityDataSerializers.f_135035_);
    private static final int TRAP_SCAN_RANGE = 32;

    private float damageUntilNextPhase;

    public UrGhast(EntityType<? extends UrGhast> type, Level level) {
        super(type, level);
        f_21342_ = new NoClipMoveControl(this);
        resetDamageUntilNextPhase();
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22281_, 0.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_TANTRUM, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(5, new UrGhastFlightGoal(this));
        this.f_21345_.m_25352_(7, new GhastguardAttackGoal(this));
    }

    /** Targets the nearest player in its follow range, and nobody when none is in range. */
    @Override
    protected void m_8024_() {
        Player nearest = null;
        double range = m_21133_(Attributes.f_22277_);
        for (Player player : m_9236_().m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_() || m_20280_(player) > range * range) continue;
            if (nearest == null || m_20280_(player) < m_20280_(nearest)) nearest = player;
        }
        this.m_6710_(nearest);
        super.m_8024_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // On the client a tantrum shows as smoke round the ghast.
        if (m_9236_().m_5776_() && isInTantrum()) {
            m_9236_().m_7106_(ParticleTypes.f_123811_, m_20185_(), m_20186_() + m_20206_() / 2.0F, m_20189_(), 0.0D, 0.0D, 0.0D);
        }
    }

    /** A tantrum divides the damage taken; out of a tantrum enough damage starts one. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInTantrum()) amount /= 10.0F;
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !isInTantrum()) {
            this.damageUntilNextPhase -= amount;
            if (this.damageUntilNextPhase <= 0.0F) {
                setInTantrum(true);
                resetDamageUntilNextPhase();
            }
        }
        return hurt;
    }

    public void resetDamageUntilNextPhase() {
        this.damageUntilNextPhase = 18.0F;
    }

    public boolean isInTantrum() {
        return f_19804_.m_135370_(DATA_TANTRUM);
    }

    public void setInTantrum(boolean inTantrum) {
        f_19804_.m_135381_(DATA_TANTRUM, inTantrum);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return TFSounds.UR_GHAST_HURT.get();
    }

    @Override
    public SoundEvent getWarnSound() {
        return TFSounds.UR_GHAST_WARN.get();
    }

    @Override
    public SoundEvent getFireSound() {
        return TFSounds.UR_GHAST_SHOOT.get();
    }

    /** A giant fireball at the target; a tantrum adds more, flying beside the first, one on each side. */
    @Override
    public void spitFireball() {
        LivingEntity target = m_5448_();
        if (target == null) return;
        Vec3 aim = target.m_20182_().m_82546_(m_20182_().m_82520_(0.0D, m_20206_() / 2.0F, 0.0D));
        shootGiantFireball(aim, Vec3.f_82478_);
        if (isInTantrum()) {
            Vec3 side = new Vec3(-aim.f_82481_, 0.0D, aim.f_82479_).m_82541_().m_82490_(4.0D);
            for (int extra = 0; extra < 2; extra++) {
                shootGiantFireball(aim, extra == 0 ? side : side.m_82548_());
            }
        }
    }

    private void shootGiantFireball(Vec3 aim, Vec3 offset) {
        UrGhastFireball fireball = new UrGhastFireball(m_9236_(), this, aim.f_82479_, aim.f_82480_, aim.f_82481_);
        fireball.m_146884_(fireball.m_20182_().m_82549_(offset));
        m_9236_().m_7967_(fireball);
    }

    /** A Carminite Ghastguard above each trap. */
    public void spawnGhastsAtTraps() {
        for (BlockPos trap : getTrapLocations()) {
            CarminiteGhastguard ghast = TFEntities.CARMINITE_GHASTGUARD.get().m_20615_(m_9236_());
            ghast.m_7678_(trap.m_123341_() + 0.5D, trap.m_123342_() + 1.0D, trap.m_123343_() + 0.5D, m_217043_().m_188501_() * 360.0F, 0.0F);
            m_9236_().m_7967_(ghast);
        }
    }

    /** The ghast traps within range of the scan point. */
    public List<BlockPos> getTrapLocations() {
        BlockPos scan = getLogicalScanPoint();
        List<BlockPos> traps = new ArrayList<>();
        for (BlockEntity blockEntity : m_9236_().blockEntities()) {
            BlockPos pos = blockEntity.getPos();
            if (blockEntity instanceof GhastTrapBlockEntity && Math.abs(pos.m_123341_() - scan.m_123341_()) <= TRAP_SCAN_RANGE
                    && Math.abs(pos.m_123343_() - scan.m_123343_()) <= TRAP_SCAN_RANGE) {
                traps.add(pos);
            }
        }
        return traps;
    }

    /** Its home when it has one, else where it is. */
    public BlockPos getLogicalScanPoint() {
        BlockPos home = getRestrictionPoint();
        return home != null ? home : m_20183_();
    }

    @Nullable
    public BlockPos getRestrictionPoint() {
        return m_21536_() ? m_21534_() : null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (getRestrictionPoint() != null) tag.m_128356_("Home", getRestrictionPoint().m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Home")) m_21446_(BlockPos.m_122022_(tag.m_128454_("Home")), TRAP_SCAN_RANGE);
    }
}
