// Stand-in for Minecraft's DamageSource: only what the canjuanzhi mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type.m_203334_(), directEntity, causingEntity);
    }

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable public Entity m_7639_() { return causingEntity; }   // getEntity: who caused it (arrow's owner)
    @Nullable public Entity m_7640_() { return directEntity; }    // getDirectEntity: what hit (the arrow)
    public String m_19385_() { return type.msgId; }               // getMsgId

    // is(key): of that damage type
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.id.equals(key.m_135782_()); }

    @Override public String toString() {
        // Minecraft's reads "DamageSource (msgId)"; this one also names the causing entity.
        return type.msgId + (causingEntity != null ? " by " + causingEntity.m_6095_() : "");
    }
}
