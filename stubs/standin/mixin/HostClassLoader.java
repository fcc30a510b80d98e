// Stand-in for Forge's transforming class loader. Installed as the system class loader
// (-Djava.system.class.loader), it defines every class that comes from a class folder (the mod,
// the stand-ins, the tests) itself, after Mixin has applied the mod's mixins to it; library jars
// and this package stay with the parent loader. The mixin configs are those that the mod's manifest
// declares (MixinConfigs), as Forge reads them.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class HostClassLoader extends ClassLoader {
    /** Set to true (before the first mod class loads) to apply the client mixins too. */
    public static final String CLIENT_PROPERTY = "standin.client";

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = name.startsWith("standin.mixin.") ? null
                        : getParent().getResource(name.replace('.', '/') + ".class");
                loaded = url != null && "file".equals(url.getProtocol())
                        ? define(name, url) : getParent().loadClass(name);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException error) {
            throw new ClassNotFoundException(name, error);
        }
        if (!name.startsWith("standin.host.Main")) {
            bytes = transformer().transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    private synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(Boolean.getBoolean(CLIENT_PROPERTY)
                    ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            // As Forge does, the mixin configs are those the mod's manifest declares.
            for (String config : mixinConfigs()) Mixins.addConfiguration(config);
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Mixin environment could not start", error);
            }
            transformer = ((HostMixinService) MixinService.getService()).transformerFactory().createTransformer();
        }
        return transformer;
    }

    /** The MixinConfigs attribute of the manifest beside the mod's META-INF/mods.toml. */
    private String[] mixinConfigs() {
        URL modsToml = getParent().getResource("META-INF/mods.toml");
        if (modsToml == null) throw new IllegalStateException("No mod on the class path");
        try (InputStream in = new URL(modsToml, "MANIFEST.MF").openStream()) {
            String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            if (configs == null) throw new IllegalStateException("The mod's manifest declares no MixinConfigs");
            return configs.trim().split("\\s*,\\s*");
        } catch (IOException error) {
            throw new IllegalStateException("The mod has no readable META-INF/MANIFEST.MF", error);
        }
    }
}
