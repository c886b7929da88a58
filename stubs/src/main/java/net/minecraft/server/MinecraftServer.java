// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// The one server of the run: its levels, players, scoreboard and tick loop.
public class MinecraftServer {
    private static MinecraftServer current;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED); // builds the command tree (RegisterCommandsEvent)
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PotionBrewing potionBrewing = PotionBrewing.bootstrap();
    private Path worldPath;
    private int tickCount;

    // Starts with an overworld whose flat ground tops out at y=63 (stone, three dirt, grass).
    public MinecraftServer() {
        current = this;
        BlockState[] layers = new BlockState[128];
        for (int i = 0; i < layers.length; i++)
            layers[i] = (i == 127 ? Blocks.GRASS_BLOCK : i >= 124 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
        createLevel(Level.OVERWORLD).setFlatLayers(-64, layers);
    }

    // Stand-in: the running server, for the stand-in's own use.
    public static MinecraftServer current() { return current; }

    // Stand-in: adds a level for a dimension (the loader does it for each dimension file).
    public ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel level = new ServerLevel(this, key);
        levels.put(key, level);
        return level;
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public PotionBrewing potionBrewing() { return potionBrewing; }

    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.ALL; }

    public int getTickCount() { return tickCount; }

    // The world folder: a temp folder made on first use.
    public Path getWorldPath(LevelResource resource) {
        try {
            if (worldPath == null) worldPath = Files.createTempDirectory("mevo-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return worldPath.resolve(resource.getId()).normalize();
    }

    // Work handed to the server thread: the run has one thread, so it runs at once.
    public void execute(Runnable task) { task.run(); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tickServer() { tickServer(() -> true); }

    public void stopServer() { NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this)); }
}
