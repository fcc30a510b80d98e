// Stand-in for Minecraft's sound events used by the project.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11703_ = sound("entity.blaze.death");
    public static final SoundEvent f_11705_ = sound("entity.blaze.shoot");
    public static final SoundEvent f_11894_ = sound("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = sound("entity.generic.explode");
    public static final SoundEvent f_11923_ = sound("entity.ghast.shoot");
    public static final SoundEvent f_12317_ = sound("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = sound("item.shield.block");
    public static final SoundEvent f_12388_ = sound("entity.ravager.roar");

    private SoundEvents() {
    }

    private static SoundEvent sound(String name) {
        return new SoundEvent(new ResourceLocation(name));
    }
}
