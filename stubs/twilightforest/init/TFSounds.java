// Stand-in for Twilight Forest's sound registry: the Ur-Ghast's and the Ghastguard's sounds.
package twilightforest.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TFSounds {
    public static final SoundEvent GHASTGUARD_WARN = sound("entity.twilightforest.ghastguard.warn");
    public static final SoundEvent GHASTGUARD_SHOOT = sound("entity.twilightforest.ghastguard.shoot");
    public static final SoundEvent UR_GHAST_WARN = sound("entity.twilightforest.ur_ghast.warn");
    public static final SoundEvent UR_GHAST_SHOOT = sound("entity.twilightforest.ur_ghast.shoot");
    public static final SoundEvent UR_GHAST_HURT = sound("entity.twilightforest.ur_ghast.hurt");

    private TFSounds() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("twilightforest", name));
    }
}
