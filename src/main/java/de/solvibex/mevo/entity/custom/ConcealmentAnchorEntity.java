/*
 * An invisible, invulnerable, unpushable entity marks the centre of a concealment zone. On the
 * server, each tick it builds a new ConcealmentZone from its UUID, dimension, current position and
 * synced radius, and registers it with ConcealmentZoneManager. When the entity is removed, it
 * deregisters by that same UUID. The radius lives in synced entity data, starts at 24 and is saved
 * under "zone_radius".
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.concealment.ConcealmentZone;
import de.solvibex.mevo.concealment.ConcealmentZoneManager;
import de.solvibex.mevo.entity.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ConcealmentAnchorEntity extends Entity {

    /**
     * Synced so clients read the same radius as the server; writes after definition go through
     * setZoneRadius and its clamp.
     */
    private static final EntityDataAccessor<Float> ZONE_RADIUS =
            SynchedEntityData.defineId(ConcealmentAnchorEntity.class, EntityDataSerializers.FLOAT);

    private static final float DEFAULT_RADIUS = 24.0f;

    public ConcealmentAnchorEntity(EntityType<?> type, Level level) {
        super((EntityType<ConcealmentAnchorEntity>) type, level);
        // noPhysics makes movement skip block collision, and noCulling stops the renderer from
        // frustum-culling it.
        this.noPhysics = true;
        this.noCulling = true;
    }

    public ConcealmentAnchorEntity(Level level) {
        this(ModEntities.CONCEALMENT_ANCHOR.get(), level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ZONE_RADIUS, DEFAULT_RADIUS);
    }

    public float getZoneRadius() {
        return this.entityData.get(ZONE_RADIUS);
    }

    public void setZoneRadius(float radius) {
        // Clamped to at least 1.0, so a requested 0 or -5 is stored as 1.0.
        this.entityData.set(ZONE_RADIUS, Math.max(1.0f, radius));
    }

    @Override
    public void tick() {
        super.tick();
        // Zone registration happens only on the server; clients only hold the synced radius.
        if (this.level() instanceof ServerLevel serverLevel) {
            // The anchor's UUID is used both as the zone id and as its owner, which is what lets
            // remove() deregister by UUID alone.
            ConcealmentZone zone = new ConcealmentZone(
                    this.getUUID(),
                    serverLevel.dimension(),
                    this.position(),
                    getZoneRadius(),
                    this.getUUID()
            );
            // Registration repeats every tick with a new zone object, so position or radius
            // changes show up within one tick.
            ConcealmentZoneManager.register(zone);
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Only the server ever registers, so only the server deregisters; this runs before
        // super.remove while the entity is still intact.
        if (this.level() instanceof ServerLevel) {
            ConcealmentZoneManager.deregister(this.getUUID());
        }
        super.remove(reason);
    }

    @Override
    public boolean isInvisible() {
        return true;
    }

    @Override
    public boolean isInvulnerable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing tag keeps the default of 24; loaded values still pass through the clamp.
        if (tag.contains("zone_radius")) {
            setZoneRadius(tag.getFloat("zone_radius"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("zone_radius", getZoneRadius());
    }
}
