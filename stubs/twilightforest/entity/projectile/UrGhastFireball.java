// Stand-in for Twilight Forest's Ur-Ghast fireball: a large fireball of its own type that burns
// what it strikes before it explodes.
package twilightforest.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import twilightforest.entity.boss.UrGhast;
import twilightforest.init.TFEntities;

public class UrGhastFireball extends LargeFireball {
    public UrGhastFireball(EntityType<? extends UrGhastFireball> type, Level level) {
        super(type, level);
    }

    public UrGhastFireball(Level level, UrGhast owner, double x, double y, double z) {
        super(TFEntities.UR_GHAST_FIREBALL.get(), level, owner, x, y, z, 1);
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!m_9236_().m_5776_() && result instanceof EntityHitResult hit) hit.m_82443_().m_20254_(5);
        super.m_6532_(result);
    }
}
