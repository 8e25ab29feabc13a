// Stand-in for Minecraft's DamageTypes: only what the canjuanzhi mod calls.
package net.minecraft.world.damagesource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");

    // the vanilla types the stand-in deals: path -> message id
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("player", "player"), Map.entry("mob", "mob"), Map.entry("thrown", "thrown"),
            Map.entry("arrow", "arrow"), Map.entry("explosion", "explosion"),
            Map.entry("thorns", "thorns"), Map.entry("magic", "magic"), Map.entry("generic", "generic"),
            Map.entry("generic_kill", "genericKill"), Map.entry("out_of_world", "outOfWorld"),
            Map.entry("fall", "fall"), Map.entry("lava", "lava"), Map.entry("in_fire", "inFire"),
            Map.entry("on_fire", "onFire"));
    private static final Map<ResourceLocation, DamageType> LOADED = new HashMap<>();

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    // The damage type with that id, or null if there is none: vanilla ones are built in, the others
    // are read (once) from data/<ns>/damage_type/<path>.json on the class path.
    // The level's registry access looks damage types up through this.
    @Nullable
    public static synchronized DamageType load(ResourceLocation id) {
        DamageType known = LOADED.get(id);
        if (known != null) return known;
        String[] parts = id.toString().split(":", 2);
        String msgId = parts[0].equals("minecraft") ? VANILLA.get(parts[1]) : readMessageId(parts[0], parts[1]);
        if (msgId == null) return null;
        DamageType type = new DamageType(id, msgId);
        LOADED.put(id, type);
        return type;
    }

    @Nullable
    private static String readMessageId(String namespace, String path) {
        String file = "data/" + namespace + "/damage_type/" + path + ".json";
        try (InputStream in = DamageTypes.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonElement msg = json.get("message_id");
                return msg == null ? path : msg.getAsString();
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad damage type " + file, e);
        }
    }
}
