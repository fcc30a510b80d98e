// Stand-in for Minecraft's status effects used by the project.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19614_ = new MobEffect("poison");

    private MobEffects() {
    }
}
