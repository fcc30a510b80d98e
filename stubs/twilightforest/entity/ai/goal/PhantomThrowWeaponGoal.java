// Stand-in for Twilight Forest's knight phantom weapon-throwing goal: while hovering, an axe
// knight throws its axe at the target and a pick knight throws a ring of picks down around it, every two seconds.
package twilightforest.entity.ai.goal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.projectile.ThrownWeapon;

public class PhantomThrowWeaponGoal extends Goal {
    private final KnightPhantom boss;
    private int attackTime;

    public PhantomThrowWeaponGoal(KnightPhantom boss) {
        this.boss = boss;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = boss.m_5448_();
        return target != null && target.m_6084_() && boss.getCurrentFormation() == KnightPhantom.Formation.HOVER;
    }

    @Override
    public void m_8056_() {
        attackTime = 40;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = boss.m_5448_();
        if (target == null || --attackTime > 0) return;
        attackTime = 40;
        if (boss.isAxeKnight()) {
            launchAxeAt(target);
        } else if (boss.isPickKnight()) {
            launchPicks();
        }
    }

    private void launchAxeAt(Entity target) {
        ThrownWeapon axe = new ThrownWeapon(boss, "axe");
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(axe.m_20182_());
        axe.m_6686_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.5F, 0.0F);
        boss.m_9236_().m_7967_(axe);
    }

    private void launchPicks() {
        for (int i = 0; i < 8; i++) {
            ThrownWeapon pick = new ThrownWeapon(boss, "pick");
            double angle = i * Math.PI / 4.0D;
            pick.m_6686_(Math.sin(angle), -0.5D, Math.cos(angle), 1.0F, 0.0F);
            boss.m_9236_().m_7967_(pick);
        }
    }
}
