/*
 * A short-lived visual effect placed at a position and turned toward the caster. The server stores
 * the yaw in synced data and discards the entity after 20 ticks. On the client, the first tick
 * starts the impact animation and every tick applies the synced yaw. No state is saved.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.entity.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ParallelImpactEntity extends Entity {

    /**
     * Client-side animation state, started on the first client tick at the current tickCount.
     */
    public final AnimationState IMPACT_ANIMATION = new AnimationState();

    private static final EntityDataAccessor<Float> FACE_YAW =
            SynchedEntityData.defineId(ParallelImpactEntity.class, EntityDataSerializers.FLOAT);

    /**
     * 20 ticks is one second at 20 TPS.
     */
    private static final int LIFETIME_TICKS = 20;

    public ParallelImpactEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public ParallelImpactEntity(Level level, Vec3 pos, float yawTowardCaster) {
        this(ModEntities.PARALLEL_IMPACT.get(), level);
        this.setPos(pos.x, pos.y, pos.z);
        setYRot(yawTowardCaster);
        // Only the server writes the synced yaw; clients receive it and apply it in tick.
        if (!level.isClientSide)
            entityData.set(FACE_YAW, yawTowardCaster);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FACE_YAW, 0.0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (!IMPACT_ANIMATION.isStarted()) IMPACT_ANIMATION.start(this.tickCount);
            // The yaw is set again every client tick from the synced value.
            setYRot(entityData.get(FACE_YAW));
        } else {
            if (tickCount >= LIFETIME_TICKS) discard();
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 16384 is 128 squared, so the effect renders within 128 blocks.
        return distance < 16384.0;
    }
}
