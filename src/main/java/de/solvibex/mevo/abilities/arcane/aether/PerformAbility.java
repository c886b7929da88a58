/*
 * Fire ability with two sub-abilities picked by index: a rolling ball and a throw of pins. Ball:
 * the player hovers above a fire orb that burns nearby entities every tick. It ends after
 * BALL_ROLL_TICKS or on a jump request from triggerBallJump, and the orb then flies forward and
 * explodes. Pins: three fire projectiles arc toward random points ahead and explode on contact or
 * timeout. Static UUID sets carry roll and fall-guard state between the scheduled tasks and the
 * event handlers below, and logout clears them.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.network.packets.toClient.SyncRollingStatePacket;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PerformAbility extends SelectableAbility {

    private static final double  BALL_HOVER_HEIGHT = 1.1;

    // ── Ball constants ───────────────────────────────────────────────────────
    private static final float   BALL_ROLL_DAMAGE  = 0.5f;   // per tick while rolling
    private static final float   BALL_EXPL_DAMAGE  = 2.0f;
    private static final int     BALL_ROLL_TICKS   = 60;
    private static final double  BALL_SHOOT_DIST   = 7.0;
    /**
     * With BALL_SHOOT_DIST the shot needs 18 steps of 0.4 to reach 7.0; shootBall allows 7.0/0.4
     * truncated to 17, plus 10, so 27 runs.
     */
    private static final double  BALL_SHOOT_SPEED  = 0.4;   // blocks/tick
    private static final double  BALL_RADIUS       = 1.2;
    private static final double  BALL_EXPL_RADIUS  = 2.0;

    // ── Pins constants ───────────────────────────────────────────────────────
    private static final int     PINS_TARGET_DIST  = 8;
    private static final double  PINS_SPREAD_RADIUS = 3.0;
    private static final float   PINS_DAMAGE        = 1.1f;
    private static final double  PINS_EXPL_RADIUS   = 1.5;
    private static final double  PINS_ARC_HEIGHT    = 3.0;
    private static final int     PINS_FLIGHT_TICKS  = 20;

    // ── Rolling state ────────────────────────────────────────────────────────
    private static final Set<UUID> ROLLING        = new HashSet<>();
    private static final Set<UUID> JUMP_REQUESTS  = new HashSet<>();
    private static final Set<UUID> CANCEL_FALL    = new HashSet<>();
    private static final Set<UUID> LEFT_GROUND    = new HashSet<>();

    // ── Particle palette ─────────────────────────────────────────────────────
    private static final DustParticleOptions FIRE_ORB       = new DustParticleOptions(new Vector3f(1.0f, 0.30f, 0.0f), 2.5f);
    private static final DustParticleOptions FIRE_ORB_SMALL = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.0f), 1.2f);

    // ────────────────────────────────────────────────────────────────────────

    private static final String[] SUB_NAMES = {
            "mevo.ability.perform.ball",
            "mevo.ability.perform.pins"
    };

    public PerformAbility() {
        super("perform", 7.0f, 60, Set.of());
        this.abilityProperties  = Set.of(AbilityProperty.FIRE);
        this.canBeUsedByNPC     = true;
        this.hasOptimalDistance  = true;
        this.optimalDistance     = 5.0f;
    }

    /**
     * The order of the names matches the indices in castSubAbility: 0 is the ball and 1 is the
     * pins.
     */
    @Override public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Non-server players and indices other than 0 and 1 do nothing.
        if (!(player instanceof ServerPlayer sp)) return;
        switch (index) {
            case 0 -> castBall(sp, level);
            case 1 -> castPins(sp, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    public static void triggerBallJump(ServerPlayer player) {
        // A request is only recorded while rolling; the roll task takes it on its next tick.
        if (ROLLING.contains(player.getUUID()))
            JUMP_REQUESTS.add(player.getUUID());
    }

    // ── Ball: roll ───────────────────────────────────────────────────────────

    private void castBall(ServerPlayer player, ServerLevel level) {
        if (ROLLING.contains(player.getUUID())) return;

        UUID pid = player.getUUID();
        ROLLING.add(pid);

        // Flight keeps the player up so the hover code can control height; onUpdateAbilities and
        // the packet tell the client about the change.
        player.getAbilities().flying = true;
        player.getAbilities().mayfly = true;
        player.onUpdateAbilities();
        PacketDistributor.sendToPlayer(player, new SyncRollingStatePacket(true));

        // One-element arrays act as mutable state shared across runs of the repeating lambda.
        final Vec3[]    orbPos = { player.position() };
        final boolean[] shot   = { false };
        final int[]     ticks  = { 0 };

        // The extra 5 runs are margin beyond BALL_ROLL_TICKS; once shot is set, each later run
        // returns at once.
        ServerScheduler.scheduleRepeating(0, 1, BALL_ROLL_TICKS + 5, () -> {
            if (shot[0]) return;
            ticks[0]++;

            boolean timeUp = ticks[0] >= BALL_ROLL_TICKS;
            // remove both tests for and consumes the request, so one trigger ends exactly one
            // roll.
            boolean jumpReq = JUMP_REQUESTS.remove(pid);

            // endRoll runs before the shot, and the orb starts from the position stored on the
            // previous tick, which is the player's own position if this is the first run.
            if (timeUp || jumpReq) {
                shot[0] = true;
                endRoll(player, pid, jumpReq);
                shootBall(player, level, orbPos[0]);
                return;
            }

            // Keep player hovering at fixed height above ground
            double groundY  = groundBelow(level, player.getX(), player.getY(), player.getZ());
            double targetY   = groundY + BALL_HOVER_HEIGHT;
            Vec3   vel       = player.getDeltaMovement();
            if (player.getY() > targetY) {
                player.setDeltaMovement(vel.x, Math.min(vel.y, -0.1), vel.z);
                player.hurtMarked = true;
            } else if (player.getY() < targetY - 0.3) {
                player.setDeltaMovement(vel.x, Math.min(0.2, targetY - player.getY()), vel.z);
                player.hurtMarked = true;
            }

            // The orb follows the player at ground level, and drawOrb draws it 0.5 above that
            // point.
            orbPos[0] = new Vec3(player.getX(), groundY, player.getZ());
            drawOrb(level, orbPos[0]);

            level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(orbPos[0].x - BALL_RADIUS, orbPos[0].y - BALL_RADIUS, orbPos[0].z - BALL_RADIUS,
                                    orbPos[0].x + BALL_RADIUS, orbPos[0].y + BALL_RADIUS, orbPos[0].z + BALL_RADIUS),
                            e -> e != player && e.isAlive())
                    .forEach(e -> {
                        e.hurt(level.damageSources().playerAttack(player), BALL_ROLL_DAMAGE);
                        e.igniteForSeconds(1);
                    });
        }, level, () -> !shot[0]);
    }

    private static void endRoll(ServerPlayer player, UUID pid, boolean jumped) {
        ROLLING.remove(pid);
        JUMP_REQUESTS.remove(pid);
        // The next fall event for this player is cancelled, covering the drop after flight is
        // switched off.
        CANCEL_FALL.add(pid);

        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();

        if (jumped) {
            // Small upward impulse; fall damage is cancelled
            player.setDeltaMovement(player.getDeltaMovement().x, 0.5, player.getDeltaMovement().z);
        }

        PacketDistributor.sendToPlayer(player, new SyncRollingStatePacket(false));
    }

    // ── Ball: shoot ──────────────────────────────────────────────────────────

    private void shootBall(ServerPlayer player, ServerLevel level, Vec3 startPos) {
        // The direction is taken at the moment of firing, so the player can aim during the roll.
        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0, look.z).normalize();

        final Vec3[]    pos    = { startPos };
        final boolean[] done   = { false };
        final double[]  dist   = { 0.0 };

        int maxTicks = (int) (BALL_SHOOT_DIST / BALL_SHOOT_SPEED) + 10;

        ServerScheduler.scheduleRepeating(0, 1, maxTicks, () -> {
            if (done[0]) return;

            Vec3 cur = pos[0];
            drawOrb(level, cur);

            // Check entity hit
            boolean hitEntity = level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(cur.x - BALL_RADIUS, cur.y - BALL_RADIUS, cur.z - BALL_RADIUS,
                                    cur.x + BALL_RADIUS, cur.y + BALL_RADIUS, cur.z + BALL_RADIUS),
                            e -> e != player && e.isAlive())
                    .stream().findFirst()
                    .map(e -> {
                        explodeBall(level, player, cur);
                        return true;
                    }).orElse(false);

            // Check block hit
            boolean hitBlock = !level.getBlockState(BlockPos.containing(cur)).isAir();

            // The check comes before the move, so the orb explodes at the position it was drawn
            // at; it moves 18 times (dist 7.2) and explodes on the nineteenth run.
            if (hitEntity || hitBlock || dist[0] >= BALL_SHOOT_DIST) {
                done[0] = true;
                // When an entity was hit, explodeBall has already run inside the map, so it is
                // skipped here to avoid a second blast.
                if (!hitEntity) explodeBall(level, player, cur);
            } else {
                pos[0] = cur.add(flatLook.scale(BALL_SHOOT_SPEED));
                dist[0] += BALL_SHOOT_SPEED;
            }
        }, level, () -> !done[0]);
    }

    private void explodeBall(ServerLevel level, ServerPlayer player, Vec3 pos) {
        level.sendParticles(ParticleTypes.LAVA,  pos.x, pos.y, pos.z, 20, 0.5, 0.5, 0.5, 0.1);
        level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 15, 0.4, 0.4, 0.4, 0.05);

        level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos.x - BALL_EXPL_RADIUS, pos.y - BALL_EXPL_RADIUS, pos.z - BALL_EXPL_RADIUS,
                                pos.x + BALL_EXPL_RADIUS, pos.y + BALL_EXPL_RADIUS, pos.z + BALL_EXPL_RADIUS),
                        e -> e != player && e.isAlive())
                .forEach(e -> {
                    // Damage falls off linearly from the explosion point: distance 1 gives 2 × (1
                    // − 0.5) = 1.0. Entities at 2 or more, such as in the corners of the box, get
                    // 0 damage but are still set on fire.
                    float dist = (float) Math.sqrt(e.distanceToSqr(pos.x, pos.y, pos.z));
                    float dmg  = BALL_EXPL_DAMAGE * Math.max(0f, 1f - dist / (float) BALL_EXPL_RADIUS);
                    e.hurt(level.damageSources().playerAttack(player), dmg);
                    e.igniteForSeconds(3);
                    reportHit(e, dmg);
                });
    }

    // ── Pins: throw ──────────────────────────────────────────────────────────

    private void castPins(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0, look.z).normalize();
        // Aim point is 8 blocks ahead at the player's foot height.
        Vec3 target = player.position().add(flatLook.scale(PINS_TARGET_DIST));

        Random rng = new Random();
        for (int i = 0; i < 3; i++) {
            // Angle and radius are both uniform, so landing points gather toward the aim point.
            // Pin i launches after i × 4 ticks: 0, 4 and 8.
            double angle  = rng.nextDouble() * Math.PI * 2;
            double radius = rng.nextDouble() * PINS_SPREAD_RADIUS;
            Vec3 land = target.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            launchPin(player, level, land, i * 4);
        }
    }

    private void launchPin(ServerPlayer player, ServerLevel level, Vec3 landPos, int delayTicks) {
        ServerScheduler.scheduleDelayed(delayTicks, () -> {
            // The start is read when the pin launches, so it follows the player's eye through the
            // delay, while landPos was fixed at cast time.
            Vec3 start = player.getEyePosition();
            final int[] tick = { 0 };
            final boolean[] done = { false };

            ServerScheduler.scheduleRepeating(0, 1, PINS_FLIGHT_TICKS + 10, () -> {
                if (done[0]) return;
                // Position moves linearly from start to landPos, with a sine arc added on top that
                // peaks 3 blocks up at t = 0.5 (tick 10).
                double t = tick[0] / (double) PINS_FLIGHT_TICKS;
                double x = start.x + (landPos.x - start.x) * t;
                double z = start.z + (landPos.z - start.z) * t;
                double baseY = start.y + (landPos.y - start.y) * t;
                double y = baseY + Math.sin(Math.PI * t) * PINS_ARC_HEIGHT;
                Vec3 cur = new Vec3(x, y, z);

                level.sendParticles(FIRE_ORB_SMALL, cur.x, cur.y, cur.z, 3, 0.1, 0.1, 0.1, 0.0);
                level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z, 2, 0.05, 0.05, 0.05, 0.02);
                tick[0]++;

                boolean hitEntity = !level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(cur.x - 0.5, cur.y - 0.5, cur.z - 0.5, cur.x + 0.5, cur.y + 0.5, cur.z + 0.5),
                        e -> e != player && e.isAlive()).isEmpty();
                boolean hitBlock = !level.getBlockState(BlockPos.containing(cur)).isAir();
                // The tick is counted up after drawing, so a timeout fires at t = 19/20 = 0.95,
                // just short of landPos, and the pin explodes there.
                boolean timedOut = tick[0] >= PINS_FLIGHT_TICKS;

                if (hitEntity || hitBlock || timedOut) {
                    done[0] = true;
                    explodePin(level, player, cur);
                }
            }, level, () -> !done[0]);
        }, level);
    }

    private void explodePin(ServerLevel level, ServerPlayer player, Vec3 pos) {
        level.sendParticles(ParticleTypes.LAVA,  pos.x, pos.y, pos.z, 12, 0.3, 0.3, 0.3, 0.08);
        level.sendParticles(ParticleTypes.FLAME, pos.x, pos.y, pos.z, 8,  0.2, 0.2, 0.2, 0.03);

        level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos.x - PINS_EXPL_RADIUS, pos.y - PINS_EXPL_RADIUS, pos.z - PINS_EXPL_RADIUS,
                                pos.x + PINS_EXPL_RADIUS, pos.y + PINS_EXPL_RADIUS, pos.z + PINS_EXPL_RADIUS),
                        e -> e != player && e.isAlive())
                .forEach(e -> {
                    // Each entity in range takes flat damage and burns for 2 seconds.
                    e.hurt(level.damageSources().playerAttack(player), PINS_DAMAGE);
                    e.igniteForSeconds(2);
                    reportHit(e, PINS_DAMAGE);
                });
    }

    // ── Shared helpers ───────────────────────────────────────────────────────

    private static void drawOrb(ServerLevel level, Vec3 center) {
        level.sendParticles(FIRE_ORB,            center.x, center.y + 0.5, center.z, 6, 0.3, 0.3, 0.3, 0.0);
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 0.5, center.z, 4, 0.4, 0.4, 0.4, 0.02);
        level.sendParticles(ParticleTypes.LAVA,  center.x, center.y + 0.5, center.z, 1, 0.2, 0.2, 0.2, 0.0);
    }

    private static double groundBelow(ServerLevel level, double x, double startY, double z) {
        int startBlockY = (int) Math.floor(startY);
        // Scans 17 blocks, from the player's block down to 16 below it, and returns the top face
        // of the first solid, non-liquid block.
        for (int y = startBlockY; y >= startBlockY - 16; y--) {
            BlockPos bp = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
            if (!level.getBlockState(bp).isAir() && !level.getBlockState(bp).liquid())
                return y + 1.0;
        }
        // With no ground found, the player's own y is returned, so the hover target becomes 1.1
        // above the player and the hover code lifts them.
        return startY;
    }

    // ── Fall damage on roll end ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // remove returns true only once, so only the first fall after a roll is cancelled.
            if (CANCEL_FALL.remove(player.getUUID()))
                event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) clearFallGuardOnLanding(sp, CANCEL_FALL, LEFT_GROUND);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID pid = event.getEntity().getUUID();
        // Flight flags are reset only for a player who was mid-roll at logout.
        if (ROLLING.remove(pid) && event.getEntity() instanceof ServerPlayer sp) {
            sp.getAbilities().flying = false;
            sp.getAbilities().mayfly = false;
            sp.onUpdateAbilities();
        }
        JUMP_REQUESTS.remove(pid);
        CANCEL_FALL.remove(pid);
    }
}
