// Stand-in for Twilight Forest's falling ice: a block of ice that hangs for a while, falls, and on
// landing breaks and hurts the living entities in its box.
package twilightforest.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import twilightforest.init.TFEntities;

public class FallingIce extends Entity {
    private static final float DAMAGE = 2.0F;

    private BlockState state = Blocks.f_50354_.m_49966_();
    private int hangTime;

    public FallingIce(EntityType<? extends FallingIce> type, Level level) {
        super(type, level);
    }

    public FallingIce(Level level, double x, double y, double z, BlockState state, int hangTime) {
        this(TFEntities.FALLING_ICE.get(), level);
        this.state = state;
        this.hangTime = hangTime;
        m_6034_(x, y, z);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (hangTime > 0) {
            hangTime--;
            return;
        }
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        m_6478_(MoverType.SELF, m_20184_());
        if (!m_9236_().m_5776_()) {
            if (m_20096_() || f_19863_) {
                for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_())) {
                    living.m_6469_(m_269291_().m_269264_(), DAMAGE);
                }
                m_9236_().m_46796_(2001, m_20183_(), Block.m_49956_(state));
                m_146870_();
                return;
            }
            if (f_19797_ > 600) m_146870_();
        }
        m_20256_(m_20184_().m_82490_(0.98D));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("HangTime", hangTime);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        hangTime = tag.m_128451_("HangTime");
    }
}
