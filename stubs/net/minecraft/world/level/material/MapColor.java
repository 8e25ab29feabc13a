// Stand-in for Minecraft's MapColor: only what the canjuanzhi mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283927_ = new MapColor(0x4040FF);

    private final int col;

    private MapColor(int col) { this.col = col; }

    @Override public String toString() { return "MapColor#" + Integer.toHexString(col); }
}
