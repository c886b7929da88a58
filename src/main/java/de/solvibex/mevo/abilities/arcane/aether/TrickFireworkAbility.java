package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Trick Firework: shoot a powerful firework or unleash a fan of trick fireworks.
 *
 * Shoot: fires a small ball firework forward. Once the rocket is gone, entities within
 *        2.5 blocks of its last position take damage that falls off with distance
 *        and are set on fire.
 * Show:  fires 3 large ball fireworks upward, fanned in random directions within a cone,
 *        from the player's current position.
 */
public class TrickFireworkAbility extends SelectableAbility {

    private static final float DAMAGE_MULT     = 1.7f;
    private static final float SHOOT_SPEED     = 1.6f;   // rocket speed
    private static final float SHOW_SPEED      = 0.6f;   // trick firework speed
    private static final double SHOW_CONE_DEGREES = 35.0; // fan spread for show

    private static final String[] SUB_NAMES = {
        "mevo.ability.trick_firework.shoot",
        "mevo.ability.trick_firework.show"
    };

    public TrickFireworkAbility() {
        super("trick_firework", 7f, 45, Set.of());
        abilityProperties = Set.of(AbilityProperty.FIRE);
        canBeUsedByNPC     = true;
        hasOptimalDistance = true;
        optimalDistance    = 8f;
    }

    @Override public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        // Only server-side players cast; any other player object does nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        // Sub-ability indices other than 0 and 1 do nothing.
        switch (subIndex) {
            case 0 -> castShoot(sp, level);
            case 1 -> castShow(sp, level);
        }
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }

    // ── Shoot ─────────────────────────────────────────────────────────────────

    private void castShoot(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        Vec3 origin = player.getEyePosition();

        // Create a small ball rocket (flight duration 2)
        ItemStack itemStack = makeFirework(/*large=*/false, /*flight=*/2);
        // The final true makes the rocket follow the velocity set below instead of rising
        // vertically. The player is passed as its shooter.
        FireworkRocketEntity rocket = new FireworkRocketEntity(level, itemStack, player, origin.x, origin.y, origin.z, true);

        // Set velocity to the look direction
        rocket.setDeltaMovement(look.x * SHOOT_SPEED, look.y * SHOOT_SPEED, look.z * SHOOT_SPEED);
        level.addFreshEntity(rocket);

        // Track the firework across ticks; once it is gone, apply explosion damage
        Vec3[] lastPos = { origin };
        // Single-element arrays hold state the repeating lambda must change, because captured
        // locals have to be effectively final. done keeps the blast from being applied twice.
        boolean[] done = { false };

        // Each run either records the rocket's position or, on the first run where the rocket is
        // no longer alive, applies the blast once. The last argument is false from then on.
        ServerScheduler.scheduleRepeating(1, 1, 80, () -> {
            if (done[0]) return;
            if (!rocket.isAlive()) {
                done[0] = true;
                // Explosion at last known position
                Vec3 impact = lastPos[0];
                // The blast centre is the position recorded on the previous run, while the rocket
                // was still alive, not the spot where it was removed.
                float explosionRadius = 2.5f;
                // Base 8 × 1.7 = 13.6 before the equipment multiplier, e.g. 13.6 when that
                // multiplier is 1.
                float actualDmg = 8f * DAMAGE_MULT * getEquipmentDamageMultiplier(player);
                // The query box is a cube, so its corners reach about 4.33 blocks (2.5 × √3) from
                // the centre, outside the damage radius.
                level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(impact.x - explosionRadius, impact.y - explosionRadius, impact.z - explosionRadius,
                             impact.x + explosionRadius, impact.y + explosionRadius, impact.z + explosionRadius),
                    e -> e != player && e.isAlive()
                ).forEach(e -> {
                    float d = (float) Math.sqrt(e.distanceToSqr(impact.x, impact.y, impact.z));
                    // Linear falloff: full damage at the centre, half (6.8 at multiplier 1) at
                    // 1.25 blocks, 0 at 2.5 and beyond. Entities beyond 2.5 blocks are still
                    // ignited and reported with 0.
                    float scaled = actualDmg * Math.max(0f, 1f - d / explosionRadius);
                    e.hurt(level.damageSources().playerAttack(player), scaled);
                    e.igniteForSeconds(3f);
                    reportHit(e, scaled);
                });
                return;
            }
            // Updated only while the rocket is alive, so it holds the last live position.
            lastPos[0] = rocket.position();
        }, level, () -> !done[0]);
    }

    // ── Show ──────────────────────────────────────────────────────────────────

    private static void castShow(ServerPlayer player, ServerLevel level) {
        Random rng = new Random();
        double coneRad = Math.toRadians(SHOW_CONE_DEGREES);

        for (int i = 0; i < 3; i++) {
            // Random direction within a cone around straight up
            double theta = rng.nextDouble() * Math.PI * 2;
            // phi is the tilt from vertical, 0 to 35°. Since cos(35°) ≈ 0.82, dy never drops below
            // that and every rocket climbs.
            double phi   = rng.nextDouble() * coneRad;
            // The direction is a unit vector (sin²φ·(cos²θ + sin²θ) + cos²φ = 1), so each rocket
            // moves at exactly SHOW_SPEED. Drawing phi uniformly clusters rockets toward the
            // vertical.
            double dx = Math.sin(phi) * Math.cos(theta);
            double dy = Math.cos(phi);    // always upward-ish
            double dz = Math.sin(phi) * Math.sin(theta);

            ItemStack itemStack = makeFirework(/*large=*/true, /*flight=*/2);
            // Spawned half a block above the player's feet.
            FireworkRocketEntity rocket = new FireworkRocketEntity(
                level, itemStack, player, player.getX(), player.getY() + 0.5, player.getZ(), true);
            rocket.setDeltaMovement(dx * SHOW_SPEED, dy * SHOW_SPEED, dz * SHOW_SPEED);
            level.addFreshEntity(rocket);
        }
    }

    // ── Firework factory ──────────────────────────────────────────────────────

    private static ItemStack makeFirework(boolean large, int flightDuration) {
        ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET);

        net.minecraft.world.item.component.FireworkExplosion.Shape shape = large
            ? net.minecraft.world.item.component.FireworkExplosion.Shape.LARGE_BALL
            : net.minecraft.world.item.component.FireworkExplosion.Shape.SMALL_BALL;

        // Shoot (small): red + white; Show (large): orange + yellow + white
        IntArrayList colors = !large
            ? new IntArrayList(new int[]{0xFF0000, 0xFFFFFF})
            : new IntArrayList(new int[]{0xFF6600, 0xFFCC00, 0xFFFFFF});
        IntArrayList fade = !large
            ? new IntArrayList(new int[]{0xFF4444})
            : new IntArrayList(new int[]{0xFF9900, 0xFFFF66});

        net.minecraft.world.item.component.FireworkExplosion explosion =
            new net.minecraft.world.item.component.FireworkExplosion(
                shape, colors, fade, /*hasTrail=*/true, /*hasTwinkle=*/false);

        net.minecraft.world.item.component.Fireworks fireworks =
            new net.minecraft.world.item.component.Fireworks(flightDuration, List.of(explosion));
        // The rocket entity reads its flight duration and explosions from this component. A larger
        // flight duration gives a longer life before it bursts.
        stack.set(DataComponents.FIREWORKS, fireworks);
        return stack;
    }
}
