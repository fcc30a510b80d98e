// Stand-in for Twilight Forest's sound registry: the sounds the project and the boss stand-ins play.
package twilightforest.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers each listed sound event under the twilightforest namespace, using its dotted name as
 * both registry key and sound location, and resolvable only after register(bus) runs.
 */
public final class TFSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "twilightforest");

    public static final RegistryObject<SoundEvent> SHIELD_BREAK = make("entity.twilightforest.lich.shield_break");
    public static final RegistryObject<SoundEvent> ALPHA_YETI_ICE = make("entity.twilightforest.alpha_yeti.ice");
    public static final RegistryObject<SoundEvent> ALPHA_YETI_PANT = make("entity.twilightforest.alpha_yeti.pant");
    public static final RegistryObject<SoundEvent> ALPHA_YETI_ROAR = make("entity.twilightforest.alpha_yeti.roar");
    public static final RegistryObject<SoundEvent> GHASTGUARD_WARN = make("entity.twilightforest.ghastguard.warn");
    public static final RegistryObject<SoundEvent> GHASTGUARD_SHOOT = make("entity.twilightforest.ghastguard.shoot");
    public static final RegistryObject<SoundEvent> UR_GHAST_WARN = make("entity.twilightforest.ur_ghast.warn");
    public static final RegistryObject<SoundEvent> UR_GHAST_SHOOT = make("entity.twilightforest.ur_ghast.shoot");
    public static final RegistryObject<SoundEvent> UR_GHAST_HURT = make("entity.twilightforest.ur_ghast.hurt");
    public static final RegistryObject<SoundEvent> SNOW_QUEEN_ATTACK = make("entity.twilightforest.snow_queen.attack");

    private TFSounds() {
    }

    private static RegistryObject<SoundEvent> make(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("twilightforest", name)));
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
