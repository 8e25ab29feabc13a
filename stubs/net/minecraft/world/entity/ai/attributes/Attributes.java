// Stand-in for Minecraft's Attributes: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only nine vanilla attributes exist here; Minecraft's Attributes also has others, such as luck
 * and attack knockback.
 */
public class Attributes {
    // each attribute registers itself under its vanilla id
    public static final Attribute f_22276_ = make("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = make("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = make("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = make("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = make("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22283_ = make("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = make("generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = make("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute f_22288_ = make("horse.jump_strength", 0.7, 0.0, 2.0);

    private static Attribute make(String path, double defaultValue, double min, double max) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return BuiltInRegistries.ATTRIBUTE.register(id, new Attribute(id.toString(), defaultValue, min, max));
    }
}
