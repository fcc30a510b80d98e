// The stand-in host's mod loading, in the order Forge does it: find the @Mod class and the
// @Mod.EventBusSubscriber classes by scanning the mod's class files, construct the mod, register
// the subscribers by bus and dist, load the config files, fire the registry event, then common
// setup with its enqueued work.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;

import com.cyvebex.slashblade_sendims.api.leader.client.ClientLeaderIndicatorApi;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import twilightforest.client.TFEntityRenderers;
import twilightforest.init.TFEntities;
import twilightforest.init.TFMobEffects;
import twilightforest.init.TFSounds;

public final class ModLoader {
    public static final String MOD_ID = "bossrefactortf";
    private static final String MOD_PACKAGE = "com/cyvebex/bossrefactortf";
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads the mod once per run; the mods present are the mod, Twilight Forest and, if asked, SenDimS. */
    public static synchronized void load(Path gameDir, boolean sendims, boolean client, boolean newModels) throws ReflectiveOperationException, IOException {
        // Later calls return here whatever their arguments, so the side, mod list and model choice
        // stay those of the first call.
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModList.set(sendims ? Set.of(MOD_ID, "twilightforest", "slashblade_sendims") : Set.of(MOD_ID, "twilightforest"));

        IEventBus twilightBus = new EventBus();
        TFEntities.register(twilightBus);
        TFSounds.register(twilightBus);
        TFMobEffects.register(twilightBus);

        Map<String, Map<String, Object>> annotated = scan();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        ModLoadingContext.get().setActiveMod(MOD_ID);
        for (Map.Entry<String, Map<String, Object>> entry : annotated.entrySet()) {
            if (MOD_ANNOTATION.equals(entry.getValue().get("annotation")) && MOD_ID.equals(entry.getValue().get("value"))) {
                Class.forName(entry.getKey()).getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            }
        }
        IEventBus modBus = context.getModEventBus();
        for (Map.Entry<String, Map<String, Object>> entry : annotated.entrySet()) {
            Map<String, Object> values = entry.getValue();
            if (!SUBSCRIBER_ANNOTATION.equals(values.get("annotation")) || !MOD_ID.equals(values.get("modid"))) continue;
            @SuppressWarnings("unchecked")
            List<String> dists = (List<String>) values.getOrDefault("value", List.of("CLIENT", "DEDICATED_SERVER"));
            if (!dists.contains(FMLEnvironment.dist.name())) continue;
            IEventBus bus = "MOD".equals(values.get("bus")) ? modBus : MinecraftForge.EVENT_BUS;
            bus.register(Class.forName(entry.getKey()));
        }

        // Every config is loaded from the game folder's config directory at this point, while
        // Forge loads server configs per world when the server starts.
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.load(gameDir.resolve("config"));
        }

        twilightBus.post(new RegisterEvent());
        modBus.post(new RegisterEvent());
        TFEntities.registerAttributes();
        DefaultAttributes.put(ServerPlayer.TYPE, Player.m_36340_().m_22265_());

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        if (client) {
            Minecraft minecraft = new Minecraft();
            TFEntityRenderers.newModels = newModels;
            twilightBus.register(TFEntityRenderers.class);
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers(
                    minecraft.m_91290_(), new EntityRendererProvider.Context(minecraft.m_91291_()));
            twilightBus.post(renderers);
            modBus.post(renderers);
            if (sendims) MinecraftForge.EVENT_BUS.register(ClientLeaderIndicatorApi.class);
        }
    }

    /** Class-level Forge annotations of the mod's classes, read from the class files without loading them. */
    private static Map<String, Map<String, Object>> scan() throws IOException {
        Map<String, Map<String, Object>> found = new HashMap<>();
        // The mod is the class folder that holds its META-INF/mods.toml, as Forge finds a mod file.
        URL modsToml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
        if (modsToml == null) throw new IOException("No mod on the class path");
        List<Path> files;
        // Only the mod's own package folder beside META-INF is scanned, while Forge scans the
        // whole mod file.
        try (Stream<Path> walk = Files.walk(Path.of(modsToml.toURI()).getParent().getParent().resolve(MOD_PACKAGE))) {
            files = walk.filter(path -> path.toString().endsWith(".class")).sorted().toList();
        } catch (URISyntaxException error) {
            throw new IOException(error);
        }
        for (Path file : files) {
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String className, String signature, String superName, String[] interfaces) {
                        name = className.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!MOD_ANNOTATION.equals(descriptor) && !SUBSCRIBER_ANNOTATION.equals(descriptor)) return null;
                        Map<String, Object> values = new HashMap<>();
                        values.put("annotation", descriptor);
                        found.put(name, values);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                values.put(key, value);
                            }

                            @Override
                            public void visitEnum(String key, String enumDescriptor, String value) {
                                values.put(key, value);
                            }

                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                List<String> items = new ArrayList<>();
                                values.put(key, items);
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String itemKey, String enumDescriptor, String value) {
                                        items.add(value);
                                    }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        return found;
    }
}
