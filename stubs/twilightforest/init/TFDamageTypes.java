// Stand-in for Twilight Forest's damage types used by the project; each is declared in
// data/twilightforest/damage_type/.
package twilightforest.init;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class TFDamageTypes {
    public static final ResourceKey<DamageType> HAUNT = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("twilightforest", "haunt"));
    public static final ResourceKey<DamageType> SQUISH = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("twilightforest", "squish"));

    private TFDamageTypes() {
    }

    /**
     * A damage source of the type, dealt directly by the entity; the culprits' types only name who
     * is to blame in a death message, which the stand-in does not write.
     */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, @Nullable Entity attacker, EntityType<?>... culprits) {
        return level.m_269111_().m_268996_(type, attacker, attacker);
    }
}
