// Stand-in for Minecraft's DamageType: only what the canjuanzhi mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

// A damage type: its registry id and the message id death messages are keyed by.
public class DamageType {
    final ResourceLocation id;
    final String msgId;

    public DamageType(ResourceLocation id, String msgId) {
        this.id = id;
        this.msgId = msgId;
    }

    @Override public String toString() { return id.toString(); }
}
