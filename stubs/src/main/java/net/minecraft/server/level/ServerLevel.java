// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    /**
     * Fixed radius here, where the game follows the view distance; chunks loaded by this stub are
     * never unloaded.
     */
    private static final int CHUNK_RADIUS = 2; // chunks loaded around each player
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private int weatherTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, null);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerScoreboard getScoreboard() { return server.getScoreboard(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    public Iterable<Entity> getAllEntities() { return entityView(); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entityView()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) list.add(p);
        return list;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and always returns 0; the game sends to players in range and returns how
        // many received it.
        return 0;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime is ignored here, where the game keeps it as the length of clear weather.
        this.weatherTime = raining || thundering ? weatherTime : 0;
        this.raining = raining;
        this.thundering = thundering;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        List<ServerPlayer> players = players();
        // Every player must be asleep here; the game instead applies the playersSleepingPercentage
        // game rule.
        if (!players.isEmpty() && players.stream().allMatch(Player::isSleepingLongEnough)) {
            long newTime = dayTime + 24000L - dayTime % 24000L;
            setDayTime(NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, newTime, dayTime)).getNewTime());
            players.forEach(p -> p.stopSleepInBed(false, false));
            raining = thundering = false;
        }
        if (weatherTime > 0 && --weatherTime == 0) raining = thundering = false;
        gameTime++;
        dayTime++;
        for (ServerPlayer p : players) loadChunksAround(new ChunkPos(p.blockPosition()));
        for (Entity e : entityView()) {
            if (e.isRemoved() || e.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
            e.tick();
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        for (Entity e : new ArrayList<>(entities.values())) if (e.isRemoved() || e.level() != this) removeEntity(e);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    private void loadChunksAround(ChunkPos center) {
        for (int x = center.x - CHUNK_RADIUS; x <= center.x + CHUNK_RADIUS; x++)
            for (int z = center.z - CHUNK_RADIUS; z <= center.z + CHUNK_RADIUS; z++)
                if (loadedChunks.add(new ChunkPos(x, z))) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(getChunk(x, z), true));
    }
}
