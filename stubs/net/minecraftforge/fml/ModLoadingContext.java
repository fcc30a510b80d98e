// Stand-in for Forge's per-mod loading context: keeps the configs a mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String modId = "";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveMod(String id) {
        modId = id;
    }

    /**
     * Unlike Forge, which takes the mod id from the active mod container, this stub uses whatever
     * setActiveMod last set.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
