// Stand-in for Minecraft's KeyMapping: only what the canjuanzhi mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

// A key bind; the host presses it (queues a click) and the mod drains the clicks.
public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int keyCode; // GLFW key code
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public boolean m_90859_() { // consumeClick: takes one queued press
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public void press() {
        clicks++;
    }

    public String getName() { return name; }

    public static KeyMapping byKeyCode(int keyCode) {
        for (KeyMapping k : ALL) {
            if (k.keyCode == keyCode) return k;
        }
        return null;
    }
}
