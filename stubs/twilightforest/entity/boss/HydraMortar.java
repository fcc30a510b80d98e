// Stand-in for Twilight Forest's Hydra mortar: a fire bomb a head lobs at its target; it falls
// under gravity and detonates where it lands or on what it hits, hurting what is near.
package twilightforest.entity.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HydraMortar extends Projectile {
    private static final double GRAVITY = 0.05D;
    private static final double SPEED = 0.6D;
    private static final double RADIUS = 2.0D;
    private static final float DAMAGE = 4.0F;

    public HydraMortar(EntityType<? extends HydraMortar> type, Level level) {
        super(type, level);
    }

    public HydraMortar(EntityType<? extends HydraMortar> type, Level level, HydraHead head) {
        this(type, level);
        m_5602_(head.getParent());
        m_146884_(head.m_20182_());
    }

    /** A lob that comes down on the given point. */
    public void lobAt(Vec3 point) {
        Vec3 to = point.m_82546_(m_20182_());
        int ticks = Math.max(10, (int) (to.m_165924_() / SPEED));
        m_20334_(to.f_82479_ / ticks, (to.f_82480_ + GRAVITY * ticks * (ticks + 1) / 2.0D) / ticks, to.f_82481_ / ticks);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(m_20184_().m_82520_(0.0D, -GRAVITY, 0.0D));
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_146884_(hit.m_82450_());
            m_6532_(hit);
            return;
        }
        m_146884_(m_20182_().m_82549_(m_20184_()));
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return target != m_19749_() && super.m_5603_(target);
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!m_9236_().m_5776_()) detonate();
    }

    /**
     * Here detonating only hurts living things within two blocks (the owner excepted) for 4
     * damage, shows one particle, plays a sound and removes the mortar; Twilight Forest's own
     * mortar instead makes a real explosion.
     */
    protected void detonate() {
        Entity owner = m_19749_();
        for (Entity target : m_9236_().m_6249_(this, m_20191_().m_82400_(RADIUS), entity -> entity instanceof LivingEntity && entity != owner)) {
            target.m_6469_(m_269291_().m_269453_(this, owner), DAMAGE);
        }
        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123811_, m_20185_(), m_20186_(), m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);
        m_146870_();
    }
}
