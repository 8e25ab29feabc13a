// Stand-in for Minecraft's ServerLevel: only what the canjuanzhi mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        if (server.m_129783_() != null) gameTime = server.m_129783_().m_46467_(); // a level made later reads the one world clock
    }

    public Scoreboard m_6188_() { return server.m_129896_(); }          // getScoreboard
    public DimensionDataStorage m_8895_() { return dataStorage; }       // getDataStorage
    public ServerChunkCache m_7726_() { return chunkSource; }           // getChunkSource
    public RecipeManager m_7465_() { return server.m_129894_(); }      // getRecipeManager

    @Nullable public Entity m_8791_(UUID id) {                          // getEntity(uuid)
        for (Entity e : entityList()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    public List<ServerPlayer> m_6907_() {                               // players
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    // sendParticles: nobody watches; answers how many players it reached
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Always 0 here; Minecraft counts the players the particles were sent to.
        return 0;
    }

    // setWeatherParameters: clear for clearTime ticks, or rain (and thunder) for weatherTime ticks
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        // clearTime is ignored and thunder needs rain here, unlike Minecraft.
        this.thundering = raining && thundering;
        this.weatherTicks = raining ? weatherTime : 0;
    }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    // the host's weather: stays until changed
    public void setWeather(boolean raining, boolean thundering) { m_8606_(0, 0, raining, thundering); }

    // one tick of the clock: time runs on, rain runs out
    public void tickTime() {
        gameTime++;
        dayTime++;
        if (raining && weatherTicks > 0 && --weatherTicks == 0) {
            raining = false;
            thundering = false;
        }
    }
}
