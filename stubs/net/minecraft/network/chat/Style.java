// Stand-in for Minecraft's Style: only what the canjuanzhi mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

// How a text looks; the mod only sets its colour. Immutable: with... gives a new Style.
public class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(null);

    private final TextColor color;

    private Style(TextColor color) { this.color = color; }

    // withColor
    public Style m_131148_(TextColor color) { return new Style(color); }

    // The style with a colour formatting applied (Component.withStyle).
    Style apply(ChatFormatting format) { return new Style(TextColor.m_131266_(format.rgb())); }

    @Override
    public String toString() { return "Style{color=" + color + "}"; }
}
