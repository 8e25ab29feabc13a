// Stand-in for Minecraft's MobEffect: only what the canjuanzhi mod calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    private final ResourceLocation id;   // e.g. minecraft:speed
    private final MobEffectCategory category;

    public MobEffect(ResourceLocation id, MobEffectCategory category) {
        this.id = id;
        this.category = category;
    }

    // getCategory
    public MobEffectCategory m_19483_() { return category; }

    // isBeneficial
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    // getDisplayName: translatable effect.<ns>.<path>
    public Component m_19482_() {
        return Component.m_237115_(("effect." + id).replace(':', '.'));
    }

    @Override public String toString() { return id.toString(); }
}
