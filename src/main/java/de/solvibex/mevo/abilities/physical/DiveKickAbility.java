/*
 * Runs a player-only chain of dash, backward arc and an optional arrow shot. Scheduler callbacks
 * and game-event listeners drive it and share per-player state in static UUID-keyed collections.
 * startDash makes the player invulnerable and hits what it passes, keeping the first victim; its
 * completion callback calls launchArc, which sets the arc flag, stores the victim, arms fall
 * cancelling and tells the client to intercept jumps. During the arc, triggerJump marks a pending
 * jump, and a pending jump with a living victim leads to fireArrow; landing or 60 ticks end the
 * chain instead.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.network.packets.toClient.SyncDiveKickArcPacket;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Dive Kick — 3-phase chain:
 * Phase 1: DASH FORWARD — damages entities in the path; the first one hit becomes the target
 * Phase 2: ARC — launch back and up, no fall damage
 * Phase 3: ARROW — a jump input during the arc fires a crit arrow toward the hit target
 * The player is invulnerable from the dash until the chain ends.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DiveKickAbility extends SelectableAbility {

    // Phase 1 — Dash
    private static final double DASH_DIST      = 3.0;
    private static final double DASH_SPEED     = 0.6;   // blocks/tick
    private static final float  KICK_DAMAGE    = 0.5f;

    // Phase 2 — Arc
    private static final double ARC_HEIGHT     = 2.0;
    private static final double ARC_BACK_DIST  = 3.0;

    // Phase 3 — Arrow
    private static final double ARROW_SPEED    = 1.6;
    private static final float  ARROW_DAMAGE   = 2.2f;
    private static final double ARROW_HIT_RADIUS = 0.8;
    private static final int    ARROW_MAX_TICKS  = 60;

    private static final int FLOAT_TICKS_ON_HIT = 5;

    // ── Static chain state ──────────────────────────────────────────────────

    private static final Map<UUID, LivingEntity> HIT_TARGETS    = new HashMap<>();
    /**
     * Membership marks the arc phase: it blocks a new activation and is the only state in which
     * triggerJump records a jump.
     */
    private static final Set<UUID>               IN_ARC         = new HashSet<>();
    private static final Set<UUID>               JUMP_PENDING   = new HashSet<>();
    /**
     * Armed at arc launch and consumed by the first fall event afterwards.
     */
    private static final Set<UUID>               CANCEL_FALL    = new HashSet<>();
    private static final Set<UUID>               LEFT_GROUND    = new HashSet<>();
    /**
     * While a player is in this set, each incoming damage event for that player is cancelled.
     */
    private static final Set<UUID>               INVULNERABLE   = new HashSet<>();

    private static final DustParticleOptions WIND_TRAIL = new DustParticleOptions(new Vector3f(0.8f, 0.9f, 1.0f), 0.7f);

    public DiveKickAbility() {
        super("dive_kick", 7.0f, 70, Set.of());
        this.requiredWeaponTypes = Set.of(WeaponType.BOW, WeaponType.CROSSBOW);
        this.canBeUsedByNPC      = true;
        this.hasOptimalDistance  = true;
        this.optimalDistance     = 2.0f;
    }

    // ── Public static API ────────────────────────────────────────────────────

    public static void triggerJump(ServerPlayer player) {
        // Jumps outside the arc are dropped, so an earlier press cannot fire the arrow later.
        if (IN_ARC.contains(player.getUUID())) {
            JUMP_PENDING.add(player.getUUID());
        }
    }

    // ── Ability entry point ──────────────────────────────────────────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Ignores reuse while the player is still in the arc phase.
        if (IN_ARC.contains(sp.getUUID())) return;
        startDash(sp, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* not used by NPCs */ }

    // ── Phase 1: Dash ────────────────────────────────────────────────────────

    private void startDash(ServerPlayer player, ServerLevel level) {
        Vec3 look     = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0, look.z).normalize();

        // One-element array so the scheduled lambda can record the first victim; it stays null if
        // the dash hits nothing, and then the arc cannot fire an arrow.
        final LivingEntity[] target = {null};

        UUID pid = player.getUUID();
        INVULNERABLE.add(pid);

        // Start horizontal motion directly with only a small upward lift
        player.setDeltaMovement(flatLook.x * DASH_SPEED, 0.1, flatLook.z * DASH_SPEED);
        player.hurtMarked = true;

        // Check for hits every tick so the first entity touched in the path is hit,
        // without relying on collision preventing further movement.
        HashSet<UUID> alreadyHit = new HashSet<>();
        // The scan runs for DASH_TICKS + 2 = 7 ticks.
        int DASH_TICKS = 5;

        ServerScheduler.scheduleForDuration(0, 1, DASH_TICKS + 2, () -> {
            Vec3 pos = player.position();
            level.sendParticles(WIND_TRAIL, pos.x, pos.y + 0.8, pos.z, 2, 0.1, 0.2, 0.1, 0);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y + 0.8, pos.z, 1, 0.2, 0.2, 0.2, 0);

            AABB box = new AABB(
                    pos.x - 0.8, pos.y - 0.5, pos.z - 0.8,
                    pos.x + 0.8, pos.y + 2.0, pos.z + 0.8
            );
            var hits = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != player && e.isAlive() && !alreadyHit.contains(e.getUUID()));

            hits.forEach(e -> {
                alreadyHit.add(e.getUUID());
                e.hurt(level.damageSources().playerAttack(player), KICK_DAMAGE);
                reportHit(e, KICK_DAMAGE);
                // Only the first entity hit becomes the arrow target, though every entity in the
                // path takes kick damage.
                if (target[0] == null) target[0] = e;
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        e.getX(), e.getY() + e.getBbHeight() / 2, e.getZ(), 3, 0.2, 0.2, 0.2, 0);
            });
        }, () -> {
            // After dash completes — launch arc immediately from the end of the dash
            launchArc(player, level, target[0], flatLook, pid);
        }, level);
    }

    // ── Phase 2: Arc ─────────────────────────────────────────────────────────

    private void launchArc(ServerPlayer player, ServerLevel level, LivingEntity hitTarget, Vec3 dashDir, UUID pid) {
        IN_ARC.add(pid);
        if (hitTarget != null) HIT_TARGETS.put(pid, hitTarget);
        CANCEL_FALL.add(pid); // cancel fall damage from the arc

        // Activate client-side jump interception
        PacketDistributor.sendToPlayer(player, new SyncDiveKickArcPacket(true));

        // Immediate arc: backward + upward
        Vec3 back = dashDir.scale(-1);
        // Half a block per tick backwards along the unit-length dash direction.
        double vx = back.x * 0.5;
        double vz = back.z * 0.5;
        // Upward speed is 0.5 + √0.32 ≈ 1.066 blocks per tick.
        double vy = 0.5 + Math.sqrt(0.32);

        player.setDeltaMovement(vx, vy, vz);
        player.hurtMarked = true;

        // Array holders let the repeating lambda keep a tick count and the done and left-ground
        // flags between runs.
        final int[] arcTick  = {0};
        final boolean[] arcDone = {false};
        final boolean[] leftGround = {false};
        int arcTicks = 60;

        ServerScheduler.scheduleRepeating(0, 1, arcTicks, () -> {
            // Skips any run after the chain has ended; arcDone also feeds the scheduler's
            // condition.
            if (arcDone[0]) return;
            arcTick[0]++;

            // Jump input fires the arrow; landing or timeout ends the arc
            if (JUMP_PENDING.remove(pid) && hitTarget != null && hitTarget.isAlive()) {
                // remove consumes the pending jump even when the target is missing or dead, and in
                // that case the arc simply carries on. Once fired, the arc, target and
                // invulnerability entries stay until fireArrow's delayed cleanup.
                arcDone[0] = true;
                PacketDistributor.sendToPlayer(player, new SyncDiveKickArcPacket(false));
                fireArrow(player, level, hitTarget, pid);
                return;
            }
            // Landing only counts after the player has been seen airborne, so the arc doesn't end
            // on the first tick while the player still stands on the launch spot.
            if (!player.onGround()) leftGround[0] = true;
            // The 60-tick limit ends the arc even if the player never touches ground again.
            if ((leftGround[0] && player.onGround()) || arcTick[0] >= arcTicks) {
                arcDone[0] = true;
                IN_ARC.remove(pid);
                HIT_TARGETS.remove(pid);
                INVULNERABLE.remove(pid);
                PacketDistributor.sendToPlayer(player, new SyncDiveKickArcPacket(false));
            }
        }, level, () -> !arcDone[0]);
    }

    // ── Phase 3: Arrow flight ────────────────────────────────────────────────

    private void fireArrow(ServerPlayer player, ServerLevel level, LivingEntity target, UUID pid) {
        // Hold player at current position — no gravity pull while floating
        player.setNoGravity(true);
        // Gravity off plus zero velocity keeps the player hovering for the 5 float ticks after the
        // shot.
        player.setDeltaMovement(0, 0, 0);
        player.hurtMarked = true;

        // Fire a crit arrow toward the target
        player.displayClientMessage(Component.literal("Arrow fired!").withStyle(ChatFormatting.AQUA), true);

        Vec3 eye    = player.getEyePosition();
        Vec3 toward = target.position()
                .add(0, target.getBbHeight() / 2, 0)
                .subtract(eye)
                .normalize();
        // Starts one block from the eye toward the target's mid-height so the arrow clears the
        // shooter.
        Vec3 start  = eye.add(toward.scale(1.0));

        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), null);
        arrow.setPos(start.x, start.y, start.z);
        // Velocity 2.0 with inaccuracy 0.5 along the aimed direction; base damage and the crit
        // flag are set after shooting.
        arrow.shoot(toward.x, toward.y, toward.z, 2.0f, 0.5f);
        arrow.setBaseDamage(ARROW_DAMAGE);
        arrow.setCritArrow(true);
        level.addFreshEntity(arrow);

        // Resume normal gravity after the float ticks
        ServerScheduler.scheduleDelayed(FLOAT_TICKS_ON_HIT, () -> {
            // Restores gravity and clears the chain entries, ending invulnerability 5 ticks after
            // the shot.
            player.setNoGravity(false);
            IN_ARC.remove(pid);
            HIT_TARGETS.remove(pid);
            INVULNERABLE.remove(pid);
        }, level);
    }

    // ── Event handlers ───────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (INVULNERABLE.contains(player.getUUID())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // remove reports whether the guard was armed, so only one fall is cancelled per arc.
        if (CANCEL_FALL.remove(player.getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Passes the fall-guard and left-ground sets to clearFallGuardOnLanding after each
        // server-side player tick.
        if (event.getEntity() instanceof ServerPlayer sp) clearFallGuardOnLanding(sp, CANCEL_FALL, LEFT_GROUND);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's chain entries on disconnect. It also resets gravity and the client's
        // jump interception in case logout happened mid-arc or mid-float.
        UUID pid = event.getEntity().getUUID();
        HIT_TARGETS.remove(pid);
        IN_ARC.remove(pid);
        JUMP_PENDING.remove(pid);
        CANCEL_FALL.remove(pid);
        INVULNERABLE.remove(pid);
        if (event.getEntity() instanceof ServerPlayer sp) {
            sp.setNoGravity(false);
            PacketDistributor.sendToPlayer(sp, new SyncDiveKickArcPacket(false));
        }
    }
}
