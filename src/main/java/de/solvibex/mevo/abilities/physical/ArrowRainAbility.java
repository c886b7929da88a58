package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Arrow Rain – leap into the air (hover), then rain 25 arrows
 * diagonally downward across a cone in front of the player.
 *
 * Physics: the player jumps upward, hovers briefly near the apex so arrows
 * spawn well above the target zone, then falls down.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ArrowRainAbility extends Ability {

    // ── Fall-damage suppression ────────────────────────────────────────────
    /** UUIDs of players whose next fall damage is negated. */
    private static final Set<UUID> NEGATE_FALL =
            Collections.synchronizedSet(new HashSet<>());
    /**
     * This set is handed to clearFallGuardOnLanding together with NEGATE_FALL on every player
     * tick. Both sets are synchronized and keyed by player UUID.
     */
    private static final Set<UUID> LEFT_GROUND =
            Collections.synchronizedSet(new HashSet<>());

    // ── Tuning ─────────────────────────────────────────────────────────────
    private static final double LAUNCH_Y           = 2.0;  // launch base, scaled by 0.6 on cast
    private static final int    HOVER_TICKS        = 3;    // ticks to wait before checking for the apex
    private static final int    ARROW_COUNT        = 25;    // total arrows
    private static final float  CONE_DEGREES       = 60f;  // horizontal spread in degrees
    private static final float  ARROW_SPEED        = 1.5f;
    /** Damage multiplier (2.0×). Computed live from attack-damage attribute × this. */
    private static final float  DAMAGE_MULT        = 2f;
    private static final int    ARROW_MAX_TICKS    = 80;   // 4 s of hit polling per arrow
    private static final float  HIT_RADIUS         = 0.6f; // hit box inflation around the arrow

    public ArrowRainAbility() {
        super("arrow_rain", 10f, 60, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 14f;
        this.requiredWeaponTypes = Set.of(WeaponType.BOW, WeaponType.CROSSBOW);
    }

    // ── Execute ────────────────────────────────────────────────────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Damage is fixed at cast time, so attribute changes during the hover do not change the
        // arrows.
        float damage = getDamage(player);

        // Launch straight up — no forward movement regardless of player input
        player.setDeltaMovement(0, LAUNCH_Y * 0.6, 0);
        // hurtMarked makes the server send the new velocity to the client. Without it, the upward
        // launch of 2.0 × 0.6 = 1.2 blocks per tick may not reach the player.
        player.hurtMarked = true;

        Vec3 startPos = player.position();
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                startPos.x, startPos.y + 1.0, startPos.z,
                8, 0.4, 0.3, 0.4, 0.05);

        // Once the player is at (or near) the highest point, freeze them, rain arrows,
        // then restore gravity and let them fall.
        int[] waitTick = {0};
        AtomicBoolean hoverStarted = new AtomicBoolean(false);

        // Once hoverStarted is set, every later run returns at once, so the hover triggers at most
        // once per cast. If the apex check never passes before this schedule ends, neither the
        // hover nor the arrows happen.
        ServerScheduler.scheduleForDuration(0, 0, 60, () -> {
            if (hoverStarted.get()) return; // already triggered
            waitTick[0]++;
            // Trigger once HOVER_TICKS have passed and Y velocity ≤ 0.05 (apex reached)
            if (waitTick[0] > HOVER_TICKS && player.getDeltaMovement().y <= 0.05) {
                hoverStarted.set(true);

                Vec3 hoverPos = player.position();
                // The look is captured at the apex, so the cone follows where the camera points
                // then, not at cast time.
                Vec3 cameraLook = player.getLookAngle(); // camera-aimed direction
                // Gravity stays off until the completion callback below turns it back on.
                player.setNoGravity(true);
                player.setPos(hoverPos.x, hoverPos.y, hoverPos.z);
                player.setDeltaMovement(Vec3.ZERO);

                // Hover particles — crit swirl ring while frozen
                int[] tick = {0};
                ServerScheduler.scheduleForDuration(0, 2, 3, () -> {
                    tick[0]++;
                    // The player is re-pinned on every run so they stay at hoverPos for the whole
                    // hover.
                    player.setPos(hoverPos.x, hoverPos.y, hoverPos.z);
                    player.setDeltaMovement(Vec3.ZERO);
                    // The angle advances 0.5 rad per run. The three particles sit 2π/3 apart
                    // (120°) on a ring of radius 0.8.
                    double angle = tick[0] * 0.5;
                    for (int i = 0; i < 3; i++) {
                        double a = angle + Math.PI * 2 * i / 3;
                        level.sendParticles(ParticleTypes.CRIT,
                                hoverPos.x + Math.cos(a) * 0.8,
                                hoverPos.y + 1.0,
                                hoverPos.z + Math.sin(a) * 0.8,
                                1, 0, 0, 0, 0);
                    }
                }, () -> {
                    // Arrows fire from hoverPos, and only afterwards are gravity restored and the
                    // fall guard armed.
                    fireArrowCone(player, level, hoverPos, damage, cameraLook);
                    // Restore gravity — player falls down
                    player.setNoGravity(false);
                    // Suppress fall damage on landing
                    NEGATE_FALL.add(player.getUUID());
                }, level);
            }
        }, null, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // No effect when cast by an NPC
    }

    @Override
    public boolean isSelectable() { return true; }

    // ── Arrow cone ─────────────────────────────────────────────────────────

    /**
     * Fires {@code ARROW_COUNT} arrows with random horizontal spread of up to
     * ±{@code CONE_DEGREES} around the camera's yaw, each directed downward.
     */
    private void fireArrowCone(Player player, ServerLevel level,
                               Vec3 origin, float damage,
                               Vec3 cameraLook) {
        // Project camera-look onto the horizontal plane → gives the yaw direction
        Vec3 flatLook = new Vec3(cameraLook.x, 0, cameraLook.z);
        // A near-vertical look has almost no horizontal part. South (+Z) is used instead, so
        // normalize never works on a near-zero vector.
        if (flatLook.lengthSqr() < 0.001) flatLook = new Vec3(0, 0, 1); // fallback: south
        flatLook = flatLook.normalize();

        // Right vector (90° clockwise from flatLook on horizontal plane)
        Vec3 right = new Vec3(-flatLook.z, 0, flatLook.x);

        // Base direction: along camera look but tilted downward
        Vec3 baseDir = flatLook.add(0, -0.6, 0).normalize();

        java.util.Random rng = new java.util.Random();

        for (int i = 0; i < ARROW_COUNT; i++) {
            // Azimuth: random within ±CONE_DEGREES
            double spreadH  = (rng.nextDouble() - 0.5) * 2.0
                    * Math.toRadians(CONE_DEGREES);
            // Vertical: extra random downward tilt
            double spreadV  = rng.nextDouble() * Math.toRadians(20f);

            Vec3 dir = rotateHorizontal(baseDir, spreadH);
            // Up to about 0.35 extra downward is added before renormalizing. Multiplying two
            // uniform values makes small tilts more common than large ones.
            dir = dir.add(0, -spreadV * rng.nextDouble(), 0).normalize();

            // Stagger spawning so they feel like a rain cascade
            final Vec3 finalDir = dir;
            // Integer division: arrows 0–3 fire at delay 0, 4–7 at delay 1, and so on, with arrow
            // 24 alone at delay 6. The volley spans 7 ticks.
            int delay = i / 4; // groups of 4 per tick
            ServerScheduler.scheduleDelayed(delay, () -> {
                // The spawn point comes from the hover position captured earlier, so arrows appear
                // 1 block above it even after the player starts falling.
                Vec3 firePos = origin.add(0, 1.0, 0);
                Arrow arrow = ArrowHelper.fireCosmetic(player, level, firePos, finalDir, ARROW_SPEED, 0.2f);
                UUID arrowId = arrow.getUUID();

                // Manual damage on hit — poll every tick until the arrow is gone or landed
                AtomicBoolean hit = new AtomicBoolean(false);
                // Entities already damaged by this arrow — prevents multi-hit
                java.util.HashSet<UUID> alreadyHit = new java.util.HashSet<>();
                // Polling stops only when the arrow is gone, lands, or is no longer an arrow. Hits
                // do not stop it, so one arrow can damage several targets, each only once.
                ServerScheduler.scheduleForDuration(0, 0, ARROW_MAX_TICKS, () -> {
                    if (hit.get()) return;

                    Entity cur = level.getEntity(arrowId);
                    if (cur == null) {
                        // Entity removed — stop polling
                        hit.set(true);
                        return;
                    }
                    if (!(cur instanceof AbstractArrow ar)) {
                        hit.set(true);
                        return;
                    }

                    // Arrow landed — mark done
                    if (ar.onGround()) {
                        hit.set(true);
                        return;
                    }

                    // Use live bounding box so it tracks the arrow as it moves
                    AABB box = ar.getBoundingBox().inflate(HIT_RADIUS);
                    List<LivingEntity> targets = level.getEntitiesOfClass(
                            LivingEntity.class, box,
                            e -> e != player && e.isAlive() && !alreadyHit.contains(e.getUUID()));
                    if (!targets.isEmpty()) {
                        for (LivingEntity target : targets) {
                            alreadyHit.add(target.getUUID());
                            // The damage source names the arrow and the caster, so the hit is
                            // attributed to the caster.
                            target.hurt(level.damageSources().arrow(ar, player), damage);
                        }
                    }
                }, null, level);
            }, level);
        }

        // The flash plays as the arrows are scheduled, before most of them have spawned.
        level.sendParticles(ParticleTypes.FLASH,
                origin.x, origin.y + 1.0, origin.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CRIT,
                origin.x, origin.y + 1.0, origin.z, 25, 0.8, 0.5, 0.8, 0.3);
    }

    /** Rotates a direction vector around the Y axis by {@code angleRad} radians. */
    private static Vec3 rotateHorizontal(Vec3 dir, double angleRad) {
        // A standard rotation about Y. The Y component is left untouched, so the downward tilt is
        // kept.
        double cos = Math.cos(angleRad);
        double sin = Math.sin(angleRad);
        return new Vec3(
                dir.x * cos - dir.z * sin,
                dir.y,
                dir.x * sin + dir.z * cos
        );
    }

    // ── Fall-damage suppression ────────────────────────────────────────────

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // remove returns true only if the UUID was present. That way each cast negates one fall,
        // and the guard is used up on that fall.
        if (!NEGATE_FALL.remove(sp.getUUID())) return;
        // A distance of zero means this landing deals no fall damage.
        event.setDistance(0);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) clearFallGuardOnLanding(sp, NEGATE_FALL, LEFT_GROUND);
    }

    // ── Helper ─────────────────────────────────────────────────────────────

    private static float getDamage(Player p) {
        AttributeInstance attr = p.getAttribute(Attributes.ATTACK_DAMAGE);
        // A missing attribute falls back to 2, giving 4 damage. An attribute value of 7 gives 14.
        float base = attr != null ? (float) attr.getValue() : 2f;
        return base * DAMAGE_MULT;
    }
}
