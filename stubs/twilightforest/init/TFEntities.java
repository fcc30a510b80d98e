// Stand-in for Twilight Forest's entity registry: the bosses the project reworks.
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

public final class TFEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "twilightforest");

    public static final RegistryObject<EntityType<Naga>> NAGA = make("naga", Naga::new, 1.75F, 3.0F);
    public static final RegistryObject<EntityType<Lich>> LICH = make("lich", Lich::new, 1.1F, 3.0F);
    public static final RegistryObject<EntityType<Hydra>> HYDRA = make("hydra", Hydra::new, 6.0F, 8.0F);
    public static final RegistryObject<EntityType<HydraMortar>> HYDRA_MORTAR = make("hydra_mortar", HydraMortar::new, 0.75F, 0.75F);
    public static final RegistryObject<EntityType<Minoshroom>> MINOSHROOM = make("minoshroom", Minoshroom::new, 1.5F, 3.0F);
    public static final RegistryObject<EntityType<KnightPhantom>> KNIGHT_PHANTOM = make("knight_phantom", KnightPhantom::new, 1.5F, 3.0F);
    public static final RegistryObject<EntityType<UrGhast>> UR_GHAST = make("ur_ghast", UrGhast::new, 14.0F, 18.0F);
    public static final RegistryObject<EntityType<AlphaYeti>> ALPHA_YETI = make("alpha_yeti", AlphaYeti::new, 3.8F, 5.0F);
    public static final RegistryObject<EntityType<SnowQueen>> SNOW_QUEEN = make("snow_queen", SnowQueen::new, 0.7F, 2.2F);

    private TFEntities() {
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> make(String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return ENTITIES.register(name, () -> EntityType.Builder.m_20704_(factory, MobCategory.MONSTER).m_20699_(width, height).m_20712_(name));
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }

    /** The attribute sets Twilight Forest gives its bosses when Forge asks for them. */
    public static void registerAttributes() {
        DefaultAttributes.put(NAGA.get(), Naga.registerAttributes().m_22265_());
        DefaultAttributes.put(LICH.get(), Lich.registerAttributes().m_22265_());
        DefaultAttributes.put(HYDRA.get(), Hydra.registerAttributes().m_22265_());
        DefaultAttributes.put(MINOSHROOM.get(), Minoshroom.registerAttributes().m_22265_());
        DefaultAttributes.put(KNIGHT_PHANTOM.get(), KnightPhantom.registerAttributes().m_22265_());
        DefaultAttributes.put(UR_GHAST.get(), UrGhast.registerAttributes().m_22265_());
        DefaultAttributes.put(ALPHA_YETI.get(), AlphaYeti.registerAttributes().m_22265_());
        DefaultAttributes.put(SNOW_QUEEN.get(), SnowQueen.registerAttributes().m_22265_());
    }
}
