// Stand-in for Minecraft's Advancement: only what the canjuanzhi mod calls.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

// An advancement's id and the names of its criteria.
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this.id = id;
        this.criteria = Set.copyOf(criteria);
    }

    @Override public String toString() { return "Advancement[" + id + " " + criteria + "]"; }
}
