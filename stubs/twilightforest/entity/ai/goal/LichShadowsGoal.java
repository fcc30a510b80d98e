// Stand-in for Twilight Forest's Lich goal of its shielded phase: the Lich faces its target and
// casts magic at it; the master calls up shadow clones that cast alongside it, and a clone's
// casting ends with the clone.
package twilightforest.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import twilightforest.entity.boss.Lich;

public class LichShadowsGoal extends Goal {
    private static final int CAST_INTERVAL = 60;
    private static final int MAX_CLONES = 2;
    private static final float CAST_DAMAGE = 2.0F;

    private final Lich lich;
    private int castTimer;

    public LichShadowsGoal(Lich lich) {
        this.lich = lich;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = lich.m_5448_();
        return target != null && target.m_6084_() && (lich.isShadowClone() || lich.getShieldStrength() > 0);
    }

    @Override
    public void m_8056_() {
        castTimer = CAST_INTERVAL;
    }

    @Override
    public void m_8041_() {
        if (lich.isShadowClone()) lich.m_146870_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = lich.m_5448_();
        if (target == null) return;
        lich.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--castTimer > 0) return;
        castTimer = CAST_INTERVAL;
        // Each cast in this stub hurts the target directly, while Twilight Forest's Lich launches
        // bolt projectiles at its target from this goal.
        target.m_6469_(lich.m_269291_().m_269425_(), CAST_DAMAGE);
        if (!lich.isShadowClone() && lich.m_9236_().m_6443_(Lich.class, lich.m_20191_().m_82400_(32.0D),
                clone -> clone.getMasterLich() == lich).size() < MAX_CLONES) {
            spawnShadowClone(target);
        }
    }

    protected void spawnShadowClone(LivingEntity target) {
        Lich clone = new Lich(lich.m_9236_(), lich);
        double angle = lich.m_217043_().m_188500_() * Math.PI * 2.0D;
        clone.m_7678_(lich.m_20185_() + Math.cos(angle) * 4.0D, lich.m_20186_(), lich.m_20189_() + Math.sin(angle) * 4.0D,
                lich.m_146908_(), 0.0F);
        clone.m_6710_(target);
        lich.m_9236_().m_7967_(clone);
    }
}
