// Stand-in for Minecraft's CommandSourceStack: only what the canjuanzhi mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Who runs a command: a player (or null for the console) with a permission level.
// Feedback is printed: success as it is, failure prefixed with "[fail] ".
public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(@Nullable ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    // hasPermission
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    // getPlayer
    @Nullable
    public ServerPlayer m_230896_() { return player; }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println(message.get().getString());
    }

    // sendFailure
    public void m_81352_(Component message) {
        System.out.println("[fail] " + message.getString());
    }
}
