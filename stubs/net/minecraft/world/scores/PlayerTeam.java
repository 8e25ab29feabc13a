// Stand-in for Minecraft's PlayerTeam: only what the canjuanzhi mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color;

    PlayerTeam(String name) { this.name = name; }

    public void m_83351_(ChatFormatting color) { this.color = color; } // setColor
    public boolean m_83536_(PlayerTeam other) { return other == this; } // isAlliedTo: the same team
}
