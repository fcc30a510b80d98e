// Stand-in for Twilight Forest's SnowQueen boss: a flying queen circled by seven ice shields that
// strike what they touch. She flies close to her target, then in her DROP phase hovers over it and
// drops on it a few times, then breathes snow at it in her BEAM phase, and starts over; she breaks
// the blocks in her way.
package twilightforest.entity.boss;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.ai.control.NoClipMoveControl;
import twilightforest.entity.ai.goal.HoverThenDropGoal;

public class SnowQueen extends Monster {
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(SnowQueen.class, EntityDataSerializers.f_135028_);
    private static final int SHIELD_COUNT = 7;
    private static final double SHIELD_DISTANCE = 1.75D;
    private static final double SHIELD_DEGREES_PER_TICK = 5.0D;
    private static final double CLOSE_DISTANCE = 1.5D;
    private static final int CHASE_TICKS = 160;
    private static final int BEAM_TICKS = 200;

    public enum Phase {
        CHASE, DROP, BEAM
    }

    public final SnowQueenIceShield[] iceArray = new SnowQueenIceShield[SHIELD_COUNT];
    private int phaseTicks;
    private int successfulDrops;
    private int maxDrops;

    public SnowQueen(EntityType<? extends SnowQueen> type, Level level) {
        super(type, level);
        f_21342_ = new NoClipMoveControl(this);
        m_20242_(true);
        for (int i = 0; i < iceArray.length; i++) iceArray[i] = new SnowQueenIceShield(this);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PHASE, Phase.CHASE.ordinal());
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new HoverThenDropGoal(this, 60, 20));
        f_21345_.m_25352_(2, new ChaseGoal());
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /** The shields follow her round, striking what they touch. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        for (int i = 0; i < iceArray.length; i++) {
            Vec3 position = getIceShieldPosition(i);
            iceArray[i].m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            if (!m_9236_().m_5776_()) applyShieldCollisions(iceArray[i]);
        }
    }

    /** She breaks the blocks she flies through and, dropping, strikes what she falls on. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().m_5776_()) return;
        destroyBlocksInAABB(m_20191_());
        if (getCurrentPhase() == Phase.DROP && m_20184_().f_82480_ < 0.0D) {
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, m_20191_(), entity -> entity != this)) m_7327_(living);
        }
    }

    /** Counts her CHASE and BEAM phases; in the BEAM phase she breathes snow at her target. */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (getCurrentPhase() != Phase.DROP) phaseTicks++;
        LivingEntity target = m_5448_();
        if (getCurrentPhase() == Phase.BEAM && target != null && m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        if (getCurrentPhase() == Phase.CHASE && phaseTicks >= CHASE_TICKS) setCurrentPhase(Phase.DROP);
        else if (getCurrentPhase() == Phase.BEAM && phaseTicks >= BEAM_TICKS) setCurrentPhase(Phase.CHASE);
    }

    /** Her strike is a mob's. */
    @Override
    public boolean m_7327_(Entity target) {
        return super.m_7327_(target);
    }

    public Phase getCurrentPhase() { return Phase.values()[f_19804_.m_135370_(PHASE)]; }

    /** A DROP phase lasts two to four successful drops. */
    public void setCurrentPhase(Phase phase) {
        f_19804_.m_135381_(PHASE, phase.ordinal());
        phaseTicks = 0;
        if (phase == Phase.DROP) {
            successfulDrops = 0;
            maxDrops = 2 + f_19796_.m_188503_(3);
        }
    }

    public void incrementSuccessfulDrops() {
        if (++successfulDrops >= maxDrops) setCurrentPhase(Phase.BEAM);
    }

    /** The shields are spaced evenly on a turning ring round her, a quarter of her height up. */
    public Vec3 getIceShieldPosition(int index) {
        double angle = Math.toRadians(f_19797_ * SHIELD_DEGREES_PER_TICK + 360.0D * index / iceArray.length);
        return new Vec3(m_20185_() + Math.cos(angle) * SHIELD_DISTANCE, m_20186_() + m_20206_() * 0.25D,
                m_20189_() + Math.sin(angle) * SHIELD_DISTANCE);
    }

    /** A shield strikes every living thing it touches but her. */
    protected void applyShieldCollisions(Entity shield) {
        for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, shield.m_20191_(), entity -> entity != this)) m_7327_(living);
    }

    /** Breaks every block in the box. */
    public void destroyBlocksInAABB(AABB box) {
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            if (!m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_46953_(pos, true, this);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Phase", getCurrentPhase().name());
        tag.m_128405_("PhaseTicks", phaseTicks);
        tag.m_128405_("SuccessfulDrops", successfulDrops);
        tag.m_128405_("MaxDrops", maxDrops);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Phase")) f_19804_.m_135381_(PHASE, Phase.valueOf(tag.m_128461_("Phase")).ordinal());
        phaseTicks = tag.m_128451_("PhaseTicks");
        successfulDrops = tag.m_128451_("SuccessfulDrops");
        maxDrops = tag.m_128451_("MaxDrops");
    }

    /** In her CHASE phase she flies at her target until she is close, for her shields to strike it. */
    private class ChaseGoal extends Goal {
        ChaseGoal() {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return m_5448_() != null && m_5448_().m_6084_() && getCurrentPhase() == Phase.CHASE;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (m_20280_(target) > CLOSE_DISTANCE * CLOSE_DISTANCE) {
                m_21566_().m_6849_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0D);
            }
        }
    }
}
