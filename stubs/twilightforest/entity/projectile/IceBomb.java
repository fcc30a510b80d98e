// Stand-in for Twilight Forest's ice bomb: thrown ice that flies under gravity and breaks on the
// first block or entity it hits, hurting the entity.
package twilightforest.entity.projectile;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class IceBomb extends Projectile {
    private static final float DAMAGE = 4.0F;

    public IceBomb(EntityType<? extends IceBomb> type, Level level) {
        super(type, level);
    }

    public IceBomb(EntityType<? extends IceBomb> type, Level level, LivingEntity thrower) {
        this(type, level);
        m_5602_(thrower);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1D, thrower.m_20189_());
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return super.m_5603_(target) && target != m_19749_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().m_5776_()) {
            m_6532_(hit);
            return;
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, -0.03D, 0.0D));
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            entityHit.m_82443_().m_6469_(m_269291_().m_268996_(DamageTypes.f_268511_, this, m_19749_()), DAMAGE);
        }
        m_146870_();
    }
}
