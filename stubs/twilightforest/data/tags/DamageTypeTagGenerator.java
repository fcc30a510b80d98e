// Stand-in for Twilight Forest's damage type tags: the tag of hits that break the Lich's shields.
package twilightforest.data.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTagGenerator {
    public static final TagKey<DamageType> BREAKS_LICH_SHIELDS = TagKey.m_203882_(Registries.f_268580_,
            new ResourceLocation("twilightforest", "breaks_lich_shields"));

    private DamageTypeTagGenerator() {
    }
}
