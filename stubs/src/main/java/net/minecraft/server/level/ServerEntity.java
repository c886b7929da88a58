// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// The server's tracker of one entity for the clients.
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(ServerLevel level, Entity entity) {
        this.entity = entity;
    }

    public Vec3 getPositionBase() { return entity.position(); }

    public float getLastSentXRot() { return entity.getXRot(); }

    public float getLastSentYRot() { return entity.getYRot(); }
}
