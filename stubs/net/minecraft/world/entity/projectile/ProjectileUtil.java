// Stand-in for Minecraft's projectile ray casts: the first block or entity along this tick's motion.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(projectile.m_20184_());
        HitResult blockHit = projectile.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (blockHit.m_6662_() != HitResult.Type.MISS) to = blockHit.m_82450_();
        AABB swept = projectile.m_20191_().m_82369_(to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_).m_82400_(1.0D);
        Entity closest = null;
        Vec3 closestPoint = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : projectile.m_9236_().m_6249_(projectile, swept, filter)) {
            AABB box = entity.m_20191_().m_82400_(0.3D);
            Optional<Vec3> point = box.m_82390_(from) ? Optional.of(from) : box.m_82371_(from, to);
            if (point.isEmpty()) continue;
            double distance = from.m_82557_(point.get());
            if (distance < closestDistance) {
                closest = entity;
                closestPoint = point.get();
                closestDistance = distance;
            }
        }
        // The entity hit keeps its entry point on the widened box, whereas Minecraft's entity cast
        // here gives a hit located at the entity's position.
        return closest != null ? new EntityHitResult(closest, closestPoint) : blockHit;
    }
}
