/*
 * Launches three sword projectiles in a horizontal fan and does its own hit detection for them.
 * fireArc spawns each entity and registers a per-tick task. The task looks for the nearest living
 * entity within HIT_RADIUS, or for a non-air block at the projectile's position, then damages,
 * applies HOLY, shows a burst and discards the projectile. When grounded, execute first launches
 * the player upward, records a one-time fall-damage guard in FALL_IMMUNE, and schedules fireArc 4
 * ticks later. onFall consumes that guard by cancelling one fall event.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Construct Arc Spear ability.
 *
 * <p>Fires three swords (golden at low tier, diamond once the race points
 * reach 5) at fan spread angles. Each projectile deals {@value #DAMAGE}
 * damage on impact.
 *
 * <p>If used while airborne the swords are fired immediately. If used
 * grounded, the player gets a small jump first, is spared the next fall
 * damage, and the swords are fired a few ticks later.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ConstructArcSpearAbility extends SelectableAbility {

    /**
     * Entries are added in execute and removed in onFall, both keyed by UUID. The sets are
     * synchronized wrappers shared by all instances and handlers.
     */
    private static final Set<UUID> FALL_IMMUNE = Collections.synchronizedSet(new HashSet<>());
    private static final Set<UUID> LEFT_GROUND = Collections.synchronizedSet(new HashSet<>());
    private static final float DAMAGE = 3.5f;
    private static final float SPEED = 1.2f;
    /**
     * Serves both as the entity lifetime and as the run count of the per-projectile collision
     * task.
     */
    private static final int LIFETIME = 30;
    private static final float HIT_RADIUS = 0.6f;
    private static final float ARC_SPREAD_DEG = 20.0f;
    /**
     * Replaces only the vertical velocity when a grounded player is launched.
     */
    private static final float LAUNCH_SPEED = 0.8f;

    /**
     * The RGB floats set the burst colour, and 3.0 is the dust particle scale.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.8f, 0.0f), 3.0f);
    private static final DustParticleOptions BLUE_DUST =
            new DustParticleOptions(new org.joml.Vector3f(0.2f, 0.8f, 1.0f), 3.0f);

    public ConstructArcSpearAbility() {
        super("construct_arc_spear", 8.0f,
                45, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel world) {
        if (!(player instanceof ServerPlayer sp)) return;

        int racePoints = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // The threshold is 5 race points: a player with 4 fires golden swords, and one with 5
        // fires diamond.
        boolean diamond = racePoints >= 5;
        boolean inAir = !sp.onGround();

        if (inAir) {
            /* Already airborne — fire immediately. */
            fireArc(sp, world, diamond);
        } else {
            /* Grounded — give a small jump and arm fall immunity. */
            Vec3 vel = sp.getDeltaMovement();
            sp.setDeltaMovement(vel.x, LAUNCH_SPEED, vel.z);
            // Setting hurtMarked makes the server send the new velocity to the client, so the jump
            // is visible.
            sp.hurtMarked = true;
            // Only the grounded path adds the guard, so an airborne cast never cancels fall
            // damage.
            FALL_IMMUNE.add(sp.getUUID());
            /* Server-side delay ~4 ticks then fire */
            ServerScheduler.scheduleDelayed(4, () -> fireArc(sp, world, diamond), world);
        }
    }

    private static void fireArc(ServerPlayer sp, ServerLevel world, boolean diamond) {
        ItemStack sword = new ItemStack(diamond ? Items.DIAMOND_SWORD : Items.GOLDEN_SWORD);
        DustParticleOptions burst = diamond ? BLUE_DUST : GOLD_DUST;
        Vec3 look = sp.getLookAngle().normalize();
        // The fan is -20, 0 and +20 degrees around the vertical axis.
        float[] spreads = new float[]{-ARC_SPREAD_DEG, 0.0f, ARC_SPREAD_DEG};

        for (int i = 0; i < 3; i++) {
            float spreadDeg = spreads[i];
            double rad = Math.toRadians(spreadDeg);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            // Rotates the look vector's x/z pair around the vertical axis and keeps y. Example: a
            // look of (0, 0, 1) at +20 degrees gives (sin 20, 0, cos 20), about (0.342, 0, 0.940).
            Vec3 dir = new Vec3(
                    look.x * cos + look.z * sin,
                    look.y,
                    -look.x * sin + look.z * cos).normalize();
            // Each projectile travels 1.2 blocks per tick along its direction.
            Vec3 vel = dir.scale(SPEED);

            Vec3 origin = sp.getEyePosition();
            ConstructProjectileEntity proj = new ConstructProjectileEntity(
                    ModEntities.CONSTRUCT_PROJECTILE.get(),
                    world, sp, sword.copy(), LIFETIME);
            proj.setPos(origin);
            proj.setDeltaMovement(vel);
            // Example: a velocity of (0, 0, 1.2) gives yaw atan2(0, 1.2) = 0 and pitch 0, which
            // faces +Z.
            float yaw = (float) Math.toDegrees(Math.atan2(-vel.x, vel.z));
            float pitch = (float) Math.toDegrees(Math.atan2(-vel.y,
                    Math.sqrt(vel.x * vel.x + vel.z * vel.z)));
            proj.setYRot(yaw);
            proj.setXRot(pitch);
            world.addFreshEntity(proj);

            world.playSound(null, origin.x, origin.y, origin.z,
                    SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS,
                    0.7f, 1.4f + i * 0.1f);

            /* Per-tick collision check on the server thread. */
            final boolean[] done = {false};
            // A one-element array holds the done flag so the lambda can change it. It is set on a
            // hit, on a block or when the projectile is gone, and both the task body and the
            // trailing condition read it.
            ServerScheduler.scheduleRepeating(1, 1, LIFETIME, () -> {
                if (done[0] || !proj.isAlive()) { done[0] = true; return; }
                Vec3 cur = proj.position();
                AABB hitBox = new AABB(
                        cur.x - HIT_RADIUS, cur.y - HIT_RADIUS, cur.z - HIT_RADIUS,
                        cur.x + HIT_RADIUS, cur.y + HIT_RADIUS, cur.z + HIT_RADIUS);
                // Only the single nearest living entity is hit, measured by squared distance to
                // the projectile's centre, and the shooter is excluded. So each sword damages at
                // most one target.
                Optional<LivingEntity> hit = world.getEntitiesOfClass(LivingEntity.class, hitBox,
                                e -> e.isAlive() && e != sp).stream()
                        .min(Comparator.comparingDouble(e -> e.distanceToSqr(cur.x, cur.y, cur.z)));
                if (hit.isPresent()) {
                    LivingEntity target = hit.get();
                    target.hurt(world.damageSources().playerAttack(sp), DAMAGE);
                    /* Apply HOLY to the struck target. */
                    AbilityPropertyApplier.apply(AbilityProperty.HOLY, sp, target, world);
                    explodeBurst(world, cur, burst);
                    proj.discard();
                    done[0] = true;
                } else if (!world.getBlockState(BlockPos.containing(cur)).isAir()) {
                    // The block check uses only the block containing the projectile's position.
                    // Any non-air state, including fluids and plants, ends the flight.
                    explodeBurst(world, cur, burst);
                    proj.discard();
                    done[0] = true;
                }
            }, world, () -> !done[0] && proj.isAlive());
        }
    }

    private static void explodeBurst(ServerLevel world, Vec3 pos, DustParticleOptions dust) {
        // The burst colour comes from the caller, so diamond and golden swords burst in blue and
        // gold respectively.
        world.sendParticles(dust, pos.x, pos.y, pos.z, 20, 0.5, 0.5, 0.5, 0.0);
        world.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 2, 0.2, 0.2, 0.2, 0.0);
        world.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 10, 0.4, 0.4, 0.4, 0.04);
        world.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 0.9f, 1.5f);
    }

    @Override
    protected void executeAsNPC(net.minecraft.world.entity.LivingEntity npc, ServerLevel world) {}

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!FALL_IMMUNE.contains(sp.getUUID())) return;
        // One fall event is cancelled and the guard is then removed, so each grounded cast shields
        // a single landing.
        event.setCanceled(true);
        FALL_IMMUNE.remove(sp.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs only for server-side players and passes both guard sets to the landing check each
        // tick.
        if (event.getEntity() instanceof ServerPlayer sp) clearFallGuardOnLanding(sp, FALL_IMMUNE, LEFT_GROUND);
    }
}
