// Stand-in for Minecraft's TagLoader: only what the canjuanzhi mod calls.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

// Tag members: the vanilla tags the stand-in builds in, plus data/<ns>/tags/<folder>/<path>.json on the class path.
public class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> BUILT_IN = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new HashMap<>();

    static <T> TagKey<T> builtIn(TagKey<T> tag, String... ids) {
        Set<ResourceLocation> set = new HashSet<>();
        for (String id : ids) set.add(ResourceLocation.m_135820_(id));
        BUILT_IN.put(tag, set);
        return tag;
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return members(tag).contains(id);
    }

    public static synchronized Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> cached = CACHE.get(tag);
        if (cached != null) return cached;
        CACHE.put(tag, Collections.emptySet());               // a tag that names itself ends here
        Set<ResourceLocation> out = new HashSet<>(BUILT_IN.getOrDefault(tag, Set.of()));
        for (JsonObject json : read(tag)) {
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            for (JsonElement value : json.getAsJsonArray("values")) {
                // Entries are never checked against the registry, and an object's required flag is
                // ignored; Minecraft drops a missing entry marked "required": false and fails the
                // tag for a missing required one.
                String ref = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (ref.startsWith("#")) {
                    out.addAll(members(TagKey.m_203882_(tag.registry(), ResourceLocation.m_135820_(ref.substring(1)))));
                } else {
                    out.add(ResourceLocation.m_135820_(ref));
                }
            }
        }
        CACHE.put(tag, out);
        return out;
    }

    // every copy of the tag's file on the class path
    private static List<JsonObject> read(TagKey<?> tag) {
        String[] loc = tag.location().toString().split(":", 2);
        String path = "data/" + loc[0] + "/tags/" + folder(tag) + "/" + loc[1] + ".json";
        List<JsonObject> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = TagLoader.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    // the tag folder of a registry: blocks, entity_types, fluids, items; others keep their name (damage_type)
    private static String folder(TagKey<?> tag) {
        String name = tag.registry().m_135782_().toString().split(":", 2)[1];
        return switch (name) {
            case "block", "entity_type", "fluid", "item" -> name + "s";
            default -> name;
        };
    }
}
