// Stand-in for Minecraft's explosion: hurts and pushes the entities around it by their distance,
// after Forge's detonate event has had its say, and breaks the blocks within its radius unless it
// keeps them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class Explosion {
    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }

    private final Level level;
    @Nullable private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    /** Finds the blocks to break and hurts the entities within twice the radius, nearer ones harder. */
    public void m_46061_() {
        if (blockInteraction != BlockInteraction.KEEP) {
            int reach = Mth.m_14165_(radius);
            BlockPos center = BlockPos.m_274561_(x, y, z);
            for (BlockPos pos : BlockPos.m_121976_(center.m_123341_() - reach, center.m_123342_() - reach, center.m_123343_() - reach,
                    center.m_123341_() + reach, center.m_123342_() + reach, center.m_123343_() + reach)) {
                // Every non-air block inside the sphere is taken, unlike Minecraft's random rays
                // that block resistance weakens, so sturdy blocks shield nothing here.
                if (!level.m_8055_(pos).m_60795_() && pos.m_203198_(x, y, z) <= radius * radius) toBlow.add(pos.m_7949_());
            }
        }
        double diameter = radius * 2.0F;
        List<Entity> entities = level.m_6249_(source, new AABB(x - diameter - 1.0D, y - diameter - 1.0D, z - diameter - 1.0D,
                x + diameter + 1.0D, y + diameter + 1.0D, z + diameter + 1.0D), entity -> true);
        ForgeEventFactory.onExplosionDetonate(level, this, entities, diameter);
        Vec3 center = new Vec3(x, y, z);
        for (Entity entity : entities) {
            double distance = Math.sqrt(entity.m_20238_(center)) / diameter;
            if (distance > 1.0D) continue;
            // No exposure factor: blocks between blast and entity do not lessen damage or push, as
            // they do in Minecraft.
            double impact = 1.0D - distance;
            entity.m_6469_(level.m_269111_().m_269093_(source, source), (float) ((impact * impact + impact) / 2.0D * 7.0D * diameter + 1.0D));
            Vec3 push = new Vec3(entity.m_20185_() - x, entity.m_20188_() - y, entity.m_20189_() - z);
            if (push.m_82556_() > 1.0E-8D) entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
        }
    }

    /** Plays the blast and breaks the blocks found. */
    public void m_46075_(boolean spawnParticles) {
        // Pitch is fixed at 1 here; Minecraft's varies it at random.
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 1.0F);
        if (spawnParticles) level.m_7106_(ParticleTypes.f_123813_, x, y, z, 1.0D, 0.0D, 0.0D);
        for (BlockPos pos : toBlow) level.m_46953_(pos, true, source);
    }

    /** Forge's accessor: the entity that exploded. */
    @Nullable
    public Entity getExploder() { return source; }

    public List<BlockPos> m_46081_() { return toBlow; }
}
