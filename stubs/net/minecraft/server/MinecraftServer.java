// Stand-in for Minecraft's MinecraftServer: only what the canjuanzhi mod calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

// The one server: its levels (overworld, nether, end, and any the host adds), players, scoreboard, advancements.
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();

    public MinecraftServer() {
        createLevel(Level.f_46428_);
        createLevel(Level.f_46429_);
        createLevel(Level.f_46430_);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    // the level with that key, made (flat, empty) the first time it is asked for
    public ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }           // overworld
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); } // getLevel
    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); } // getAllLevels
    public PlayerList m_6846_() { return playerList; }                              // getPlayerList
    public Scoreboard m_129896_() { return scoreboard; }                            // getScoreboard
    public ServerAdvancementManager m_129889_() { return advancements; }            // getAdvancements
    public RecipeManager m_129894_() { return recipes; }                            // getRecipeManager

    // One server tick: ServerTickEvent START; the clocks; PlayerTickEvent START for each player; every entity
    // of every level ticks; PlayerTickEvent END; ServerTickEvent END.
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tickTime();
        List<ServerPlayer> players = new ArrayList<>(playerList.getPlayers());
        for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        for (ServerLevel level : levels.values()) {
            for (Entity e : new ArrayList<>(level.entityList())) {
                if (!e.m_213877_()) e.tick();
            }
        }
        for (ServerPlayer p : players) {
            if (!p.m_213877_()) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
