// Stand-in for Minecraft's ServerPlayer: only what the canjuanzhi mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;   // server
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel
    public PlayerAdvancements m_8960_() { return advancements; }       // getAdvancements

    // displayClientMessage: printed for the host console, translated
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    // teleportTo(level, x, y, z, yRot, xRot): moves between levels when it differs
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            if (m_9236_() != null) m_9236_().removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    // The host's respawn / relog: this new player takes over from the old one (inventory kept on death
    // too, like keepInventory); a relog keeps everything the player had.
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        m_150109_().replaceWith(old.m_150109_());
        setCreative(old.m_7500_());
        if (!keepEverything) return;
        m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        m_20258_(old.m_20240_(new CompoundTag()));   // health, persistent data
        for (MobEffectInstance effect : old.m_21220_()) m_7292_(new MobEffectInstance(effect));
        m_19880_().addAll(old.m_19880_());
    }
}
