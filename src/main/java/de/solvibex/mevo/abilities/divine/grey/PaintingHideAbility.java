package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Divine grey ability — Painting Hide (ID "painting_hide").
 *
 * Sub-abilities:
 *
 *   0 "Hide"          — If the player is not hidden, moves them into the
 *                       painting they're looking at (turns invisible,
 *                       invulnerable, weightless, unable to take fall damage,
 *                       mobs stop targeting them).  If already hidden, ends
 *                       the hide where they are.
 *
 *   1 "Jump Through"  — Teleports the player in front of the painting they're
 *                       looking at.  If the player is hiding, they stay hidden
 *                       in the target painting.
 *
 * {@link #handleReturnToBody(ServerPlayer)} ends an active hide.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PaintingHideAbility extends SelectableAbility {

    /** Active hiding sessions: player UUID -> entity id of the painting. */
    private static final Map<UUID, Integer> HIDDEN_IN = new HashMap<>();

    private static final String[] SUB_NAMES = {
        "mevo.ability.painting_hide.hide",
        "mevo.ability.painting_hide.jump",
    };

    public PaintingHideAbility() {
        super("painting_hide", 3f, 45, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        switch (subIndex) {
            // Indices other than 0 and 1 cast nothing.
            case 0 -> castHide(sp, level);
            case 1 -> castJump(sp, level);
        }
    }

    // ── Hide sub-ability ──────────────────────────────────────────────────────

    private static void castHide(ServerPlayer sp, ServerLevel level) {
        // A second cast while hiding exits instead of searching for a painting.
        if (HIDDEN_IN.containsKey(sp.getUUID())) {
            // Already hiding -> emerge
            exitHide(sp, level);
            return;
        }
        Painting painting = lookAtPainting(sp, level);
        if (painting == null) {
            sp.displayClientMessage(
                    Component.literal("No painting in sight.").withStyle(ChatFormatting.RED), true);
            return;
        }
        enterHide(sp, level, painting);
    }

    private static void enterHide(ServerPlayer sp, ServerLevel level, Painting painting) {
        // This entry alone marks a player as hiding; the tick, target and fall handlers all check
        // it. The value is the painting's runtime entity id within this level.
        HIDDEN_IN.put(sp.getUUID(), painting.getId());

        sp.setInvisible(true);
        sp.setInvulnerable(true);
        sp.setNoGravity(true);
        // Intangible: noPhysics removes block collision.
        sp.noPhysics = true;

        // Teleport in front of the painting, keeping the current look direction.
        Vec3 dest = getPositionInFrontOf(painting, sp);
        sp.teleportTo(level, dest.x, dest.y, dest.z, Set.of(), sp.getYRot(), sp.getXRot());

        // Shrink the bounding box to a zero-volume point until the player is expelled.
        sp.setBoundingBox(new AABB(
                dest.x, dest.y, dest.z, dest.x, dest.y, dest.z));
        // hurtMarked makes the server send the player's motion to the client on its next update.
        sp.hurtMarked = true;

        sp.displayClientMessage(
                Component.literal("Hidden within painting.").withStyle(ChatFormatting.GRAY), true);
    }

    public static void exitHide(ServerPlayer sp, ServerLevel level) {
        // Returns quietly for a player who isn't hiding, so the toggle, tick, leave-level and
        // return-to-body paths can all call it.
        if (!HIDDEN_IN.containsKey(sp.getUUID())) return;
        HIDDEN_IN.remove(sp.getUUID());

        // Restore
        sp.setInvisible(false);
        sp.setInvulnerable(false);
        sp.setNoGravity(false);
        sp.noPhysics = false;

        // Rebuild the proper axis-aligned bounding box now that the player
        // is out of the painting.
        net.minecraft.world.entity.EntityDimensions dim =
                sp.getDimensions(sp.getPose());
        // The box is rebuilt at the current position, so the player emerges where the last pin
        // left them, in front of the painting.
        double x = sp.getX(), y = sp.getY(), z = sp.getZ();
        sp.setBoundingBox(dim.makeBoundingBox(x, y, z));
        sp.hurtMarked = true;

        sp.displayClientMessage(
                Component.literal("Expelled from painting.").withStyle(ChatFormatting.GRAY), true);
    }

    // ── Jump Through sub-ability ──────────────────────────────────────────────

    private static void castJump(ServerPlayer sp, ServerLevel level) {
        Painting painting = lookAtPainting(sp, level);
        if (painting == null) {
            sp.displayClientMessage(
                    Component.literal("No painting in sight.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Jump also works when not hiding: the player is only teleported and keeps a normal
        // bounding box.
        boolean wasHiding = HIDDEN_IN.containsKey(sp.getUUID());
        if (wasHiding) {
            // Drop the entry for the teleport; the hidden state flags stay set.
            HIDDEN_IN.remove(sp.getUUID());
        }

        Vec3 dest = getPositionInFrontOf(painting, sp);
        sp.teleportTo(level, dest.x, dest.y, dest.z, Set.of(), sp.getYRot(), sp.getXRot());

        // Re-adding the entry under the new painting's id makes the next tick pin the player there
        // with a zero-size box.
        if (wasHiding) {
            // Stay hidden, now in the target painting.
            HIDDEN_IN.put(sp.getUUID(), painting.getId());
        }
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    /** Returns the nearest painting in the player's view cone within a 20-block box, or null. */
    private static Painting lookAtPainting(ServerPlayer sp, ServerLevel level) {
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle().normalize();
        // Candidates come from a cube reaching 20 blocks along each axis. Of those inside the cone
        // the nearest wins, not the most centered.
        return level.getEntitiesOfClass(Painting.class,
                        new AABB(
                                eye.x - 20, eye.y - 20, eye.z - 20,
                                eye.x + 20, eye.y + 20, eye.z + 20))
                .stream()
                .filter(p -> {
                    // Aims at the painting's vertical middle, its position plus half its box
                    // height.
                    Vec3 toP = p.position().add(0, p.getBbHeight() / 2, 0).subtract(eye).normalize();
                    return toP.dot(look) > 0.92; // within ~23° cone
                })
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(eye.x, eye.y, eye.z)))
                .orElse(null);
    }

    /**
     * Returns the point just in front of the painting's face, placed so the
     * player's vertical center lines up with the painting's center.
     */
    private static Vec3 getPositionInFrontOf(Painting painting, ServerPlayer sp) {
        Vec3 center = painting.position().add(0, painting.getBbHeight() / 2, 0);
        Vec3  face  = Vec3.atLowerCornerOf(painting.getDirection().getNormal());
        // The destination is 0.6 blocks out along the facing normal. For example, a painting
        // position of y 64.0, painting height 1.0 and player height 1.8 give a center at y 64.5
        // and feet at 63.6.
        Vec3  dest  = center.add(face.scale(0.6));
        // Lower by half the player's height so the player is centered on the painting.
        return new Vec3(dest.x, dest.y - sp.getBbHeight() / 2, dest.z);
    }

    // ── Events ────────────────────────────────────────────────────────────────

    /**
     * Keep the hiding player pinned at the painting and clear mob targets
     * on them; ends the hide once the painting is gone.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after the player's own tick, so the pin overrides any movement applied this tick.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID id = sp.getUUID();
        Integer paintingId = HIDDEN_IN.get(id);
        if (paintingId == null) return;

        ServerLevel level = sp.serverLevel();
        // Looked up in the player's current level; a missing entity, one that isn't a painting, or
        // a dead one ends the hide.
        Entity e = level.getEntity(paintingId);
        if (!(e instanceof Painting painting) || !e.isAlive()) {
            // Painting broken/removed – force exit.
            exitHide(sp, level);
            return;
        }

        // Pin in place tick-by-tick.
        Vec3 dest = getPositionInFrontOf(painting, sp);
        sp.setPos(dest.x, dest.y, dest.z);
        sp.setDeltaMovement(Vec3.ZERO);
        // Keep the zero-volume bounding box.
        sp.setBoundingBox(new AABB(
                dest.x, dest.y, dest.z, dest.x, dest.y, dest.z));
        sp.hurtMarked = true;
        // Refresh every tick (cheap).
        sp.setInvisible(true);
        sp.setInvulnerable(true);
        sp.setNoGravity(true);
        sp.noPhysics = true;

        // ── Mob target suppression ─────────────────────────────────────────
        // Every 10 ticks, clear the target of nearby mobs aimed at the player.
        if (level.getGameTime() % 10 == 0) {
            level.getEntitiesOfClass(Mob.class,
                    sp.getBoundingBox().inflate(32),
                    mob -> mob.getTarget() == sp
            ).forEach(mob -> mob.setTarget(null));
        }
    }

    /**
     * Cancels the {@link LivingChangeTargetEvent} whenever the new target is
     * a hiding player.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer sp) {
            if (HIDDEN_IN.containsKey(sp.getUUID())) {
                event.setCanceled(true);
            }
        }
    }

    /** Cancel fall damage while hiding. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp
                && HIDDEN_IN.containsKey(sp.getUUID())) {
            event.setCanceled(true);
        }
    }

    /** Eject the player hidden in a painting that leaves the level. */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof Painting painting)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        int pid = painting.getId();
        // Only the first player found for this painting is handled here; an offline player's entry
        // is just dropped.
        HIDDEN_IN.entrySet().stream()
                .filter(e -> e.getValue() == pid)
                .map(Map.Entry::getKey)
                .findFirst()
                .ifPresent(uuid -> {
                    ServerPlayer sp = server.getPlayerList().getPlayer(uuid);
                    if (sp != null) exitHide(sp, level);
                    else HIDDEN_IN.remove(uuid);
                });
    }

    /** Restore on disconnect so the player doesn't stay invisible. */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            HIDDEN_IN.remove(sp.getUUID());
            sp.setInvisible(false);
            sp.setInvulnerable(false);
            sp.setNoGravity(false);
            sp.noPhysics = false;
        }
    }

    /** Returns true when this player currently has a hide active. */
    public static boolean isHiding(UUID id) {
        return HIDDEN_IN.containsKey(id);
    }

    /**
     * Ends the hide if the player is hiding, leaving them where they are.
     * Returns whether a hide was active.
     */
    public static boolean handleReturnToBody(ServerPlayer sp) {
        if (!HIDDEN_IN.containsKey(sp.getUUID())) return false;
        exitHide(sp, sp.serverLevel());
        return true;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
