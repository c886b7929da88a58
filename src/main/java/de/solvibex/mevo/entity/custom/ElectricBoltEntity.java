/*
 * A lightning bolt grows from a fixed start point along a direction by 1.3 blocks per tick, up to
 * maxDistance. The full constructor copies start, direction and maximum distance into synced data.
 * Clients create the bolt through the plain constructor and rebuild the ray from that data on
 * their first tick. Both sides regenerate a jittered polyline every other tick, read through
 * getLightningPoints. Only the server clips the ray against blocks, damages the first living
 * entity near the clipped segment, applies the lightning ability property, and discards the bolt
 * on a hit, a block, reaching maxDistance or passing 60 ticks.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.entity.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ElectricBoltEntity extends Entity {

    /**
     * Each vector component is a separate float so the ray can be synced with the FLOAT
     * serializer; values lose double precision.
     */
    private static final EntityDataAccessor<Float> START_X =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> START_Y =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> START_Z =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAX_DIST =
            SynchedEntityData.defineId(ElectricBoltEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Set only by the full constructor; on clients these stay null until tick rebuilds them from
     * synced data.
     */
    private Vec3 startPos;
    private Vec3 direction;
    private float maxDistance;
    /**
     * The current bolt length starts at 1 block; after 5 growth steps it is 1 + 5 * 1.3 = 7.5.
     */
    private float currentDistance = 1.0f;
    private final List<Vec3> lightningPoints = new ArrayList<>();
    private float damage;
    /**
     * Held only in memory, so it is null on clients; the ability-property call checks for null
     * first.
     */
    private LivingEntity source;

    public ElectricBoltEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public ElectricBoltEntity(Level level, LivingEntity source, Vec3 start, Vec3 direction, float maxDistance, float damage) {
        this(ModEntities.ELECTRIC_BOLT.get(), level);
        this.startPos = start;
        this.direction = direction.normalize();
        this.maxDistance = maxDistance;
        this.damage = damage;
        this.source = source;

        this.setPos(start.x, start.y, start.z);

        // Synced data is written only on the server, which sends it to clients.
        if (!level.isClientSide) {
            entityData.set(START_X, (float) start.x);
            entityData.set(START_Y, (float) start.y);
            entityData.set(START_Z, (float) start.z);
            entityData.set(DIR_X, (float) direction.x);
            entityData.set(DIR_Y, (float) direction.y);
            entityData.set(DIR_Z, (float) direction.z);
            entityData.set(MAX_DIST, maxDistance);
        }

        // Builds an initial path so points exist before the first tick.
        generatePath();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(START_X, 0.0f);
        builder.define(START_Y, 0.0f);
        builder.define(START_Z, 0.0f);
        builder.define(DIR_X, 1.0f);
        builder.define(DIR_Y, 0.0f);
        builder.define(DIR_Z, 0.0f);
        builder.define(MAX_DIST, 15.0f);
    }

    @Override
    public void tick() {
        super.tick();

        // Client instances have no constructor-set ray, so the first client tick rebuilds it from
        // synced values and draws a path at once.
        if (level().isClientSide && (startPos == null || direction == null)) {
            startPos = new Vec3(entityData.get(START_X), entityData.get(START_Y), entityData.get(START_Z));
            direction = new Vec3(entityData.get(DIR_X), entityData.get(DIR_Y), entityData.get(DIR_Z));
            maxDistance = entityData.get(MAX_DIST);
            generatePath();
        }

        // Skips everything for an instance that has no ray.
        if (startPos == null || direction == null) return;

        // Regenerating every other tick re-rolls the jitter so the bolt flickers; a length change
        // reaches the path only on these ticks.
        if (this.tickCount % 2 == 0) {
            generatePath();
        }

        if (!level().isClientSide) {
            // The ray end is capped at maxDistance even if currentDistance runs past it.
            Vec3 end = startPos.add(direction.scale(Math.min(currentDistance, maxDistance)));

            // COLLIDER clipping ignores fluids and stops at the first solid block; on a miss, the
            // result location is the ray end.
            HitResult blockHit = level().clip(new ClipContext(
                    startPos, end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this
            ));

            // The box runs from the start to the clip point and is grown by 0.5, so entities
            // behind the block hit are excluded. Because it is axis-aligned, a diagonal ray sweeps
            // a wider area than the line itself.
            AABB searchBox = new AABB(startPos, blockHit.getLocation()).inflate(0.5);
            List<Entity> entities = level().getEntities(this, searchBox,
                    e -> e != source && e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
            );

            // Only the first listed entity is hit, and the code does not sort by distance.
            if (!entities.isEmpty() && entities.get(0) instanceof LivingEntity target) {
                target.hurt(level().damageSources().mobAttack(source), damage);

                // ── Ability property: apply ──
                if (level() instanceof ServerLevel sl && source != null) {
                    AbilityPropertyApplier.apply(
                            AbilityProperty.LIGHTNING,
                            source, target, sl, damage
                    );
                }

                // Discarding right after damage means each bolt damages at most one entity.
                discard();
                return;
            }

            // A block hit with no entity in range also ends the bolt.
            if (blockHit.getType() != HitResult.Type.MISS) {
                discard();
                return;
            }

            currentDistance += 1.3f;
            // With maxDistance 15, the length reaches 1 + 11 * 1.3 = 15.3 after 11 steps, so the
            // bolt ends there unless tick 60 comes first.
            if (currentDistance >= maxDistance || this.tickCount > 60) {
                discard();
            }
        } else {
            // Clients grow the length too, capped, but never discard; removal comes from the
            // server.
            currentDistance = Math.min(currentDistance + 1.3f, maxDistance);
        }
    }

    private void generatePath() {
        lightningPoints.clear();
        if (startPos == null || direction == null) return;

        Vec3 end = startPos.add(direction.scale(Math.min(currentDistance, maxDistance)));
        // About one segment per 0.7 blocks, minimum 2; a length of 7.5 gives (int) 10.71 = 10
        // segments, or 11 points with both ends.
        int segments = Math.max(2, (int) (currentDistance / 0.7f));

        lightningPoints.add(startPos);

        // Inner points are interpolated along the ray and then offset by up to ±0.175 on each
        // axis; start and end stay exact.
        for (int i = 1; i < segments; i++) {
            float t = (float) i / segments;
            Vec3 base = startPos.lerp(end, t);
            double offsetX = (random.nextDouble() - 0.5) * 0.35;
            double offsetY = (random.nextDouble() - 0.5) * 0.35;
            double offsetZ = (random.nextDouble() - 0.5) * 0.35;
            lightningPoints.add(base.add(offsetX, offsetY, offsetZ));
        }

        lightningPoints.add(end);
    }

    /**
     * Returns the live list, which generatePath clears and refills in place.
     */
    public List<Vec3> getLightningPoints() {
        return lightningPoints;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // 16384 is 128 squared, so the bolt renders within 128 blocks.
        return d < 16384.0;
    }

    /**
     * Nothing is read or written, so no ray, source or damage survives a save.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}
}
