/*
 * A gravity-free projectile built on the arrow base class; its look, damage, pierce limit,
 * lifetime and on-hit properties are set through the nested Builder before spawning. Each server
 * tick draws a semicircle of dust points perpendicular to its velocity, in three layers by
 * distance from the center. An entity hit deals damage, runs each AbilityProperty through
 * AbilityPropertyApplier with the caster, and counts toward the pierce limit; a block hit or
 * lifetime expiry discards it. The config fields and hit count go through save data, but nothing
 * is added to synced data, so client copies keep the field defaults.
 */
package de.solvibex.mevo.entity.custom;

import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.entity.ModEntities;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Beam/Blade-typed technique projectile.
 * <p>
 * Visually renders as a curved arc of particles perpendicular to its flight — like
 * a flying sword. Damage is dealt on hit, with AbilityProperty effects applied.
 * <p>
 * Configurable at spawn time: damage, color, scale, lifetime, pierce count, properties.
 */
public class ElementalBladeEntity extends AbstractArrow {

    // ---- Config ----
    private float   damage       = 5.0f;
    /**
     * Blade color, used for the arc and for hit bursts; the inner layer brightens it with clamping
     * to 1.
     */
    private float   r = 0.9f, g = 0.95f, b = 1.0f;            // base blade color
    private float   scale        = 1.0f;
    /**
     * Entity hits allowed before removal; the default of 3 discards the blade on its third hit.
     */
    private int     maxPierce    = 3;
    /**
     * Lifetime in ticks; tick discards the blade once tickCount exceeds this value, so the default
     * allows ticks up to 160.
     */
    private int     maxLifeTicks = 160;

    private final Set<AbilityProperty> properties = new HashSet<>();
    /**
     * Optional extra particle placed on every third arc point; when null, none is drawn.
     */
    private ParticleOptions trailParticle = null;

    // ---- Runtime ----
    private int hitCount = 0;
    /**
     * Kept beside the arrow owner for self-hit filtering and as the caster passed to property
     * application; only Builder.build sets it.
     */
    private LivingEntity caster = null;

    /** Number of arc segments to render — higher = smoother crescent. */
    private static final int ARC_STEPS = 12;
    /** Total arc angle in radians (180° crescent). */
    private static final float ARC_RADIANS = (float) (Math.PI / 1.0);

    /**
     * Registry constructor. Gravity is off so the blade travels in a straight line, and culling is
     * off so it still renders when its box is outside the view.
     */
    public ElementalBladeEntity(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noCulling = true;
    }

    // ===== Builder =====

    public static class Builder {
        private final Level level;
        private final LivingEntity owner;
        private float   damage   = 5.0f;
        private float   r = 0.9f, g = 0.95f, b = 1.0f;
        private float   scale    = 1.0f;
        private int     pierce   = 3;
        private int     lifeTicks = 160;
        private final Set<AbilityProperty> properties = new HashSet<>();
        private ParticleOptions trail = null;

        public Builder(Level level, LivingEntity owner) {
            this.level = level;
            this.owner = owner;
        }

        public Builder damage(float d)              { this.damage = d; return this; }
        public Builder color(float r, float g, float b) { this.r=r; this.g=g; this.b=b; return this; }
        public Builder scale(float s)               { this.scale = s; return this; }
        public Builder pierce(int p)                { this.pierce = p; return this; }
        public Builder lifeTicks(int t)             { this.lifeTicks = t; return this; }
        /**
         * Properties accumulate in a set, so adding the same property twice keeps one copy.
         */
        public Builder property(AbilityProperty p)  { this.properties.add(p); return this; }
        public Builder trail(ParticleOptions p)     { this.trail = p; return this; }

        public ElementalBladeEntity build() {
            ElementalBladeEntity e = new ElementalBladeEntity(ModEntities.ELEMENTAL_BLADE.get(), level);
            e.damage       = damage;
            e.r = r; e.g = g; e.b = b;
            e.scale        = scale;
            e.maxPierce    = pierce;
            e.maxLifeTicks = lifeTicks;
            e.trailParticle = trail;
            e.properties.addAll(properties);
            e.caster = owner;
            // setOwner records the owner for the parent arrow class, while caster keeps the same
            // reference for this class's own checks.
            e.setOwner(owner);
            return e;
        }
    }

    // ===== Lifecycle =====

    @Override
    public void tick() {
        // Checked before super.tick, so an expired blade is removed without moving or colliding
        // once more.
        if (this.tickCount > maxLifeTicks) {
            this.discard();
            return;
        }
        super.tick();

        // Particle drawing is server-only; clients see the arc through the particle packets the
        // server sends.
        if (level().isClientSide) return;

        // Spawn arc particles in flight (server-side particle dispatch — visible to all clients)
        if (level() instanceof ServerLevel serverLevel) {
            Vec3 vel = this.getDeltaMovement();
            // A stopped blade gives no direction to build the arc basis from, so nothing is drawn.
            if (vel.lengthSqr() < 1.0E-6) return; // not moving = no arc to draw

            spawnArcParticles(serverLevel, this.position(), vel.normalize());
        }
    }

    private void spawnArcParticles(ServerLevel level, Vec3 center, Vec3 forward) {
        // Build a basis to draw a flat crescent perpendicular to forward velocity
        Vec3 up = Math.abs(forward.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 right = forward.cross(up).normalize();
        // right and realUp are unit vectors perpendicular to forward and to each other, and they
        // span the plane of the crescent.
        Vec3 realUp = forward.cross(right).normalize();

        // The default scale gives a 0.55-block radius; inner points sit at 0.6 of it (0.33) and
        // white cores at 0.3 of it (0.165).
        float radius = 0.55f * scale;

        // Outer, inner and core particle options
        DustParticleOptions dustOuter = new DustParticleOptions(
                new Vector3f(r, g, b), scale * 0.9f);
        // Each component is lightened by 0.3 and clamped to 1, so the default 0.9, 0.95, 1.0
        // becomes 1, 1, 1.
        DustParticleOptions dustInner = new DustParticleOptions(
                new Vector3f(Math.min(1f, r + 0.3f), Math.min(1f, g + 0.3f), Math.min(1f, b + 0.3f)),
                scale * 0.5f);
        DustParticleOptions dustWhite = new DustParticleOptions(
                new Vector3f(1f, 1f, 1f), scale * 0.35f);

        for (int i = 0; i <= ARC_STEPS; i++) {
            // Angles run from -π/2 to +π/2 in π/12 steps, giving 13 points. -π/2 lies along
            // -realUp, 0 along right and +π/2 along realUp, so the arc bulges toward right.
            float angle = -ARC_RADIANS / 2f + (ARC_RADIANS * i / (float) ARC_STEPS);
            double ox = right.x * Math.cos(angle) * radius + realUp.x * Math.sin(angle) * radius;
            double oy = right.y * Math.cos(angle) * radius + realUp.y * Math.sin(angle) * radius;
            double oz = right.z * Math.cos(angle) * radius + realUp.z * Math.sin(angle) * radius;

            double px = center.x + ox;
            double py = center.y + oy;
            double pz = center.z + oz;

            level.sendParticles(dustOuter, px, py, pz, 1, 0, 0, 0, 0);
            // Inner sheen — closer to center
            double innerScale = 0.6;
            level.sendParticles(dustInner,
                    center.x + ox * innerScale, center.y + oy * innerScale, center.z + oz * innerScale,
                    1, 0, 0, 0, 0);
            // White core spark on every other particle
            if (i % 2 == 0) {
                // Even indices give 7 core sparks out of the 13 arc points.
                double coreScale = 0.3;
                level.sendParticles(dustWhite,
                        center.x + ox * coreScale, center.y + oy * coreScale, center.z + oz * coreScale,
                        1, 0, 0, 0, 0);
            }

            // Optional custom trail particle
            if (trailParticle != null && i % 3 == 0) {
                // Trail points use indices 0, 3, 6, 9 and 12, five per tick, each with a slight
                // 0.02 spread.
                level.sendParticles(trailParticle, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
    }

    // ===== Hit handling =====

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        // Non-living targets are ignored and do not count toward pierce. The parent arrow hit
        // handling is never called, so damage and removal come only from this method; without a
        // caster, the damage source falls back to the target itself.
        if (!(result.getEntity() instanceof LivingEntity target)) return;
        // The caster cannot hit itself, and such contacts do not count toward pierce.
        if (target == caster) return;

        // Apply Minecraft damage
        target.hurt(level().damageSources().mobAttack(caster != null ? caster : target), damage);

        // Apply properties
        if (level() instanceof ServerLevel serverLevel && caster != null) {
            // Runs only on the server with a known caster, once per property per hit, and passes
            // the blade damage value as the last argument.
            for (AbilityProperty prop : properties) {
                AbilityPropertyApplier.apply(prop, caster, target, serverLevel, damage);
            }
        }

        // Hit particle burst (matching blade color)
        if (level() instanceof ServerLevel serverLevel) {
            // The burst is 1.2 times the blade scale and centered at half the target's height.
            var burst = new DustParticleOptions(new Vector3f(r, g, b), scale * 1.2f);
            serverLevel.sendParticles(burst,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                    12, 0.3, 0.3, 0.3, 0.0);
        }

        // Counted after damage and properties, so the hit that reaches maxPierce still applies in
        // full before removal.
        hitCount++;
        if (hitCount >= maxPierce) {
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
        if (level() instanceof ServerLevel serverLevel) {
            // A block impact shows a slightly smaller burst at the exact hit point and always ends
            // the blade, whatever pierce remains.
            var burst = new DustParticleOptions(new Vector3f(r, g, b), scale * 1.2f);
            serverLevel.sendParticles(burst,
                    result.getLocation().x, result.getLocation().y, result.getLocation().z,
                    10, 0.2, 0.2, 0.2, 0.0);
        }
        this.discard();
    }

    // ===== Renderer accessors =====

    public float getR()     { return r; }
    public float getG()     { return g; }
    public float getB()     { return b; }
    public float getScale() { return scale; }

    /**
     * Always reports the blade as not burning, whatever its fire ticks are.
     */
    @Override
    public boolean isOnFire() { return false; }

    @NotNull
    protected ItemStack getDefaultPickupItem() {
        // An empty stack means that picking the arrow up gives nothing back.
        return ItemStack.EMPTY;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // No extra synced data — blade config is set server-side at spawn and kept via save data.
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0, so a tag without blade data gives zero damage, a black color,
        // zero scale and zero pierce, and a lifetime of 0 that tick ends at once.
        damage       = tag.getFloat("blade_damage");
        r            = tag.getFloat("blade_r");
        g            = tag.getFloat("blade_g");
        b            = tag.getFloat("blade_b");
        scale        = tag.getFloat("blade_scale");
        maxPierce    = tag.getInt("blade_pierce");
        hitCount     = tag.getInt("blade_hits");
        maxLifeTicks = tag.getInt("blade_life");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("blade_damage", damage);
        tag.putFloat("blade_r",      r);
        tag.putFloat("blade_g",      g);
        tag.putFloat("blade_b",      b);
        tag.putFloat("blade_scale",  scale);
        tag.putInt("blade_pierce",   maxPierce);
        // hitCount is saved alongside the limit, so a reloaded blade keeps the pierce it has
        // already used.
        tag.putInt("blade_hits",     hitCount);
        tag.putInt("blade_life",     maxLifeTicks);
    }
}
