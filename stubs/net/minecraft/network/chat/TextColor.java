// Stand-in for Minecraft's TextColor: only what the canjuanzhi mod calls.
package net.minecraft.network.chat;

public class TextColor {
    private final int rgb;

    private TextColor(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    // fromRgb
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }

    @Override
    public String toString() { return String.format("#%06X", rgb); }
}
