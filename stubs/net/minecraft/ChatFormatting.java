// Stand-in for Minecraft's ChatFormatting: only what the canjuanzhi mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3', 0x00AAAA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555);

    private final char code;
    private final int rgb;

    ChatFormatting(char code, int rgb) {
        this.code = code;
        this.rgb = rgb;
    }

    // The colour as 0xRRGGBB.
    public int rgb() { return rgb; }

    // The formatting code as put into strings, e.g. "§7".
    @Override
    public String toString() { return "\u00a7" + code; }
}
