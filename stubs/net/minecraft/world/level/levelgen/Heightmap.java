// Stand-in for Minecraft's Heightmap: only what the canjuanzhi mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES   // the top block that stops movement or holds fluid (the stand-in has no leaves)
    }
}
