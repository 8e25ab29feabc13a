// Stand-in for Minecraft's SoundSource: only what the canjuanzhi mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, HOSTILE, PLAYERS
}
