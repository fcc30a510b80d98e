// Stand-in for Twilight Forest's Naga boss: a serpent head whose body segments follow it, with
// its own goals (circling and charging, melee, smashing) and a daze state.
package twilightforest.entity.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.ai.goal.NagaSmashGoal;
import twilightforest.entity.ai.goal.SimplifiedAttackGoal;

public class Naga extends Monster {
    private static final EntityDataAccessor<Boolean> DATA_DAZED = SynchedEntityData.m_135353_(Naga.class, EntityDataSerializers.f_135035_);
    private static final int SEGMENT_COUNT = 12;
    private static final double SEGMENT_SPACING = 2.0D;

    private final NagaSegment[] bodySegments = new NagaSegment[SEGMENT_COUNT];
    private NagaMovementPattern movementPattern;

    public Naga(EntityType<? extends Naga> type, Level level) {
        super(type, level);
        for (int i = 0; i < bodySegments.length; i++) bodySegments[i] = new NagaSegment(this);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 120.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8099_() {
        movementPattern = new NagaMovementPattern(this);
        f_21345_.m_25352_(2, new SimplifiedAttackGoal(this));
        f_21345_.m_25352_(3, new NagaSmashGoal(this));
        f_21345_.m_25352_(4, movementPattern);
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_DAZED, false);
    }

    public boolean isDazed() {
        return f_19804_.m_135370_(DATA_DAZED);
    }

    public void setDazed(boolean dazed) {
        f_19804_.m_135381_(DATA_DAZED, dazed);
    }

    /** A hit on a target that blocks it with a shield during a charge dazes the Naga; other hits knock back. */
    @Override
    public boolean m_7327_(Entity target) {
        boolean blocked = target instanceof LivingEntity living && living.m_21254_();
        boolean hit = super.m_7327_(target);
        if (blocked && movementPattern.getState() == NagaMovementPattern.MovementState.CHARGE) {
            movementPattern.doDaze();
        } else if (hit && target instanceof LivingEntity living) {
            living.m_147240_(1.0D, m_20185_() - target.m_20185_(), m_20189_() - target.m_20189_());
        }
        return hit;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        moveSegments();
    }

    /** Each segment trails the one ahead of it (the first trails the head) at a fixed spacing. */
    protected void moveSegments() {
        Entity leader = this;
        for (NagaSegment segment : bodySegments) {
            segment.m_8119_();
            Vec3 back = segment.m_20182_().m_82546_(leader.m_20182_());
            if (back.m_82556_() < 1.0E-7D) back = m_20154_().m_82490_(-1.0D);
            Vec3 position = leader.m_20182_().m_82549_(back.m_82541_().m_82490_(SEGMENT_SPACING));
            segment.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            segment.m_146922_((float) (Math.atan2(-back.f_82481_, -back.f_82479_) * (180.0D / Math.PI)) - 90.0F);
            leader = segment;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return bodySegments; }
}
