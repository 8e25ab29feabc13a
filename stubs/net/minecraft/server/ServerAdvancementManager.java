// Stand-in for Minecraft's ServerAdvancementManager: only what the canjuanzhi mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

// Advancements read from data/<ns>/advancements/<path>.json on the class path when first asked for.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> loaded = new HashMap<>();

    @Nullable public Advancement m_136041_(ResourceLocation id) {      // getAdvancement
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }

    /**
     * Unlike the game, which loads every advancement from data packs on reload, this stub reads
     * one class-path file when first asked for and keeps only its criterion names.
     */
    private static Optional<Advancement> read(ResourceLocation id) {
        String[] loc = id.toString().split(":", 2);
        String path = "data/" + loc[0] + "/advancements/" + loc[1] + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
                return Optional.of(new Advancement(id, criteria.keySet()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
