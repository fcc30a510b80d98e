// Stand-in for Twilight Forest's status effect registry: the effects the project gives.
package twilightforest.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers one effect, frosted, reached through FROSTY once register(bus) has run.
 */
public final class TFMobEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "twilightforest");

    public static final RegistryObject<MobEffect> FROSTY = EFFECTS.register("frosted", () -> new MobEffect("twilightforest:frosted"));

    private TFMobEffects() {
    }

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
