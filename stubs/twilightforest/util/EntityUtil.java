// Stand-in for Twilight Forest's entity helpers: a mob's melee hit dealt with a damage source of
// its own choosing.
package twilightforest.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class EntityUtil {
    private EntityUtil() {
    }

    /** Hits the target for the attacker's attack damage with the given source, as its melee hit would. */
    public static boolean properlyApplyCustomDamageSource(Mob attacker, Entity target, DamageSource source) {
        return target.m_6469_(source, (float) attacker.m_21133_(Attributes.f_22281_));
    }
}
