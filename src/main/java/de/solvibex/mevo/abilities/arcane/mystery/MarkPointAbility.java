/*
 * Lets a player tag the nearest living entity in range, storing its position, facing and
 * dimension, and for party-member players also its health and mana, in a shared static map keyed
 * by the target's UUID. A delayed server task sends the target back to that snapshot after 200
 * ticks unless the entry has been removed or replaced first. Recasting while the caster owns an
 * entry removes it and applies it at once. A death listener consumes the entry; for an ally player
 * it cancels the death and restores them at half the marked health.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.party.PartyManager;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Mark Point — mark the nearest party member or non-player entity for 10 seconds.
 * If still alive after 10s, it is teleported back to the marked position.
 *
 * - Party members also get their marked health and mana restored.
 * - A party member who would die while marked survives at half the marked health (at least 1 HP)
 *   and is returned to the marked point.
 * - Recasting while a mark is active triggers it early.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MarkPointAbility extends Ability {

    private static final int DURATION_TICKS = 200; // 10s
    private static final float CAST_RANGE = 10.0f;

    /**
     * Snapshot taken at cast time. health and mana are only filled for ally players; for other
     * targets they stay 0 and are never applied.
     */
    private record MarkData(UUID casterUUID, Vec3 pos, float yRot, float xRot,
            float health, int mana, boolean isAlly,
            ResourceKey<Level> dimension, long expiresAt) {
    }

    /**
     * Keyed by target UUID, so an entity carries at most one mark; marking it again overwrites the
     * old entry, and the old entry's delayed task then finds no match and does nothing.
     */
    private static final Map<UUID, MarkData> MARKS = new HashMap<>();

    public MarkPointAbility() {
        super("mark_point", 25.0f, 75, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 8.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp))
            return;

        // Recast while the caster already has a mark: trigger it early
        for (var entry : MARKS.entrySet()) {
            // The map is keyed by target, so the caster's mark is found by a linear scan on
            // casterUUID; the method returns right after removing, so iteration never continues
            // past the change.
            if (entry.getValue().casterUUID().equals(sp.getUUID())) {
                UUID targetId = entry.getKey();
                // Removing before triggering makes the pending delayed task's remove(targetId,
                // mark) fail, so the mark fires only once.
                MarkData mark = MARKS.remove(targetId);
                if (mark == null)
                    return;
                // The target may have changed level since casting, so every level is searched by
                // UUID; if it is gone or dead the mark is just dropped, though the message is
                // still shown.
                LivingEntity target = findTarget(sp, targetId);
                if (target != null && target.isAlive())
                    triggerMark(sp, target, mark, level);
                player.displayClientMessage(
                        Component.literal("Mark triggered early.").withStyle(ChatFormatting.LIGHT_PURPLE), true);
                return;
            }
        }

        // Find nearest target in range
        AABB range = sp.getBoundingBox().inflate(CAST_RANGE);
        // The box reaches CAST_RANGE along each axis, so its corners lie farther than 10 blocks
        // away; the min below picks the entity by true distance to the caster.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, range, e -> e != sp && e.isAlive());
        if (nearby.isEmpty()) {
            player.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.RED), true);
            return;
        }
        LivingEntity target = nearby.stream()
                .min(Comparator.comparingDouble(e -> e.distanceTo(sp))).orElse(null);
        if (target == null)
            return;

        // Block non-ally player targeting
        if (target instanceof ServerPlayer tp && !PartyManager.arePartyMembers(sp.getUUID(), tp.getUUID())) {
            player.displayClientMessage(
                    Component.literal("Cannot mark a non-ally player.").withStyle(ChatFormatting.RED), true);
            return;
        }

        boolean isAlly = isAlly(sp, target);
        // Non-ally health is stored as 0 and never used, because only ally players are restored.
        float savedHealth = isAlly ? target.getHealth() : 0f;
        int savedMana = 0;
        if (isAlly && target instanceof ServerPlayer tp) {
            PlayerMevoData data = tp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            savedMana = data.getCurrentMana();
        }

        // Game time plus 200 ticks, e.g. a cast at tick 5000 gives 5200.
        long expiresAt = level.getGameTime() + DURATION_TICKS;
        UUID targetId = target.getUUID();
        MarkData mark = new MarkData(sp.getUUID(), target.position(), target.getYRot(), target.getXRot(), savedHealth,
                savedMana, isAlly, level.dimension(), expiresAt);
        MARKS.put(targetId, mark);

        LivingEntity finalTarget = target;
        ServerScheduler.scheduleDelayed(DURATION_TICKS, () -> {
            // The two-argument remove only succeeds if an equal record is still stored; after an
            // early trigger, a death or a newer mark on the same target it fails and the task
            // ends.
            if (!MARKS.remove(targetId, mark))
                return;
            if (!finalTarget.isAlive())
                return;
            // The delayed path only fires when the target is still in the dimension it was marked
            // in; non-player targets could not be moved across dimensions by teleportEntity
            // anyway.
            if (!finalTarget.level().dimension().equals(mark.dimension()))
                return;
            triggerMark(sp, finalTarget, mark, level);
        }, level);

        String targetName = target.getName().getString();
        player.displayClientMessage(
                Component.literal("Marked " + targetName + ". Returns in 10s.").withStyle(ChatFormatting.AQUA), true);
        if (target instanceof ServerPlayer tp) {
            tp.displayClientMessage(
                    Component.literal("You have been marked. You will return to this point in 10s.")
                            .withStyle(ChatFormatting.AQUA),
                    true);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        // Runs for every dying living entity; only ones holding an entry go further.
        MarkData mark = MARKS.get(dying.getUUID());
        if (mark == null)
            return;

        // Non-ally marks give no death protection; the entry is cleared so the delayed task ends
        // quietly.
        if (!mark.isAlly()) {
            MARKS.remove(dying.getUUID());
            return;
        }

        if (dying instanceof ServerPlayer sp) {
            // The entry is removed before cancelling so the pending delayed task cannot send the
            // player back a second time.
            MARKS.remove(dying.getUUID());
            event.setCanceled(true);

            var server = sp.getServer();
            ServerLevel targetLevel = server.getLevel(mark.dimension());
            if (targetLevel == null)
                return;

            // Half the marked health with a floor of 1: marked 14 gives 7, marked 1 gives 0.5,
            // raised to 1.
            float health = Math.max(1.0f, mark.health() * 0.5f);
            sp.setHealth(health);
            PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            data.setCurrentMana(mark.mana());
            // Mana is held in a server-side attachment, so the client copy is pushed after
            // changing it.
            PacketHandler.syncPlayerData(sp);

            teleportEntity(sp, mark, targetLevel);
            sp.displayClientMessage(
                    Component.literal("The mark pulls you back from death...").withStyle(ChatFormatting.LIGHT_PURPLE),
                    true);
            return;
        }

        MARKS.remove(dying.getUUID());
    }

    private static void triggerMark(ServerPlayer caster, LivingEntity target, MarkData mark, ServerLevel level) {
        var server = caster.getServer();
        ServerLevel targetLevel = server.getLevel(mark.dimension());
        if (targetLevel == null)
            return;

        if (mark.isAlly() && target instanceof ServerPlayer sp) {
            // Clamped to the current max in case it fell since marking, e.g. marked 20 with max
            // now 16 gives 16.
            sp.setHealth(Math.min(mark.health(), sp.getMaxHealth()));
            PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            data.setCurrentMana(mark.mana());
            PacketHandler.syncPlayerData(sp);
            sp.displayClientMessage(
                    Component.literal("You have been returned to your marked point.")
                            .withStyle(ChatFormatting.LIGHT_PURPLE),
                    true);
        }

        teleportEntity(target, mark, targetLevel);
    }

    private static void teleportEntity(LivingEntity entity, MarkData mark, ServerLevel targetLevel) {
        // Players switch dimension through the level-taking teleportTo overload; in the same
        // dimension position and rotation are set separately. Other entities are moved within
        // their current level only, without rotation.
        if (entity instanceof ServerPlayer sp) {
            if (!targetLevel.dimension().equals(sp.level().dimension())) {
                sp.teleportTo(targetLevel, mark.pos().x, mark.pos().y, mark.pos().z,
                        java.util.Set.of(), mark.yRot(), mark.xRot());
            } else {
                sp.teleportTo(mark.pos().x, mark.pos().y, mark.pos().z);
                sp.setYRot(mark.yRot());
                sp.setXRot(mark.xRot());
            }
        } else {
            entity.teleportTo(mark.pos().x, mark.pos().y, mark.pos().z);
        }
    }

    private static boolean isAlly(ServerPlayer caster, LivingEntity target) {
        // Only players in the caster's party are allies; mobs never are.
        if (target instanceof ServerPlayer tp)
            return PartyManager.arePartyMembers(caster.getUUID(), tp.getUUID());
        return false;
    }

    private static LivingEntity findTarget(ServerPlayer caster, UUID targetId) {
        var server = caster.getServer();
        // Returns the first living entity with this UUID in any loaded level, or null when none is
        // found.
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(targetId);
            if (e instanceof LivingEntity le)
                return le;
        }
        return null;
    }
}
