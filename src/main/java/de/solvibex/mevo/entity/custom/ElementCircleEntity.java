/*
 * A server-driven projectile that flies in a straight line carrying up to three spirit elements,
 * is orbited by colored dust, and bursts on contact. The spawn constructor fills the server fields
 * and mirrors the element set into synced entity data as a bitmask, along with the direction; the
 * client tick rebuilds the element set from that mask. Each server tick moves the entity, draws
 * the orbit, checks for a non-air block, then checks for living entities nearby. The first hit
 * calls explode, which damages and debuffs everything in a radius scaled by element count and then
 * discards the entity. Otherwise the entity expires after a fixed tick count.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.abilities.arcane.aether.SpiritManager;
import de.solvibex.mevo.entity.ModEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * An element-carrying entity that flies in the facing direction, orbited by particles of its elements.
 * On hit: applies each element effect and explodes dealing AOE damage.
 */
public class ElementCircleEntity extends Entity {

    // ── Synced data ───────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> ELEMENT_MASK =
            SynchedEntityData.defineId(ElementCircleEntity.class, EntityDataSerializers.INT);
    /**
     * Direction components are synced as separate floats so the client renderer can rebuild the
     * flight vector through getSyncedDirection.
     */
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(ElementCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(ElementCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(ElementCircleEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Blocks moved per tick; with MAX_TICKS at 120, the projectile covers at most 0.6 × 120 = 72
     * blocks before it is discarded.
     */
    private static final float TRAVEL_SPEED = 0.6f;
    private static final int   MAX_TICKS     = 120;
    /**
     * Added to spinAngle every tick on both sides, so the orbit completes one turn every 24 ticks
     * (360 / 15).
     */
    private static final float SPIN_RATE     = 15f; // degrees per tick

    // Server-side state; element mask and direction are mirrored in entityData for the client renderer
    private Vec3 direction;
    /**
     * Null on the client, because only the server constructor sets it; when it is null, nobody is
     * excluded from the hit and blast checks.
     */
    private ServerPlayer owner;
    /**
     * Copied on construction, so later changes to the caller's set do not alter the projectile; on
     * the client it stays null until the first tick rebuilds it from ELEMENT_MASK.
     */
    private Set<SpiritManager.SpiritType> elements;
    private float spinAngle = 0f;

    // Damage and radius indexed by element count (0 to 3)
    private static final float[] DAMAGE_BY_COUNT = { 0f, 6f, 10f, 16f };
    /**
     * Indexed with the element count capped at 3. For example, two elements give 10 damage in a
     * blast cube reaching 3 blocks from the hit point on every side, and an empty set gives 0
     * damage and 0 radius.
     */
    private static final float[] RADIUS_BY_COUNT = { 0f, 2f, 3f,  4.5f };

    /**
     * Fixed RGB dust colors for the orbiting particles, one per element type, picked in
     * spawnSpiritParticles.
     */
    private static final DustParticleOptions FLAME_P     = new DustParticleOptions(new Vector3f(1f, 0.3f, 0f), 1f);
    private static final DustParticleOptions ICE_P       = new DustParticleOptions(new Vector3f(0.5f, 0.9f, 1f), 1f);
    private static final DustParticleOptions LIGHTNING_P = new DustParticleOptions(new Vector3f(0.9f, 0.9f, 0.2f), 1f);

    /**
     * Registry constructor, used whenever the entity type creates the entity, including on the
     * client; it leaves owner, direction and elements unset.
     */
    public ElementCircleEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.noCulling = true;
    }

    /**
     * Server spawn constructor: it goes through the registry constructor, then fills the server
     * fields and writes the synced values that the client reads.
     */
    public ElementCircleEntity(Level level, ServerPlayer owner, Vec3 spawnPos, Vec3 direction, Set<SpiritManager.SpiritType> elements) {
        this(ModEntities.ELEMENT_CIRCLE.get(), level);
        this.owner      = owner;
        this.direction  = direction.normalize();
        this.elements   = new HashSet<>(elements);
        this.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        // Pack elements as bitmask
        int mask = 0;
        if (elements.contains(SpiritManager.SpiritType.FLAME))     mask |= 1;
        if (elements.contains(SpiritManager.SpiritType.ICE))       mask |= 2;
        if (elements.contains(SpiritManager.SpiritType.LIGHTNING)) mask |= 4;
        this.entityData.set(ELEMENT_MASK, mask);
        // These take the direction argument as passed, while the field above stores its normalized
        // copy.
        this.entityData.set(DIR_X, (float) direction.x);
        this.entityData.set(DIR_Y, (float) direction.y);
        this.entityData.set(DIR_Z, (float) direction.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ELEMENT_MASK, 0);
        builder.define(DIR_X, 0f);
        builder.define(DIR_Y, 0f);
        // Defaults that hold until server values arrive: no elements and a direction along +Z.
        builder.define(DIR_Z, 1f);
    }

    @Override
    public void tick() {
        super.tick();
        spinAngle += SPIN_RATE;

        // On client derive elements from synced data
        if (level().isClientSide) {
            // Decoded only while the set is still null, so the first client tick fixes the element
            // set.
            if (elements == null) {
                elements = new HashSet<>();
                int mask = entityData.get(ELEMENT_MASK);
                if ((mask & 1) != 0) elements.add(SpiritManager.SpiritType.FLAME);
                if ((mask & 2) != 0) elements.add(SpiritManager.SpiritType.ICE);
                if ((mask & 4) != 0) elements.add(SpiritManager.SpiritType.LIGHTNING);
            }
            // The client tick returns here, so movement, collision and expiry run only on the
            // server.
            spawnClientParticles();
            return;
        }

        // A server entity created through the registry constructor has neither direction nor
        // elements, so it removes itself instead of flying.
        if (direction == null || elements == null) { discard(); return; }

        // The position advances before any check, so the block and entity tests use the new point.
        Vec3 cur  = position();
        Vec3 next = cur.add(direction.scale(TRAVEL_SPEED));
        setPos(next.x, next.y, next.z);
        spawnSpiritParticles((ServerLevel) level(), next);

        BlockPos blockPos = BlockPos.containing(next);
        // Any block state that is not air counts as impact, including liquids and non-solid
        // blocks.
        if (!level().getBlockState(blockPos).isAir()) {
            explode((ServerLevel) level(), next); return;
        }

        Set<UUID> exclude = new HashSet<>();
        if (owner != null) exclude.add(owner.getUUID());
        // The contact zone is a 1.6-block cube around the new center; the caster and dead entities
        // are filtered out.
        AABB box = new AABB(next.x - 0.8, next.y - 0.8, next.z - 0.8, next.x + 0.8, next.y + 0.8, next.z + 0.8);
        List<LivingEntity> hit = level().getEntitiesOfClass(LivingEntity.class, box,
                e -> !exclude.contains(e.getUUID()) && e.isAlive());

        if (!hit.isEmpty()) {
            explode((ServerLevel) level(), next); return;
        }

        if (tickCount >= MAX_TICKS) discard();
    }

    /**
     * Every hit path ends here. It hurts each living entity except the caster inside a cube sized
     * by the element count, applies the matching debuffs, emits the burst particles, and discards
     * the entity.
     */
    private void explode(ServerLevel level, Vec3 pos) {
        int count  = elements.size();
        float damage = DAMAGE_BY_COUNT[Math.min(count, 3)];
        float radius = RADIUS_BY_COUNT[Math.min(count, 3)];

        AABB blast = new AABB(pos.x - radius, pos.y - radius, pos.z - radius, pos.x + radius, pos.y + radius, pos.z + radius);
        Set<UUID> exclude = new HashSet<>();
        if (owner != null) exclude.add(owner.getUUID());
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, blast, e -> !exclude.contains(e.getUUID()) && e.isAlive());

        for (LivingEntity target : targets) {
            // Every target in the cube takes the same full damage, whatever its distance from the
            // center.
            target.hurt(level.damageSources().playerAttack(owner), damage);
            // FLAME sets 80 fire ticks, ICE gives Slowness with amplifier 2 for 100 ticks, and
            // LIGHTNING gives Weakness with amplifier 1 for 60 ticks; each element present adds
            // its effect.
            if (elements.contains(SpiritManager.SpiritType.FLAME))
                target.setRemainingFireTicks(80);
            if (elements.contains(SpiritManager.SpiritType.ICE))
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2, false, true, true));
            if (elements.contains(SpiritManager.SpiritType.LIGHTNING))
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1, false, true, true));
        }

        // Explosion particles per element
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        // Burst particles spread over 0.3 of the blast radius, so a three-element blast of radius
        // 4.5 scatters them about 1.35 blocks.
        if (elements.contains(SpiritManager.SpiritType.FLAME))
            level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y, pos.z, 20, radius * 0.3, radius * 0.3, radius * 0.3, 0.1);
        if (elements.contains(SpiritManager.SpiritType.ICE))
            level.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, pos.y, pos.z, 20, radius * 0.3, radius * 0.3, radius * 0.3, 0.05);
        if (elements.contains(SpiritManager.SpiritType.LIGHTNING))
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 20, radius * 0.3, radius * 0.3, radius * 0.3, 0.05);
        discard();
    }

    /**
     * Places one small dust puff per element on a unit circle around the center, in the plane
     * perpendicular to flight. The puffs are evenly spaced and rotated by spinAngle, in the set's
     * iteration order.
     */
    private void spawnSpiritParticles(ServerLevel level, Vec3 center) {
        if (direction == null) return;
        List<SpiritManager.SpiritType> types = elements.stream().toList();
        int n = types.size();
        Vec3 worldUp = new Vec3(0, 1, 0);
        // Crossing with world up degenerates when flight is nearly vertical, so above a 0.99 dot
        // product the X axis is used as the reference instead.
        Vec3 right   = Math.abs(direction.dot(worldUp)) > 0.99
                ? direction.cross(new Vec3(1, 0, 0)).normalize()
                : direction.cross(worldUp).normalize();
        Vec3 up = direction.cross(right).normalize();

        for (int i = 0; i < n; i++) {
            // With three elements the points sit at spinAngle plus 0°, 120° and 240°. With none
            // the loop body never runs, so the division by n is never evaluated.
            double angle = Math.toRadians(spinAngle + (360.0 / n) * i);
            Vec3 p = center.add(right.scale(Math.cos(angle))).add(up.scale(Math.sin(angle)));
            // As a switch expression with no default, this compiles only while these three cases
            // cover every SpiritType constant.
            DustParticleOptions dust = switch (types.get(i)) {
                case FLAME     -> FLAME_P;
                case ICE       -> ICE_P;
                case LIGHTNING -> LIGHTNING_P;
            };
            level.sendParticles(dust, p.x, p.y, p.z, 3, 0.05, 0.05, 0.05, 0);
        }
    }

    private void spawnClientParticles() {}

    // ── Accessors for renderer ────────────────────────────────────────────────

    public float getSpinAngle() { return spinAngle; }
    /**
     * Returns null on the client until the first tick has decoded the mask.
     */
    public Set<SpiritManager.SpiritType> getElements() { return elements; }
    public int getElementMask() { return entityData.get(ELEMENT_MASK); }
    public Vec3 getSyncedDirection() {
        return new Vec3(entityData.get(DIR_X), entityData.get(DIR_Y), entityData.get(DIR_Z));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {}
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {}
    @Override
    public boolean shouldRenderAtSqrDistance(double d) { return d < 16384.0; }
}
