/*
 * Server-side timed flight: toggleFlight starts or stops flying, each flying tick spends one tick
 * of a per-player budget and sets velocity from the latest input stored by updateInput, and the
 * budget refills while standing on the ground. All state lives in static maps keyed by UUID that
 * are shared by the toggle, the tick handler and the gain/remove hooks. Stopping flight in mid-air
 * sets a feather-fall flag that keeps slow falling applied until the player lands.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Flight passive: allows the player to toggle flight.
 * Flight duration is based on race point (tier):
 * - Tier 1: 3 seconds
 * - Tier 7: 10 seconds
 * - Flight time recharges while standing on the ground
 */
public class FlightPassive extends PassiveAbility {

    // Flight tuning constants
    private static final double FLIGHT_SPEED = 0.25;
    /**
     * When up and down are both held or both released, vertical speed is multiplied by this each
     * tick, so 0.25 decays to about 0.21 and then 0.18, easing into a hover.
     */
    private static final double HOVER_DRAG = 0.85;
    private static final int TICKS_T1 = 60; // 3 seconds
    private static final int TICKS_T7 = 200; // 10 seconds
    /**
     * Ground recharge per tick; a drained tier-1 budget of 60 ticks refills after 60 ticks on the
     * ground.
     */
    private static final int RECHARGE_RATE = 1; // 1 tick per tick

    // Per-player flight state tracking
    private static final Map<java.util.UUID, Integer> TICKS_REMAINING = new HashMap<>();
    /**
     * Max recorded at flight start; recharge falls back to the current race-point max only when no
     * entry exists.
     */
    private static final Map<java.util.UUID, Integer> TICKS_MAX = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> FLYING = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> FEATHER_FALLING = new HashMap<>();

    // Input tracking per player
    private static final Map<java.util.UUID, Boolean> IN_FORWARD = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> IN_BACKWARD = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> IN_LEFT = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> IN_RIGHT = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> IN_UP = new HashMap<>();
    private static final Map<java.util.UUID, Boolean> IN_DOWN = new HashMap<>();

    public FlightPassive(Set<String> allowedRaces) {
        super("flight_passive", allowedRaces);
    }

    /** Stores the latest movement input for a player. */
    public static void updateInput(java.util.UUID uuid, boolean fwd, boolean back,
                                   boolean left, boolean right, boolean up, boolean down) {
        // Each direction is stored separately; missing entries read as false in the tick handler.
        IN_FORWARD.put(uuid, fwd);
        IN_BACKWARD.put(uuid, back);
        IN_LEFT.put(uuid, left);
        IN_RIGHT.put(uuid, right);
        IN_UP.put(uuid, up);
        IN_DOWN.put(uuid, down);
    }

    /**
     * Toggle flight on or off. When turning off within air, activates feather-falling.
     */
    public static void toggleFlight(ServerPlayer player) {
        java.util.UUID uuid = player.getUUID();
        boolean isFlying = FLYING.getOrDefault(uuid, false);

        if (isFlying) {
            stopFlight(player, true);
        } else {
            // Without an entry the budget defaults to the full current max, so the first toggle
            // can fly even before onGained has run.
            int remaining = TICKS_REMAINING.getOrDefault(uuid, getMaxTicks(player));
            if (remaining > 0) {
                startFlight(player);
            }
        }
    }

    private static void startFlight(ServerPlayer player) {
        java.util.UUID uuid = player.getUUID();
        int max = getMaxTicks(player);
        TICKS_MAX.put(uuid, max);
        // An existing budget is kept, so stopping and restarting flight does not refill it.
        if (!TICKS_REMAINING.containsKey(uuid)) {
            TICKS_REMAINING.put(uuid, max);
        }
        FLYING.put(uuid, true);
        FEATHER_FALLING.remove(uuid);
        player.setNoGravity(true);
    }

    private static void stopFlight(ServerPlayer player, boolean startFeatherFall) {
        java.util.UUID uuid = player.getUUID();
        FLYING.put(uuid, false);
        clearInput(uuid);
        player.setNoGravity(false);
        // Feather fall is armed only in the air; stopping on the ground just restores gravity.
        if (startFeatherFall && !player.onGround()) {
            FEATHER_FALLING.put(uuid, true);
        }
    }

    private static void clearInput(java.util.UUID uuid) {
        IN_FORWARD.remove(uuid);
        IN_BACKWARD.remove(uuid);
        IN_LEFT.remove(uuid);
        IN_RIGHT.remove(uuid);
        IN_UP.remove(uuid);
        IN_DOWN.remove(uuid);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        java.util.UUID uuid = player.getUUID();

        // Feather falling: apply slow-fall on every tick
        if (FEATHER_FALLING.getOrDefault(uuid, false)) {
            if (player.onGround()) {
                FEATHER_FALLING.remove(uuid);
                player.removeEffect(MobEffects.SLOW_FALLING);
            } else {
                // A 10-tick slow-fall effect is renewed every airborne tick, so it runs out soon
                // after landing clears the flag.
                player.addEffect(new MobEffectInstance(
                        MobEffects.SLOW_FALLING, 10, 0, false, false, false));
            }
        }

        boolean isFlying = FLYING.getOrDefault(uuid, false);

        // ── Not flying ────────────────────────────────────────────────────────
        if (!isFlying) {
            // Recharge flight duration while on ground
            if (player.onGround()) {
                int max = TICKS_MAX.getOrDefault(uuid, getMaxTicks(player));
                int cur = TICKS_REMAINING.getOrDefault(uuid, max);
                if (cur < max) {
                    int next = Math.min(max, cur + RECHARGE_RATE);
                    TICKS_REMAINING.put(uuid, next);
                    // Reports whole seconds as the budget refills, e.g. next = 40 shows "Flight:
                    // 2s".
                    if (next % 20 == 0) {
                        player.displayClientMessage(
                                Component.literal("Flight: " + (next / 20) + "s")
                                        .withColor(0xFF88CCFF), true);
                    }
                }
            }
            return;
        }

        // ── Flying ────────────────────────────────────────────────────────────
        int remaining = TICKS_REMAINING.getOrDefault(uuid, 0) - 1;
        // The spend is checked before storing: with 1 tick left, remaining becomes 0, flight stops
        // with feather fall, and the budget is pinned at 0.
        if (remaining <= 0) {
            stopFlight(player, true);
            TICKS_REMAINING.put(uuid, 0);
            player.displayClientMessage(Component.literal("Flight exhausted!")
                    .withColor(0xFFFF4444), true);
            return;
        }
        TICKS_REMAINING.put(uuid, remaining);

        boolean fwd = IN_FORWARD.getOrDefault(uuid, false);
        boolean back = IN_BACKWARD.getOrDefault(uuid, false);
        boolean left = IN_LEFT.getOrDefault(uuid, false);
        boolean right = IN_RIGHT.getOrDefault(uuid, false);
        boolean up = IN_UP.getOrDefault(uuid, false);
        boolean down = IN_DOWN.getOrDefault(uuid, false);

        // Build horizontal movement based on yaw
        float yaw = (float) Math.toRadians(player.getYRot());
        // At yaw 0 the forward vector is +Z and the rightX/rightZ vector is +X; the left key adds
        // that vector and the right key subtracts it.
        double fwdX = -Math.sin(yaw);
        double fwdZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);

        double vx = 0, vz = 0;
        // Key contributions add up, so forward plus left gives about 0.354 blocks per tick
        // diagonally and opposite keys cancel.
        if (fwd) { vx += fwdX * FLIGHT_SPEED; vz += fwdZ * FLIGHT_SPEED; }
        if (back) { vx -= fwdX * FLIGHT_SPEED; vz -= fwdZ * FLIGHT_SPEED; }
        if (left) { vx += rightX * FLIGHT_SPEED; vz += rightZ * FLIGHT_SPEED; }
        if (right) { vx -= rightX * FLIGHT_SPEED; vz -= rightZ * FLIGHT_SPEED; }

        double vy;
        if (up && !down) {
            vy = FLIGHT_SPEED;
        } else if (down && !up) {
            vy = -FLIGHT_SPEED;
        } else {
            vy = player.getDeltaMovement().y * HOVER_DRAG;
        }

        // Velocity is replaced rather than added to, so horizontal motion stops as soon as no key
        // is held.
        player.setDeltaMovement(vx, vy, vz);
        player.resetFallDistance();
        // Marks the velocity change so the server sends it to the client.
        player.hurtMarked = true;
        player.setNoGravity(true);

        // Action bar every second
        if (remaining % 20 == 0) {
            player.displayClientMessage(
                    Component.literal("Flight: " + (remaining / 20) + "s")
                            .withColor(0xFF88CCFF), true);
        }
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        if (player instanceof ServerPlayer sp) {
            int max = getMaxTicks(sp);
            // Gaining the passive always sets a full budget for the current race point.
            TICKS_REMAINING.put(sp.getUUID(), max);
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        java.util.UUID uuid = player.getUUID();
        FLYING.remove(uuid);
        // Clearing the budget means the next gain or toggle starts from a full max again.
        TICKS_REMAINING.remove(uuid);
        TICKS_MAX.remove(uuid);
        FEATHER_FALLING.remove(uuid);
        clearInput(uuid);

        if (player instanceof ServerPlayer sp) {
            // Gravity and slow falling are reset only for server players; the maps above are
            // cleared for any player.
            sp.setNoGravity(false);
            sp.removeEffect(MobEffects.SLOW_FALLING);
        }
    }

    private static int getMaxTicks(Player player) {
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Race point is clamped to 1..7 and interpolated with integer division: point 4 gives 60 +
        // 3*140/6 = 130 ticks, point 2 gives 60 + 140/6 = 83.
        int rp = Math.max(1, Math.min(7, data.getRacePoint()));
        return TICKS_T1 + (rp - 1) * (TICKS_T7 - TICKS_T1) / 6;
    }

    /** Whether the player is currently flying. */
    public static boolean isFlying(java.util.UUID uuid) {
        return FLYING.getOrDefault(uuid, false);
    }
}
