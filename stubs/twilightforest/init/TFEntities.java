// Stand-in for Twilight Forest's entity registry: the bosses the project reworks.
package twilightforest.init;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.boss.Hydra;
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
        DefaultAttributes.put(NAGA.get(), boss(120.0D, 0.3D, 5.0D));
        DefaultAttributes.put(LICH.get(), boss(100.0D, 0.45D, 6.0D));
        DefaultAttributes.put(HYDRA.get(), boss(360.0D, 0.28D, 0.0D));
        DefaultAttributes.put(MINOSHROOM.get(), boss(120.0D, 0.25D, 9.0D));
        DefaultAttributes.put(KNIGHT_PHANTOM.get(), boss(35.0D, 0.25D, 1.0D));
        DefaultAttributes.put(UR_GHAST.get(), boss(250.0D, 0.1D, 0.0D));
        DefaultAttributes.put(ALPHA_YETI.get(), boss(200.0D, 0.38D, 1.0D));
        DefaultAttributes.put(SNOW_QUEEN.get(), boss(200.0D, 0.23D, 7.0D));
    }

    private static AttributeSupplier boss(double health, double speed, double attack) {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22279_, speed)
                .m_22268_(Attributes.f_22281_, attack).m_22268_(Attributes.f_22277_, 64.0D).m_22265_();
    }
}
