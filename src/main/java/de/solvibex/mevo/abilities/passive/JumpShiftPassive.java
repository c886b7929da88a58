package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Jump Shift passive: dash.
 * A dash boosts horizontal velocity in the direction the player is facing.
 * Has a short cooldown to prevent spamming.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class JumpShiftPassive extends PassiveAbility {

    /** Dash cooldown in ticks (30 ticks = 1.5 seconds) */
    private static final int COOLDOWN_TICKS = 30;

    /** How strongly the dash accelerates the player */
    private static final double DASH_SPEED = 0.65;

    /** Last dash timestamps keyed by player UUID */
    private static final Map<UUID, Long> LAST_DASH = new HashMap<>();

    public JumpShiftPassive(Set<String> allowedRaces) {
        super("jump_shift_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // No per-tick logic needed; the dash is triggered through tryDash
    }

    /**
     * Performs a dash if the cooldown has elapsed.
     * Enforces the cooldown server-side before applying the velocity boost.
     */
    public static void tryDash(ServerPlayer player) {
        long gameTime = player.serverLevel().getGameTime();
        // With no entry, the last dash counts as tick 0.
        long last = LAST_DASH.getOrDefault(player.getUUID(), 0L);
        // A dash at tick 100 blocks further dashes until tick 130.
        if (gameTime - last < COOLDOWN_TICKS) return;

        LAST_DASH.put(player.getUUID(), gameTime);

        // Dash in the direction the player is looking (horizontal only)
        Vec3 look = player.getLookAngle();
        // Looking straight up or down leaves no horizontal part, so normalize yields zero. No dash
        // happens, but the cooldown is still spent.
        Vec3 horizontal = new Vec3(look.x, 0, look.z).normalize();
        Vec3 dash = horizontal.scale(DASH_SPEED);
        // Vertical speed is kept, while horizontal speed is replaced rather than added to.
        double yVel = player.getDeltaMovement().y;
        player.setDeltaMovement(dash.x, yVel, dash.z);
        // This sends the new velocity to the client.
        player.hurtMarked = true;

        // Small particle effect for feedback (server-side)
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position().add(0, 0.5, 0);
        level.sendParticles(ParticleTypes.POOF,
                pos.x, pos.y, pos.z, 4,
                0.2, 0.1, 0.2, 0.05);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry means a relog clears the cooldown.
        LAST_DASH.remove(event.getEntity().getUUID());
    }
}
