package de.solvibex.mevo.abilities.racial.wispform;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;
import de.solvibex.mevo.shapeshifting.ShapeShiftingUtil;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks active Wisp Form sessions per player.
 *
 * When a player enters Wisp Form, a body shell entity is spawned at their position
 * (AI disabled, invulnerable) and the player is shapeshifted into a wisp.
 * On exit, the player is teleported back to the stored body position and the
 * shell is discarded.
 */
public class WispFormManager {

    /** Snapshot taken when the player enters Wisp Form. */
    public record WispFormSession(
            UUID playerUUID,
            UUID bodyEntityUUID,    // null if no shell was spawned
            Vec3 bodyPosition,
            float bodyHealth,
            String originalShape
    ) {}

    /**
     * Holds at most one session per player UUID. enter refuses a second one and exit removes it,
     * so a key being present is exactly what isInWispForm reports.
     */
    private static final Map<UUID, WispFormSession> ACTIVE_SESSIONS = new HashMap<>();

    /** Dimension in which each player's body was left. */
    private static final Map<UUID, ResourceKey<Level>> BODY_DIMENSIONS = new HashMap<>();

    /** Mana drained per server tick while in Wisp Form. */
    public static final int MANA_PER_TICK = 0;

    /**
     * Enters Wisp Form for the given player.
     * No-op if already in Wisp Form.
     *
     * @return true if successfully entered
     */
    public static boolean enter(ServerPlayer player) {
        // Returning here keeps a second cast from spawning another shell and overwriting the first
        // snapshot.
        if (ACTIVE_SESSIONS.containsKey(player.getUUID())) return false;

        if (!(player.level() instanceof ServerLevel level)) return false;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // The cast requires the player class to implement TransformData, otherwise it throws
        // ClassCastException.
        String currentShape = ((TransformData) player).getCurrentShape();

        // Spawn body shell
        Entity bodyShell = spawnBodyShell(player, level, currentShape);
        // This is null for player shapes or unresolvable ids, and exit then has no shell to
        // discard.
        UUID bodyUUID = (bodyShell != null) ? bodyShell.getUUID() : null;

        // Snapshot session
        WispFormSession session = new WispFormSession(
                player.getUUID(),
                bodyUUID,
                player.position(),
                player.getHealth(),
                currentShape
        );
        // The snapshot is stored before shapeshifting, so it holds the pre-wisp shape, position
        // and health.
        ACTIVE_SESSIONS.put(player.getUUID(), session);
        // The dimension is kept so exit can look up the body's level even if the wisp has changed
        // dimension.
        BODY_DIMENSIONS.put(player.getUUID(), level.dimension());

        // Shapeshift into wisp
        ShapeShiftingUtil.shapeShift(player, "mevo:wisp");

        PacketHandler.syncPlayerData(player);
        player.displayClientMessage(
                Component.literal("You leave your body behind and drift as a wisp...")
                        .withColor(0xFF88CCFF),
                true);

        return true;
    }

    /**
     * Spawns an immobile, invulnerable clone of the player's current shape at their position.
     * Returns null for player shapes or if the shape entity cannot be created.
     */
    private static Entity spawnBodyShell(ServerPlayer player, ServerLevel level, String shapeKey) {
        // A null shape or a "player:" shape gets no shell, and on exit only the position and
        // health are restored.
        if (shapeKey == null || shapeKey.startsWith("player:")) {
            return null;
        }

        // tryParse returns null for a malformed id instead of throwing.
        ResourceLocation shapeId = ResourceLocation.tryParse(shapeKey);
        if (shapeId == null) return null;

        Optional<EntityType<?>> shapeTypeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(shapeId);
        if (shapeTypeOpt.isEmpty()) return null;

        Entity entity = shapeTypeOpt.get().create(level);
        if (entity == null) return null;

        // Position and rotation are set before addFreshEntity, so the shell appears at the
        // player's spot.
        entity.setPos(player.getX(), player.getY(), player.getZ());
        entity.setYRot(player.getYRot());

        // Make it inert: no AI, invulnerable
        if (entity instanceof Mob mob) {
            // Only Mob instances have AI to disable, but every entity type still gets
            // invulnerability and no gravity.
            mob.setNoAi(true);
        }
        entity.setInvulnerable(true);
        entity.setNoGravity(true);

        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Exits Wisp Form: teleports player back to body, discards the shell, restores shape.
     */
    public static void exit(ServerPlayer player) {
        // Both maps are cleared before the null check, so a leftover dimension entry is dropped
        // even when there is no session.
        WispFormSession session = ACTIVE_SESSIONS.remove(player.getUUID());
        ResourceKey<Level> bodyDim = BODY_DIMENSIONS.remove(player.getUUID());
        if (session == null) return;

        ServerLevel level = (bodyDim != null && player.getServer() != null)
                ? player.getServer().getLevel(bodyDim) : null;
        // If the body dimension is unknown or not loaded, the player's current level is used with
        // the stored coordinates.
        if (level == null && player.level() instanceof ServerLevel current) level = current;
        if (level == null) return;

        // Teleport back to body position
        Vec3 pos = session.bodyPosition();
        // Only the position is restored, and the current look direction is kept.
        player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        // Health goes back to its value on entry, e.g. entered at 14.0 and exiting at 6.0 gives
        // 14.0 again.
        player.setHealth(session.bodyHealth());

        // Discard body shell entity if it exists
        if (session.bodyEntityUUID() != null) {
            // The shell is looked up in the body's level, and if it is no longer found there
            // nothing is discarded.
            Entity body = level.getEntity(session.bodyEntityUUID());
            if (body != null) {
                body.discard();
            }
        }

        // Restore race-default shape
        RaceShapeManager.applyShapeForRace(player);

        PacketHandler.syncPlayerData(player);
        player.displayClientMessage(
                Component.literal("You return to your body.")
                        .withColor(0xFF88CCFF),
                true);
    }

    /** Returns true if the player is currently in Wisp Form. */
    public static boolean isInWispForm(UUID playerUUID) {
        return ACTIVE_SESSIONS.containsKey(playerUUID);
    }

    public static boolean isInWispForm(ServerPlayer player) {
        return isInWispForm(player.getUUID());
    }

    public static WispFormSession getSession(UUID playerUUID) {
        // Returns null when the player has no session.
        return ACTIVE_SESSIONS.get(playerUUID);
    }
}
