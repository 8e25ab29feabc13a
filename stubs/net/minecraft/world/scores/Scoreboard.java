// Stand-in for Minecraft's Scoreboard: only what the canjuanzhi mod calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

// Teams by name; each scoreboard name (a player's name, an entity's UUID) is in at most one team.
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); } // getPlayerTeam

    public PlayerTeam m_83492_(String name) {                           // addPlayerTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean m_6546_(String member, PlayerTeam team) {           // addPlayerToTeam
        PlayerTeam old = teamOf.get(member);
        if (old != null) old.players.remove(member);
        teamOf.put(member, team);
        team.players.add(member);
        return true;
    }

    @Nullable public PlayerTeam m_83500_(String member) { return teamOf.get(member); } // getPlayersTeam
}
