// Stand-in for Minecraft's damage type keys used by the project and the stand-ins; the host's
// registry declares each of them.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> f_268631_ = key("in_fire");
    public static final ResourceKey<DamageType> f_268468_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268566_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268515_ = key("magic");
    public static final ResourceKey<DamageType> f_268724_ = key("generic");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268565_ = key("explosion");
    public static final ResourceKey<DamageType> f_268679_ = key("fireball");
    public static final ResourceKey<DamageType> f_268511_ = key("mob_projectile");
    /**
     * Minecraft's DamageTypes has no such list; this one holds the ten keys above.
     */
    public static final List<ResourceKey<DamageType>> ALL = List.of(f_268631_, f_268468_, f_268566_, f_268464_, f_268515_,
            f_268724_, f_268671_, f_268565_, f_268679_, f_268511_);

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
    }
}
