// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

// Flies by its motion each tick; the first block or pickable entity (not its owner) on the way is hit,
// after ProjectileImpactEvent (cancelling it lets the projectile fly on).
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null) cachedOwner = level().getEntity(ownerUUID);
        return cachedOwner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(spread(inaccuracy), spread(inaccuracy), spread(inaccuracy)).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Math.atan2(v.x, v.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(v.y, v.horizontalDistance()) * 180.0 / Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    private double spread(float inaccuracy) {
        return (random.nextDouble() - random.nextDouble()) * 0.0172275 * inaccuracy;
    }

    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        double dx = -Math.sin(y * rad) * Math.cos(x * rad);
        double dy = -Math.sin((x + z) * rad);
        double dz = Math.cos(y * rad) * Math.cos(x * rad);
        shoot(dx, dy, dz, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    // moves one step along the motion, hitting what lies in the way
    protected void moveAndHit() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
            if (isRemoved() || hit.getType() == HitResult.Type.BLOCK) return;
        }
        setPos(from.add(getDeltaMovement()));
    }

    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB area = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level().getEntities(this, area, this::canHitEntity)) {
            var clip = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (clip.isEmpty()) continue;
            double d = from.distanceToSqr(clip.get());
            if (d < best) {
                best = d;
                nearest = new EntityHitResult(e, clip.get());
            }
        }
        return nearest;
    }

    protected boolean canHitEntity(Entity target) {
        // The owner can never be hit in this stub, whereas in Minecraft a projectile can hit its
        // owner once it has left the owner's bounding box.
        return target.isAlive() && target.isPickable() && !target.isSpectator() && target != getOwner();
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {}
    protected void onHitBlock(BlockHitResult result) {}

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }
}
