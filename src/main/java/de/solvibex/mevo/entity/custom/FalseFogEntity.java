/*
 * A physics-free, non-interactive marker entity whose only state is an optional owner UUID. The
 * UUID lives in synced entity data so clients can read it through getOwnerUUID. It is written to
 * and restored from save data under the key ownerUUID. Picking, pushing and passengers are
 * disabled, and the entity renders at any distance.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.entity.ModEntities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Anchor entity for the fog area, tracking the UUID of its owner.
 */
public class FalseFogEntity extends Entity {

    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.defineId(FalseFogEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public FalseFogEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * A null owner becomes an empty Optional, and getOwnerUUID then returns null.
     */
    public FalseFogEntity(Level level, UUID ownerUUID) {
        this(ModEntities.FALSE_FOG.get(), level);
        this.entityData.set(OWNER_UUID, Optional.ofNullable(ownerUUID));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_UUID, Optional.empty());
    }

    public UUID getOwnerUUID() {
        return this.entityData.get(OWNER_UUID).orElse(null);
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without the key, the synced value keeps its empty default.
        if (tag.hasUUID("ownerUUID"))
            this.entityData.set(OWNER_UUID, Optional.of(tag.getUUID("ownerUUID")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        this.entityData.get(OWNER_UUID).ifPresent(u -> tag.putUUID("ownerUUID", u));
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        // A standard spawn packet; the owner UUID reaches the client through synced entity data,
        // not through this packet.
        return new ClientboundAddEntityPacket(this, entity);
    }

    /**
     * These overrides mean the entity cannot be targeted, shoved or mounted.
     */
    @Override public boolean isPickable()  { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected boolean canAddPassenger(Entity e) { return false; }

    /** Always rendered regardless of distance. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
}
