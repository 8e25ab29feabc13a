// Stand-in for Minecraft's AttributeInstance: only what the canjuanzhi mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.getDefaultValue();
    }

    public double m_22115_() { return base; }       // getBaseValue
    /**
     * Unlike Minecraft, setting the base here notifies no owner, and the value is recomputed on
     * every read rather than cached.
     */
    public void m_22100_(double base) { this.base = base; } // setBaseValue

    public Collection<AttributeModifier> modifiers() { return Collections.unmodifiableCollection(modifiers.values()); }

    // getModifier by UUID, null if absent
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    // addPermanentModifier: a modifier with the same UUID must not be on already
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId()))
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getId(), modifier);
    }

    // removeModifier by UUID (no-op if absent)
    public void m_22120_(UUID id) { modifiers.remove(id); }

    // getValue: base + additions; x (1 + sum of multiply-base); x each (1 + multiply-total); clamped
    public double m_22135_() {
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
        double sumBase = 0.0;
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) sumBase += m.m_22218_();
        value *= 1.0 + sumBase;
        for (AttributeModifier m : modifiers.values())
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.clamp(value);
    }
}
