package de.solvibex.mevo.abilities.core.ritual;

import de.solvibex.mevo.abilities.common.MeditateAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3f;

/**
 * Tracks active ritual circles per dimension.
 *
 * ─── Key behaviours ──────────────────────────────────────────────────────
 *
 *  placeCircle()   → registers a new circle for the caster.
 *  removeCircle()  → clears the caster's circle.
 *  onLevelTick()   → fires every server tick; handles particle drawing and progress updates.
 *  On completion   → calls circle.getCompletion().accept(circle, level).
 *
 * ─── Anti-bypass ─────────────────────────────────────────────────────────
 *
 *  • One circle per player: placing a new circle removes the old one.
 *  • On player logout, the player is removed from all meditator lists.
 *  • Progress only advances while at least one meditator is inside the ring.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class RitualCircleManager {

    // dimId → list of active circles
    private static final Map<String, List<RitualCircle>> CIRCLES = new HashMap<>();

    // casterUUID → dimId (fast lookup)
    private static final Map<UUID, String> CASTER_DIM = new HashMap<>();

    public static final double RITUAL_RADIUS = 1.5; // allow other code to reference
    private static final int MIN_MEDITATOR_TIER = 2;

    // ── API ───────────────────────────────────────────────────────────────

    /** Place a new circle.  Replaces any circle the caster already has. */
    public static void placeCircle(ServerPlayer caster, ServerLevel level,
                                   Vec3 center, int color, String ritualId,
                                   int baseRequiredSeconds,
                                   BiConsumer<RitualCircle, ServerLevel> completion) {
        UUID id = caster.getUUID();
        // Removal goes through the recorded dimension, so a caster's older circle is dropped even
        // if it sits in another dimension. Doing this first keeps the one-circle-per-caster rule.
        removeCircle(id, level.getServer());  // cancel any existing circle

        // The completion callback is carried on the circle by overriding getCompletion, so the
        // tick handler needs nothing but the circle to finish it.
        RitualCircle circle = new RitualCircle(id, center, color, ritualId,
                baseRequiredSeconds) {
            final BiConsumer<RitualCircle, ServerLevel> onComplete = completion;
            @Override public BiConsumer<RitualCircle, ServerLevel> getCompletion() {
                return onComplete;
            }
        };

        // This key, for example "minecraft:overworld", must be built exactly as in onLevelTick, or
        // the circle is never ticked.
        String dimKey = level.dimension().location().toString();
        CIRCLES.computeIfAbsent(dimKey, k -> new ArrayList<>()).add(circle);
        CASTER_DIM.put(id, dimKey);
    }

    /** Cancel / clear the caster's active circle. */
    public static void removeCircle(UUID casterId, MinecraftServer server) {
        // CASTER_DIM decides whether anything is removed. A circle in CIRCLES without an entry
        // here is left in place, so both maps must always change together.
        String dimKey = CASTER_DIM.remove(casterId);
        if (dimKey == null) return;
        List<RitualCircle> list = CIRCLES.get(dimKey);
        if (list != null) list.removeIf(c -> c.casterUUID.equals(casterId));
    }

    /** Returns true if the caster currently has an active circle. */
    public static boolean hasCircle(UUID casterId) {
        return CASTER_DIM.containsKey(casterId);
    }

    /** Get the caster's active circle (null-safe). */
    public static Optional<RitualCircle> getCircle(UUID casterId) {
        String dimKey = CASTER_DIM.get(casterId);
        if (dimKey == null) return Optional.empty();
        return CIRCLES.getOrDefault(dimKey, List.of()).stream()
                .filter(c -> c.casterUUID.equals(casterId))
                .findFirst();
    }

    // ── Tick handler ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // This event also fires for client levels, and once per level. Each dimension therefore
        // only ticks its own list.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dimKey = level.dimension().location().toString();
        List<RitualCircle> circles = CIRCLES.get(dimKey);
        if (circles == null || circles.isEmpty()) return;

        // Finished circles are collected and removed after the loop, because removing them inside
        // the for-each would throw ConcurrentModificationException.
        List<RitualCircle> completed = new ArrayList<>();

        for (RitualCircle circle : circles) {
            // Draw circle particles every 2 ticks
            if (level.getGameTime() % 2 == 0) {
                drawCircleParticles(level, circle);
            }

            // Update meditators (add players who just walked in, remove those who left)
            updateMeditators(level, circle);

            // Tick progress if someone is meditating
            if (circle.getMeditatorCount() > 0) {
                circle.tickProgress();
                if (circle.isComplete()) completed.add(circle);
            }
        }

        // Handle completed circles
        for (RitualCircle c : completed) {
            // The circle is unregistered before its callback runs. A callback that places a new
            // circle for the same caster therefore keeps it.
            circles.remove(c);
            CASTER_DIM.remove(c.casterUUID);
            BiConsumer<RitualCircle, ServerLevel> cb = c.getCompletion();
            if (cb != null) cb.accept(c, level);
        }
    }

    // ── Meditator tracking ────────────────────────────────────────────────

    private static void updateMeditators(ServerLevel level, RitualCircle circle) {
        Vec3 center = circle.center;
        // Find players inside the ring and in MEDITATING state with racePoint >= 2
        Set<UUID> currentMeditators = new HashSet<>();
        // The box is only a coarse prefilter: radius plus 0.5 sideways, 1 below to 3 above the
        // center. The predicate does the exact horizontal test, so height is limited only by the
        // box.
        level.getEntitiesOfClass(ServerPlayer.class,
                        new AABB(
                                center.x - RITUAL_RADIUS - 0.5, center.y - 1,  center.z - RITUAL_RADIUS - 0.5,
                                center.x + RITUAL_RADIUS + 0.5, center.y + 3,  center.z + RITUAL_RADIUS + 0.5
                        ),
                        p -> isInsideRing(p.position(), center)
                                && MeditateAbility.MEDITATING.contains(p.getUUID())
                                && getTier(p) >= MIN_MEDITATOR_TIER)
                .forEach(p -> currentMeditators.add(p.getUUID()));

        // Add new meditators
        for (UUID id : currentMeditators) {
            if (!circle.hasMeditator(id)) {
                ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
                if (p != null) {
                    // The tier is captured when the player joins. Later changes are not picked up
                    // until the player leaves and rejoins.
                    circle.addMeditator(id, getTier(p));
                    p.displayClientMessage(Component.literal("You join the ritual.")
                            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                }
            }
        }

        // Remove players who are no longer in the ring
        Set<UUID> toRemove = new HashSet<>(circle.getMeditatorUUIDs());
        toRemove.removeAll(currentMeditators);
        for (UUID id : toRemove) {
            circle.removeMeditator(id);
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            if (p != null) {
                p.displayClientMessage(Component.literal("Your meditation was interrupted.")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    private static boolean isInsideRing(Vec3 pos, Vec3 center) {
        double dx = pos.x - center.x;
        double dz = pos.z - center.z;
        // Only horizontal distance counts, and a player exactly on the radius is inside.
        return Math.sqrt(dx * dx + dz * dz) <= RITUAL_RADIUS;
    }

    private static int getTier(ServerPlayer p) {
        return p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
    }

    // ── Rune particle drawing ─────────────────────────────────────────────

    /**
     * Draw the ring of rune marks around the circle's center.
     *
     * The outer ring is always drawn as coloured dust particles at the circle's radius.
     * As progress increases, a brighter inner ring grows in size and number of marks.
     */
    private static void drawCircleParticles(ServerLevel level, RitualCircle circle) {
        Vec3 center = circle.center;

        // Decode colour from packed int
        float r = ((circle.color >> 16) & 0xFF) / 255f;
        float g = ((circle.color >>  8) & 0xFF) / 255f;
        float b = ( circle.color        & 0xFF) / 255f;

        Vector3f rgb = new Vector3f(r, g, b);
        DustParticleOptions dust =
                new DustParticleOptions(rgb, 0.9f);
        // The inner marks use the outer color brightened by 0.2 per channel and clamped at 1.
        DustParticleOptions dustInner =
                new DustParticleOptions(
                        new Vector3f(Math.min(1, r + 0.2f), Math.min(1, g + 0.2f), Math.min(1, b + 0.2f)),
                        0.5f);

        // Draw the ring: 36 points around the outer edge
        int points = 36;
        for (int i = 0; i < points; i++) {
            // 36 points gives a mark every 10 degrees.
            double angle = 2 * Math.PI * i / points;
            double x = center.x + RITUAL_RADIUS * Math.cos(angle);
            double z = center.z + RITUAL_RADIUS * Math.sin(angle);
            level.sendParticles(dust, x, center.y + 0.05, z, 1, 0, 0, 0, 0);
        }

        // Draw filled rune pattern at centre — grows with progress
        float progressFrac = circle.getProgressFraction();
        if (progressFrac > 0) {
            // Draw a small inner ring that expands with progress
            int innerPoints = (int)(24 * progressFrac);
            for (int i = 0; i < innerPoints; i++) {
                double angle = 2 * Math.PI * i / 24.0;
                double r2 = RITUAL_RADIUS * 0.5 * progressFrac;
                double x = center.x + r2 * Math.cos(angle);
                double z = center.z + r2 * Math.sin(angle);
                level.sendParticles(dustInner, x, center.y + 0.05, z, 1, 0, 0, 0, 0);
            }
        }
    }

    // ── Cleanup on logout ─────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Logout only clears meditator entries. A circle owned by the departing player and its
        // CASTER_DIM entry stay registered.
        CIRCLES.values().forEach(
                list -> list.forEach(c -> {
                    if (c.hasMeditator(id)) c.removeMeditator(id);
                }));
    }

}
