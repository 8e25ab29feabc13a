// Stand-in for Minecraft's Font: only what the canjuanzhi mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

// Measures text with a fixed width per character.
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) { // width(String)
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) { // width(FormattedText)
        return m_92895_(text.getString());
    }

    // plainSubstrByWidth: the longest prefix that fits in maxWidth
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    // split: wraps the text into lines no wider than maxWidth (at spaces where it can, else mid-word)
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (m_92895_(rest) > maxWidth) {
                String head = m_92834_(rest, maxWidth);
                if (head.isEmpty()) {
                    head = rest.substring(0, rest.offsetByCodePoints(0, 1));
                }
                int space = head.lastIndexOf(' ');
                if (space > 0) {
                    head = head.substring(0, space);
                }
                String line = head;
                lines.add(() -> line);
                rest = rest.substring(head.length()).stripLeading();
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}
