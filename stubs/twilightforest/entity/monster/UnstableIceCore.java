// Stand-in for Twilight Forest's unstable ice core: an ice mob that, some time after it dies,
// explodes where it lies and turns the ground around it to ice.
package twilightforest.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class UnstableIceCore extends BaseIceMob {
    /** How far around the core the ground turns to ice. */
    private static final int TRANSFORM_RANGE = 2;

    public UnstableIceCore(EntityType<? extends UnstableIceCore> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder registerAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22279_, 0.23D);
    }

    /** Sixty ticks after its death the core explodes, turns the ground around it to ice and is gone. */
    @Override
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ == 60 && !m_9236_().m_5776_()) {
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 1.0F, Level.ExplosionInteraction.MOB);
            transformBlocks();
        }
        if (f_20919_ >= 60 && !m_9236_().m_5776_()) m_142687_(RemovalReason.KILLED);
    }

    private void transformBlocks() {
        BlockPos center = m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-TRANSFORM_RANGE, -TRANSFORM_RANGE, -TRANSFORM_RANGE),
                center.m_7918_(TRANSFORM_RANGE, TRANSFORM_RANGE, TRANSFORM_RANGE))) {
            if (pos.m_123331_(center) <= TRANSFORM_RANGE * TRANSFORM_RANGE && !m_9236_().m_8055_(pos).m_60795_()) {
                m_9236_().m_7731_(pos, Blocks.f_50354_.m_49966_(), 3);
            }
        }
    }
}
