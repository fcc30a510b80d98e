// Stand-in for Minecraft's damage type, as a data pack declares it.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268595_) {
}
