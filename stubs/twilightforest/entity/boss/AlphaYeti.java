// Stand-in for Twilight Forest's AlphaYeti boss: a monster that chases and strikes its target,
// rampages (hopping, breaking blocks around it, dropping ice) and then rests, tired.
package twilightforest.entity.boss;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import twilightforest.entity.ai.goal.YetiRampageGoal;
import twilightforest.entity.ai.goal.YetiTiredGoal;
import twilightforest.entity.projectile.FallingIce;

public class AlphaYeti extends Monster {
    private static final EntityDataAccessor<Boolean> RAMPAGE_FLAG = SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TIRED_FLAG = SynchedEntityData.m_135353_(AlphaYeti.class, EntityDataSerializers.f_135035_);
    /** How high above its spot a dropped block of ice starts. */
    private static final int ICE_DROP_HEIGHT = 10;

    public AlphaYeti(EntityType<? extends AlphaYeti> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(RAMPAGE_FLAG, false);
        f_19804_.m_135372_(TIRED_FLAG, false);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new YetiTiredGoal(this, 100));
        f_21345_.m_25352_(2, new YetiRampageGoal(this, 100, 180));
        f_21345_.m_25352_(3, new ChaseAndStrikeGoal());
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
    }

    public boolean isRampaging() { return f_19804_.m_135370_(RAMPAGE_FLAG); }
    public void setRampaging(boolean rampaging) { f_19804_.m_135381_(RAMPAGE_FLAG, rampaging); }
    public boolean isTired() { return f_19804_.m_135370_(TIRED_FLAG); }
    public void setTired(boolean tired) { f_19804_.m_135381_(TIRED_FLAG, tired); }

    /** Breaks every block in the box. */
    public void destroyBlocksInAABB(AABB box) {
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            if (!m_9236_().m_8055_(pos).m_60795_()) m_9236_().m_46953_(pos, true, this);
        }
    }

    /** Drops ice over a random spot within range of the yeti; it hangs for hangTime ticks first. */
    public void makeRandomBlockFall(int range, int hangTime) {
        int x = Mth.m_14107_(m_20185_()) + f_19796_.m_216332_(-range, range);
        int z = Mth.m_14107_(m_20189_()) + f_19796_.m_216332_(-range, range);
        dropIce(x, Mth.m_14107_(m_20186_()), z, hangTime);
    }

    /** Drops ice over the target's head. */
    public void makeBlockAboveTargetFall() {
        LivingEntity target = m_5448_();
        if (target != null) dropIce(Mth.m_14107_(target.m_20185_()), Mth.m_14107_(target.m_20186_()), Mth.m_14107_(target.m_20189_()), 20);
    }

    private void dropIce(int x, int y, int z, int hangTime) {
        m_9236_().m_7967_(new FallingIce(m_9236_(), x + 0.5D, y + ICE_DROP_HEIGHT, z + 0.5D, Blocks.f_50354_.m_49966_(), hangTime));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tired", isTired());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setTired(tag.m_128471_("Tired"));
    }

    /** Walks to the target and strikes it in reach, unless rampaging or tired. */
    private class ChaseAndStrikeGoal extends Goal {
        private int cooldown;

        ChaseAndStrikeGoal() {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return m_5448_() != null && m_5448_().m_6084_() && !isRampaging() && !isTired();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            m_21573_().m_5624_(target, 1.0D);
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (cooldown > 0) cooldown--;
            double reach = m_20205_() * 2.0F;
            if (cooldown <= 0 && m_20280_(target) <= reach * reach + target.m_20205_()) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_7327_(target);
                cooldown = 20;
            }
        }
    }
}
