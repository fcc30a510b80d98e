/*
 * Registers the mod's single entity type, the hydra evil fireball, through a Forge deferred
 * register under the bossrefactortf namespace. The supplier builds the type only when registration
 * runs. register must be called with the mod event bus during setup for HYDRA_EVIL_FIREBALL to
 * resolve.
 */
package com.cyvebex.bossrefactortf.registry;

import com.cyvebex.bossrefactortf.boss.hydra.HydraEvilFireball;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BossRefactorTwilightForestEntities {

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bossrefactortf");

    /**
     * The RegistryObject is only a handle. Calling get on it before registration has run fails.
     */
    public static final RegistryObject<EntityType<HydraEvilFireball>> HYDRA_EVIL_FIREBALL =
            ENTITY_TYPES.register("hydra_evil_fireball", () -> EntityType.Builder
                    .<HydraEvilFireball>m_20704_(HydraEvilFireball::new, MobCategory.MISC)
                    .m_20699_(1.5F, 1.5F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("hydra_evil_fireball"));

    private BossRefactorTwilightForestEntities() {
    }

    public static void register(IEventBus modEventBus) {
        // Without this call the deferred entries are never added, and HYDRA_EVIL_FIREBALL never
        // resolves.
        ENTITY_TYPES.register(modEventBus);
    }
}
