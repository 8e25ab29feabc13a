// Stand-in for Minecraft's BuiltInRegistries: only what the canjuanzhi mod calls.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final Registry<Item> f_257033_ = add(new Registry<>(Registries.ITEM, AIR));   // ITEM
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.f_256747_, AIR));
    /**
     * Minecraft's entity-type registry defaults to pig and its fluid registry to empty; here both
     * have no default, so get answers null for an unknown id in them.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.f_256939_, null));
    public static final Registry<Fluid> FLUID = add(new Registry<>(Registries.FLUID, null));
    public static final Registry<MobEffect> MOB_EFFECT = add(new Registry<>(Registries.MOB_EFFECT, null));
    public static final Registry<Attribute> ATTRIBUTE = add(new Registry<>(Registries.ATTRIBUTE, null));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT, null));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE, null));
    // damage types are data: vanilla ones built in, the mod's read from its JSON, both by DamageTypes.load
    public static final Registry<DamageType> DAMAGE_TYPE = add(new Registry<>(Registries.f_268580_, null));

    static {
        // In Minecraft, damage types live in a data-driven registry reached through the level's
        // registry access, not in BuiltInRegistries; here they form a built-in registry filled on
        // first lookup by DamageTypes.load.
        DAMAGE_TYPE.setLoader(DamageTypes::load);
    }

    private static <T> Registry<T> add(Registry<T> registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    // The registry with that key; registries nobody built in (creative tabs) start empty.
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new Registry<>(key, null));
    }

    // The vanilla classes whose statics register themselves: loaded once before the first lookup.
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes"};
    private static boolean bootstrapped;

    public static void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
