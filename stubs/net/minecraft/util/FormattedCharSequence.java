// Stand-in for Minecraft's FormattedCharSequence: only what the canjuanzhi mod calls.
package net.minecraft.util;

// One laid-out line of text (what Font.m_92923_ hands back); carries its plain text.
public interface FormattedCharSequence {
    String text();
}
