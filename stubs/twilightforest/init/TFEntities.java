// Stand-in for Twilight Forest's entity registry: the bosses the project reworks and the entities
// they spawn.
package twilightforest.init;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraMortar;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.Lich;
import twilightforest.entity.boss.Minoshroom;
import twilightforest.entity.boss.Naga;
import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.LichMinion;
import twilightforest.entity.monster.UnstableIceCore;
import twilightforest.entity.projectile.ThrownWeapon;
import twilightforest.entity.projectile.FallingIce;
import twilightforest.entity.projectile.IceBomb;
import twilightforest.entity.monster.CarminiteGhastguard;
import twilightforest.entity.projectile.UrGhastFireball;

/**
 * Registers each listed entity type in a deferred register under the twilightforest namespace,
 * built only from its factory, a hitbox width and height, and a mob category that is monster
 * unless one is passed. The types exist only after register(bus) has attached the register to the
 * mod event bus and registration has fired, and registerAttributes reads them through get(), so it
 * must run after that point.
 */
public final class TFEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "twilightforest");

    public static final RegistryObject<EntityType<Naga>> NAGA = make("naga", Naga::new, 1.75F, 3.0F);
    public static final RegistryObject<EntityType<Lich>> LICH = make("lich", Lich::new, 1.1F, 3.0F);
    public static final RegistryObject<EntityType<LichMinion>> LICH_MINION = make("lich_minion", LichMinion::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Hydra>> HYDRA = make("hydra", Hydra::new, 6.0F, 8.0F);
    public static final RegistryObject<EntityType<HydraMortar>> HYDRA_MORTAR = make("hydra_mortar", HydraMortar::new, 0.75F, 0.75F);
    public static final RegistryObject<EntityType<Minoshroom>> MINOSHROOM = make("minoshroom", Minoshroom::new, 1.5F, 3.0F);
    public static final RegistryObject<EntityType<KnightPhantom>> KNIGHT_PHANTOM = make("knight_phantom", KnightPhantom::new, 1.5F, 3.0F);
    public static final RegistryObject<EntityType<UrGhast>> UR_GHAST = make("ur_ghast", UrGhast::new, 14.0F, 18.0F);
    public static final RegistryObject<EntityType<UrGhastFireball>> UR_GHAST_FIREBALL = make("ur_ghast_fireball", UrGhastFireball::new, 1.0F, 1.0F);
    public static final RegistryObject<EntityType<CarminiteGhastguard>> CARMINITE_GHASTGUARD = make("carminite_ghastguard", CarminiteGhastguard::new, 4.0F, 6.0F);
    public static final RegistryObject<EntityType<AlphaYeti>> ALPHA_YETI = make("alpha_yeti", AlphaYeti::new, 3.8F, 5.0F);
    public static final RegistryObject<EntityType<SnowQueen>> SNOW_QUEEN = make("snow_queen", SnowQueen::new, 0.7F, 2.2F);
    public static final RegistryObject<EntityType<UnstableIceCore>> UNSTABLE_ICE_CORE = make("unstable_ice_core", UnstableIceCore::new, 0.8F, 1.8F);
    public static final RegistryObject<EntityType<ThrownWeapon>> THROWN_WEAPON = make("thrown_weapon", ThrownWeapon::new, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<FallingIce>> FALLING_ICE = make("falling_ice", FallingIce::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final RegistryObject<EntityType<IceBomb>> THROWN_ICE = make("thrown_ice", IceBomb::new, MobCategory.MISC, 0.25F, 0.25F);

    private TFEntities() {
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> make(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return make(name, factory, MobCategory.MONSTER, width, height);
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> make(String name, EntityType.EntityFactory<T> factory, MobCategory category, float width, float height) {
        return ENTITIES.register(name, () -> EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(name));
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }

    /** The attribute sets Twilight Forest gives its bosses when Forge asks for them. */
    public static void registerAttributes() {
        DefaultAttributes.put(NAGA.get(), Naga.registerAttributes().m_22265_());
        DefaultAttributes.put(LICH.get(), Lich.registerAttributes().m_22265_());
        DefaultAttributes.put(LICH_MINION.get(), LichMinion.registerAttributes().m_22265_());
        DefaultAttributes.put(HYDRA.get(), Hydra.registerAttributes().m_22265_());
        DefaultAttributes.put(MINOSHROOM.get(), Minoshroom.registerAttributes().m_22265_());
        DefaultAttributes.put(KNIGHT_PHANTOM.get(), KnightPhantom.registerAttributes().m_22265_());
        DefaultAttributes.put(UR_GHAST.get(), UrGhast.registerAttributes().m_22265_());
        DefaultAttributes.put(CARMINITE_GHASTGUARD.get(), CarminiteGhastguard.registerAttributes().m_22265_());
        DefaultAttributes.put(ALPHA_YETI.get(), AlphaYeti.registerAttributes().m_22265_());
        DefaultAttributes.put(SNOW_QUEEN.get(), SnowQueen.registerAttributes().m_22265_());
        DefaultAttributes.put(UNSTABLE_ICE_CORE.get(), UnstableIceCore.registerAttributes().m_22265_());
    }
}
