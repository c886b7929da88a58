/*
 * Lets a player holding a brush put one of three paint types on the painting they are looking at,
 * and lets other code turn a player toward a point for a limited time. castSubAbility maps the
 * selected index to a type. castImbue then finds the painting through a view-cone search and
 * spawns an ImbuedPaintingEntity for it. Static maps link each painting to its imbue entity and
 * each player to the painting they last painted. lockYaw and releaseYawLock fill and clear two
 * parallel maps, which a server tick handler reads to rotate each locked player a little at a time
 * until the lock lapses or is released.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.WeaponType;
import de.solvibex.mevo.entity.custom.ImbuedPaintingEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PaintingImbueAbility extends SelectableAbility {

    /**
     * Declaration order matches SUB_NAMES and the index mapping in castSubAbility: 0 is RED, 1 is
     * YELLOW, 2 is BLUE.
     */
    public enum ImbueType { RED, YELLOW, BLUE }

    /**
     * Keyed by the painting's UUID, with the spawned imbue entity's UUID as the value. Within this
     * class an entry is dropped only when the same painting is painted again.
     */
    private static final Map<UUID, UUID> IMBUE_ENTITY_MAP = new HashMap<>();
    // Per-player yaw lock target and expiry tick
    private static final Map<UUID, Vec3> YAW_TARGET = new HashMap<>();
    /**
     * Absolute game tick after which a lock lapses. Keys are kept in step with YAW_TARGET by
     * lockYaw, releaseYawLock and the removals in tickYawLock.
     */
    private static final Map<UUID, Long> YAW_EXPIRY = new HashMap<>();
    // Track which painting each player has imbued
    private static final Map<UUID, Integer> OWNER_MAP = new HashMap<>();

    private static final String[] SUB_NAMES = {
        "mevo.ability.painting_imbue.red",
        "mevo.ability.painting_imbue.yellow",
        "mevo.ability.painting_imbue.blue"
    };

    public PaintingImbueAbility() {
        super("painting_imbue", 12.0f, 75, Set.of());
        this.canBeUsedByNPC = false;
        this.requiredWeaponTypes = Set.of(WeaponType.BRUSH);
    }

    @Override public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Any index other than 0 or 1 falls through to BLUE, so index 5 also gives BLUE.
        castImbue(sp, level, index == 0 ? ImbueType.RED : index == 1 ? ImbueType.YELLOW : ImbueType.BLUE);
    }

    private static void castImbue(ServerPlayer sp, ServerLevel level, ImbueType type) {
        Painting painting = lookAtPainting(sp, level);
        if (painting == null) { sp.displayClientMessage(Component.literal("No painting in sight.").withStyle(ChatFormatting.RED), true); return; }

        // Replace own existing imbue; refuse if another player owns it
        UUID existingEntityId = IMBUE_ENTITY_MAP.get(painting.getUUID());
        // If the mapped entity can no longer be found, the stale mapping is still removed and the
        // new paint goes ahead.
        if (existingEntityId != null) {
            ImbuedPaintingEntity existing = findImbueEntity(level, existingEntityId);
            if (existing != null) {
                if (!existing.getOwnerUUID().equals(sp.getUUID())) {
                    sp.displayClientMessage(Component.literal("Already painted on by another.").withStyle(ChatFormatting.RED), true);
                    return;
                }
                // The caster's own earlier imbue is discarded before the new one is spawned, so
                // each painting key points to a single live imbue entity.
                existing.discard();
            }
            IMBUE_ENTITY_MAP.remove(painting.getUUID());
        }

        ImbuedPaintingEntity imbued = new ImbuedPaintingEntity(level, sp.getUUID(), painting, type);
        level.addFreshEntity(imbued);
        IMBUE_ENTITY_MAP.put(painting.getUUID(), imbued.getUUID());
        // Stores the painting's numeric entity id, not its UUID. Each cast overwrites the entry,
        // so it holds only the most recent painting.
        OWNER_MAP.put(sp.getUUID(), painting.getId());

        String typeName = switch (type) {
            case RED -> "Red";
            case YELLOW -> "Yellow";
            case BLUE -> "Blue";
        };
        sp.displayClientMessage(Component.literal(typeName + " paint applied to painting.").withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ---- public API ----

    public static void lockYaw(UUID playerUUID, Vec3 paintingPos, long expiryTick) {
        YAW_TARGET.put(playerUUID, paintingPos);
        YAW_EXPIRY.put(playerUUID, expiryTick);
    }

    public static void releaseYawLock(UUID id) {
        YAW_TARGET.remove(id);
        YAW_EXPIRY.remove(id);
    }

    // ---- Yaw lock tick: turns player toward painting every other tick ----

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips the walk over every level when no player is locked.
        if (YAW_TARGET.isEmpty()) return;
        event.getServer().getAllLevels().forEach(PaintingImbueAbility::tickYawLock);
    }

    private static void tickYawLock(ServerLevel level) {
        long now = level.getGameTime();
        // Runs only on even game ticks. Each level checks its own game time.
        if (now % 2 != 0) return;

        // An explicit iterator is used so entries can be removed safely during the loop. Each
        // removal also clears the matching YAW_EXPIRY entry.
        var it = YAW_TARGET.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            UUID uid = e.getKey();

            // Check expiry
            Long expiry = YAW_EXPIRY.get(uid);
            // The expiry is exclusive. A lock ending at tick 100 still turns the player on tick
            // 100 and is released on tick 102. A target with no expiry entry never lapses by time.
            if (expiry != null && now > expiry) { it.remove(); YAW_EXPIRY.remove(uid); continue; }

            var sp = level.getServer().getPlayerList().getPlayer(uid);
            if (sp == null || !sp.isAlive()) { it.remove(); YAW_EXPIRY.remove(uid); continue; }
            // Only handle the player in the level they are currently in
            if (sp.level() != level) continue;

            Vec3 target = e.getValue();
            // Distance is measured from the player's feet, not their eyes. Moving more than 5
            // blocks away breaks the lock.
            if (sp.position().distanceTo(target) > 5.0) { it.remove(); YAW_EXPIRY.remove(uid); continue; }

            Vec3 diff = target.subtract(sp.getEyePosition());
            // Yaw 0 faces +Z. A target straight along +X (diff.x 1, diff.z 0) gives atan2(-1, 0),
            // which is -90 degrees.
            float targetYaw = (float) Math.toDegrees(Math.atan2(-diff.x, diff.z));
            float currentYaw = sp.getYRot();
            float delta = targetYaw - currentYaw;
            while (delta > 180) delta -= 360;
            while (delta < -180) delta += 360;
            // Limits each step to 10 degrees in the direction of delta, so -20 becomes -10. With
            // even ticks only, that is at most 10 degrees per two ticks.
            float step = Math.min(Math.abs(delta), 10f) * Math.signum(delta);

            // Teleports to the player's current coordinates, so only the yaw changes and the pitch
            // is kept.
            sp.teleportTo(level, sp.getX(), sp.getY(), sp.getZ(), java.util.Set.of(), currentYaw + step, sp.getXRot());
        }
    }

    // ---- Cleanup on logout/death ----

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) releaseYawLock(sp.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) releaseYawLock(sp.getUUID());
    }

    // ---- helpers ----

    private static ImbuedPaintingEntity findImbueEntity(ServerLevel level, UUID entityUUID) {
        // Searches each level with a box covering the full horizontal range and y -320 to 320.
        // Returns null when none of the entities the levels return has the UUID.
        for (ServerLevel l : level.getServer().getAllLevels()) {
            for (ImbuedPaintingEntity e : l.getEntitiesOfClass(ImbuedPaintingEntity.class,
                    new AABB(-30_000_000, -320, -30_000_000, 30_000_000, 320, 30_000_000))) {
                if (e.getUUID().equals(entityUUID)) return e;
            }
        }
        return null;
    }

    /**
     * Keeps paintings within a 20-block cube whose centre lies within about 23 degrees of the look
     * direction (a dot product above 0.92). The nearest of those is returned, or null if there are
     * none.
     */
    private static Painting lookAtPainting(ServerPlayer sp, ServerLevel level) {
        Vec3 eye  = sp.getEyePosition();
        Vec3 look = sp.getLookAngle().normalize();
        return level.getEntitiesOfClass(Painting.class,
            new AABB(eye.x - 20, eye.y - 20, eye.z - 20, eye.x + 20, eye.y + 20, eye.z + 20)).stream()
            .filter(p -> p.position().add(0, p.getBbHeight() / 2, 0).subtract(eye).normalize().dot(look) > 0.92)
            .min(Comparator.comparingDouble(p -> p.distanceToSqr(eye.x, eye.y, eye.z)))
            .orElse(null);
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
