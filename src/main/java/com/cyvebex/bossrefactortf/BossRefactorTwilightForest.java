/*
 * Forge entry point that registers the mod's entity types, its COMMON config and a setup hook that
 * marks which boss entity types join the parry integration. The constructor runs first;
 * commonSetup later declares leader policies on the main thread, then runs
 * OptionalCompatBootstrap.
 */
package com.cyvebex.bossrefactortf;

import com.mojang.logging.LogUtils;
import com.cyvebex.bossrefactortf.boss.TwilightBossParryIntegration;
import com.cyvebex.bossrefactortf.compat.OptionalCompatBootstrap;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.registry.BossRefactorTwilightForestEntities;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import twilightforest.init.TFEntities;

@Mod(BossRefactorTwilightForest.MOD_ID)
public final class BossRefactorTwilightForest {
    public static final String MOD_ID = "bossrefactortf";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BossRefactorTwilightForest(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        BossRefactorTwilightForestEntities.register(modEventBus);
        modEventBus.addListener(this::commonSetup);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                BossRefactorTwilightForestConfig.COMMON_SPEC);
        LOGGER.info("{} loading", MOD_ID);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers this body to the main thread after parallel setup, so the static sets
        // in TwilightBossParryIntegration are not filled from several threads at once.
        event.enqueueWork(() -> {
            // Each declaration only records the type while no bridge is available; an available
            // bridge registers it at once, and install registers recorded types later, so these
            // calls work before or after an install.
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.KNIGHT_PHANTOM.get());
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.ALPHA_YETI.get());
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.NAGA.get());
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.SNOW_QUEEN.get());
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.HYDRA.get());
            TwilightBossParryIntegration.declareExternalLeaderType(TFEntities.LICH.get());
            // Declaring one type in both groups throws IllegalStateException, so MINOSHROOM must
            // stay out of the external list above.
            TwilightBossParryIntegration.declareManagedOrExternalLeaderType(TFEntities.MINOSHROOM.get());
            OptionalCompatBootstrap.initialize();
        });
    }
}
