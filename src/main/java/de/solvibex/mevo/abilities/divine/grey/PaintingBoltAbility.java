/*
 * Fires one of three colored bolts from a server player's eyes along their look direction, chosen
 * by sub-ability index 0 to 2. castSubAbility maps the index to a BoltType, and fireBolt plays a
 * launch sound, then hands a repeating task to ServerScheduler that moves the bolt one velocity
 * step per run. Each run draws the trail, then stops the bolt on the nearest living entity in a
 * small box or on a block along the next step. The position and a stop flag sit in one-element
 * arrays shared across runs, and spawnImpact and applyEffect finish a hit.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Divine grey ability — Painting Bolt (ID "painting_bolt").
 *
 * Sub-abilities:
 *
 *   0 "Red Bolt"    — fires a bolt that deals DAMAGE and applies the FIRE property.
 *   1 "Yellow Bolt" — fires a bolt that deals DAMAGE and applies the LIGHTNING property.
 *   2 "Blue Bolt"   — fires a bolt that deals DAMAGE and applies the ICE property.
 *
 * The bolt is a server-side projectile that travels at SPEED blocks/tick,
 * spawns a particle trail along its path, and stops on the first entity it
 * collides with (the damage/effect is applied to that entity) or on a block.
 */
public class PaintingBoltAbility extends SelectableAbility {

    // ── Bolt tuning ───────────────────────────────────────────────────────────
    private static final float DAMAGE       = 4f;   // 2 hearts
    /**
     * Length of the per-run velocity vector: the look direction is normalized first, so each run
     * moves the bolt exactly 2 blocks and 30 runs would span 60 blocks.
     */
    private static final float SPEED        = 2.0f; // blocks per tick
    /**
     * Passed to ServerScheduler.scheduleRepeating as the run limit beside the two 1 arguments.
     */
    private static final int   LIFETIME     = 30;   // ticks before fizzle
    /**
     * Half the edge of the cube tested around the bolt, giving a 1 × 1 × 1 block box.
     */
    private static final float HIT_RADIUS   = 0.5f; // hitbox half-size of projectile

    /** Particle color options per bolt type. */
    private static final DustParticleOptions RED_BOLT    = new DustParticleOptions(new Vector3f(1.0f, 0.25f, 0.0f), 1.2f);
    /**
     * The Vector3f holds RGB components in 0..1 and the last argument is particle scale; all three
     * colors share scale 1.2.
     */
    private static final DustParticleOptions YELLOW_BOLT = new DustParticleOptions(new Vector3f(0.9f, 0.9f, 0.2f),  1.2f);
    private static final DustParticleOptions BLUE_BOLT   = new DustParticleOptions(new Vector3f(0.75f, 0.95f, 1.0f), 1.2f);

    /**
     * Order must match the subIndex cases in castSubAbility: index 0 red, 1 yellow, 2 blue.
     */
    private static final String[] SUB_NAMES = {
        "mevo.ability.painting_bolt.red",
        "mevo.ability.painting_bolt.yellow",
        "mevo.ability.painting_bolt.blue",
    };

    public PaintingBoltAbility() {
        super("painting_bolt", 2f, 45, Set.of());
        this.canBeUsedByNPC = true;
        this.requiredWeaponTypes = Set.of(WeaponType.BRUSH);
    }

    @Override public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        // Only server players can fire; any other Player returns without effect, and a subIndex
        // outside 0..2 matches no case and also does nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        switch (subIndex) {
            case 0 -> fireBolt(sp, level, BoltType.RED);
            case 1 -> fireBolt(sp, level, BoltType.YELLOW);
            case 2 -> fireBolt(sp, level, BoltType.BLUE);
        }
    }

    // ── Bolt types ─────────────────────────────────────────────────────────────

    private enum BoltType { RED, YELLOW, BLUE }

    private static void fireBolt(ServerPlayer sp, ServerLevel level, BoltType type) {
        Vec3 origin    = sp.getEyePosition();
        // Normalizing makes vel's length equal SPEED whatever the length of the look vector.
        Vec3 dir       = sp.getLookAngle().normalize();
        Vec3 vel       = dir.scale(SPEED);

        // Mutable state captured in lambda
        final Vec3[]    pos    = { origin };
        // Lambdas can only capture effectively final locals, so the changing position and stop
        // flag sit in one-element arrays that every scheduled run reads and writes.
        final boolean[] done   = { false };

        // Sound on launch
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS,
                0.8f, type == BoltType.RED ? 0.8f : type == BoltType.YELLOW ? 1.2f : 1.5f);

        ServerScheduler.scheduleRepeating(1, 1, LIFETIME, () -> {
            // Once a hit or wall has set done, later runs return at once without drawing or
            // moving.
            if (done[0]) return;

            Vec3 cur  = pos[0];
            // next is used only for the wall check; pos advances to it only when nothing was hit
            // this run.
            Vec3 next = cur.add(vel);

            // Particle trail
            switch (type) {
                case RED -> {
                    level.sendParticles(RED_BOLT,
                            cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0.0);
                }
                case YELLOW -> {
                    level.sendParticles(YELLOW_BOLT,
                            cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0.0);
                }
                // Blue emits three dust particles per run against two for red and yellow.
                case BLUE -> {
                    level.sendParticles(BLUE_BOLT,
                            cur.x, cur.y, cur.z, 3, 0.05, 0.05, 0.05, 0.0);
                }
            }

            // Check entity collision at current position
            AABB hitBox = new AABB(
                    cur.x - HIT_RADIUS, cur.y - HIT_RADIUS, cur.z - HIT_RADIUS,
                    cur.x + HIT_RADIUS, cur.y + HIT_RADIUS, cur.z + HIT_RADIUS);

            // Living entities other than the caster that intersect the hit box are candidates; if
            // several overlap, the one whose position is closest to the bolt center wins, so one
            // bolt damages at most one target.
            Optional<LivingEntity> hit = level.getEntitiesOfClass(
                    LivingEntity.class, hitBox, e -> e.isAlive() && e != sp
            ).stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(cur.x, cur.y, cur.z)));

            // Entities are tested before blocks, so a target inside the box is hit even if a wall
            // lies on the next step.
            if (hit.isPresent()) {
                LivingEntity target = hit.get();

                // Apply base damage.
                target.hurt(level.damageSources().playerAttack(sp), DAMAGE);

                // Apply type-specific effect
                applyEffect(sp, target, type, level);

                // Impact burst
                spawnImpact(level, cur, type);
                // Setting done stops later runs here and also makes the stop condition passed to
                // the scheduler false.
                done[0] = true;
                return;
            }

            // Check block collision (stop bolt on wall)
            BlockHitResult blockHit = level.clip(new ClipContext(cur, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            // The ray runs from cur to next ignoring fluids; any block collider on that 2-block
            // segment ends the bolt, with the impact drawn at cur rather than at the block hit
            // point.
            if (blockHit.getType() != HitResult.Type.MISS) {
                spawnImpact(level, cur, type);
                done[0] = true;
                return;
            }

            // Example: from eye position (0, 65, 0) looking along +x, successive runs check
            // (0,65,0), (2,65,0), (4,65,0) and so on.
            pos[0] = next;
        }, level, () -> !done[0]);
    }

    /**
     * Maps the bolt color to its offensive property and leaves the actual effect to
     * AbilityPropertyApplier: red gives FIRE, yellow LIGHTNING, blue ICE.
     */
    private static void applyEffect(ServerPlayer caster, LivingEntity target, BoltType type, ServerLevel level) {
        AbilityProperty offensiveProperty;
        switch (type) {
            case RED    -> offensiveProperty = AbilityProperty.FIRE;
            case YELLOW -> offensiveProperty = AbilityProperty.LIGHTNING;
            case BLUE   -> offensiveProperty = AbilityProperty.ICE;
            // Reached only by an enum constant not listed above; the three current BoltType values
            // never get here.
            default     -> throw new MatchException(null, null);
        }
        AbilityPropertyApplier.apply(offensiveProperty, caster, target, level);
    }

    /**
     * Draws the burst for both entity and wall impacts; pos is the bolt's last checked position.
     */
    private static void spawnImpact(ServerLevel level, Vec3 pos, BoltType type) {
        switch (type) {
            case RED -> {
                // Red: 10 lava particles spread 0.3 per axis and a fire sound at pitch 1.2.
                level.sendParticles(ParticleTypes.LAVA,
                        pos.x, pos.y, pos.z, 10, 0.3, 0.3, 0.3, 0.1);
                level.playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 1f, 1.2f);
            }
            case YELLOW -> {
                // Yellow: 20 electric sparks and a lightning impact sound at half volume, pitch
                // 2.0.
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        pos.x, pos.y, pos.z, 20, 0.4, 0.4, 0.4, 0.1);
                level.playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5f, 2.0f);
            }
            case BLUE -> {
                // Blue: 20 snowflakes with a lower speed of 0.05 and a powder snow sound at pitch
                // 0.8.
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        pos.x, pos.y, pos.z, 20, 0.4, 0.4, 0.4, 0.05);
                level.playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.POWDER_SNOW_FALL, SoundSource.PLAYERS, 1f, 0.8f);
            }
        }
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
