// Stand-in for Minecraft's data registries of a world: the damage types, Minecraft's own declared
// here, the others loaded from every data/<namespace>/damage_type/<name>.json on the class path,
// and damage type tags from data/<namespace>/tags/damage_type/<name>.json, as data packs would.
package net.minecraft.core;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class RegistryAccess {
    private final Registry<DamageType> damageTypes = new Registry<>();

    public RegistryAccess() {
        for (ResourceKey<DamageType> key : DamageTypes.ALL) {
            // Every built-in type gets its path as message id and 0.1 exhaustion here; Minecraft's
            // own use camel-case ids such as inFire, and some exhaust 0.
            damageTypes.register(key, new DamageType(key.m_135782_().m_135815_(), 0.1F));
        }
        for (Path file : dataFiles("damage_type")) {
            JsonObject json = read(file).getAsJsonObject();
            damageTypes.register(key(file), new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        }
        // Only tag files on the class path bind here, so Minecraft's own damage type tags exist
        // only if such files are present; each value is looked up as a plain key, so a value
        // naming a tag or a missing key throws.
        for (Path file : dataFiles("tags/damage_type")) {
            TagKey<DamageType> tag = TagKey.m_203882_(Registries.f_268580_, key(file).m_135782_());
            for (JsonElement value : read(file).getAsJsonObject().getAsJsonArray("values")) {
                damageTypes.bindTag(tag, ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(value.getAsString())));
            }
        }
    }

    private static ResourceKey<DamageType> key(Path file) {
        Path namespace = file.getParent();
        while (!namespace.getParent().getFileName().toString().equals("data")) namespace = namespace.getParent();
        return ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation(namespace.getFileName().toString(), file.getFileName().toString().replace(".json", "")));
    }

    private static JsonElement read(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader);
        } catch (IOException error) {
            throw new IllegalStateException("Data could not be read: " + file, error);
        }
    }

    /** data/<namespace>/<folder>/*.json in every class folder. */
    private static List<Path> dataFiles(String folder) {
        List<Path> found = new ArrayList<>();
        try {
            for (URL root : Collections.list(RegistryAccess.class.getClassLoader().getResources("data"))) {
                if (!"file".equals(root.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.list(dir)) {
                            files.filter(file -> file.toString().endsWith(".json")).sorted().forEach(found::add);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException error) {
            throw new IllegalStateException("Data could not be listed", error);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        // Only the damage type registry exists here; any other key throws.
        if (!key.equals(Registries.f_268580_)) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) damageTypes;
    }
}
