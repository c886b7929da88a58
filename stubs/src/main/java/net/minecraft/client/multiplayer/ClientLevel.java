// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

// The client's view of the integrated server's level it is in: same blocks and entities,
// with the client's own LocalPlayer standing in for its server player.
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true, serverLevel);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() { return serverLevel; }

    @Override
    protected List<Entity> entityView() {
        LocalPlayer self = Minecraft.getInstance().player;
        List<Entity> list = new ArrayList<>();
        for (Entity e : serverLevel.getAllEntities())
            list.add(self != null && e.getUUID().equals(self.getUUID()) ? self : e);
        return list;
    }

    @Override
    public Scoreboard getScoreboard() { return serverLevel.getScoreboard(); }

    @Override
    public long getGameTime() { return serverLevel.getGameTime(); }

    @Override
    public long getDayTime() { return serverLevel.getDayTime(); }

    @Override
    public boolean isRaining() { return serverLevel.isRaining(); }

    @Override
    public boolean isThundering() { return serverLevel.isThundering(); }
}
