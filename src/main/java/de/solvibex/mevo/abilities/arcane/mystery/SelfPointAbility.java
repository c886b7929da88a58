/*
 * Saves the caster's own position, facing, health, mana and dimension in a static map keyed by
 * player UUID, and a delayed task restores that snapshot after 300 ticks. Casting again while an
 * entry exists only deletes it, with no restore. A death listener takes the entry, cancels the
 * death and restores the player at half the saved health. The delayed task compares expiresAt with
 * its own value, so a task left over from a cancelled mark cannot act on a newer one.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Self Point — mark own position, health, and mana for 15 seconds.
 * After 15s, restore to the marked state; on death while marked, restore at half the marked health.
 * Re-activating before expiry cancels the mark early.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SelfPointAbility extends Ability {

    private static final int DURATION_TICKS = 300; // 15s

    /**
     * expiresAt tells apart marks made in different ticks, so each delayed task can check that the
     * stored mark is the one it was created for.
     */
    private record MarkData(Vec3 pos, float yRot, float xRot, float health, int mana,
                            ResourceKey<Level> dimension, long expiresAt) {}

    /**
     * One entry per player; written by casting, the delayed task and the death listener.
     */
    private static final Map<UUID, MarkData> MARKS = new HashMap<>();

    public SelfPointAbility() {
        super("self_point", 25.0f, 75, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();

        // A second cast cancels without restoring anything.
        if (MARKS.containsKey(id)) {
            MARKS.remove(id);
            player.displayClientMessage(
                    Component.literal("Self Point deactivated.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // E.g. cast at tick 1000 stores 1300; cancel at 1100 and recast to store 1400, and the
        // first task at tick 1300 sees 1400 and returns.
        long expiresAt = level.getGameTime() + DURATION_TICKS;
        MARKS.put(id, new MarkData(sp.position(), sp.getYRot(), sp.getXRot(),
                sp.getHealth(), data.getCurrentMana(), level.dimension(), expiresAt));

        ServerScheduler.scheduleDelayed(DURATION_TICKS, () -> {
            MarkData mark = MARKS.get(id);
            // A missing entry means it was cancelled or used by death; a different expiresAt means
            // it belongs to a newer cast.
            if (mark == null || mark.expiresAt() != expiresAt) return;
            MARKS.remove(id);
            // The entry is dropped even when the player is dead, so the mark is gone either way.
            if (!sp.isAlive()) return;
            restorePlayer(sp, mark, false);
        }, level);

        player.displayClientMessage(
                Component.literal("Chrono point marked. You will return here in 15s.")
                        .withStyle(ChatFormatting.AQUA), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MarkData mark = MARKS.remove(sp.getUUID());
        if (mark == null) return;
        // The entry is removed before cancelling, so the pending delayed task does nothing
        // afterwards.
        event.setCanceled(true);
        restorePlayer(sp, mark, true);
    }

    private static void restorePlayer(ServerPlayer sp, MarkData mark, boolean halfHealth) {
        var server = sp.getServer();
        ServerLevel targetLevel = server.getLevel(mark.dimension());
        if (targetLevel == null) return;

        float health = halfHealth ? mark.health() * 0.5f : mark.health();
        // Kept between 1 and current max health: marked 20 halved on death is 10, marked 1 halved
        // is 0.5 and raised to 1, and marked 20 with max now 16 is 16.
        health = Math.max(1.0f, Math.min(health, sp.getMaxHealth()));
        sp.setHealth(health);

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        data.setCurrentMana(mark.mana());
        // Mana is held in a server-side attachment, so the client copy is pushed after changing
        // it.
        PacketHandler.syncPlayerData(sp);

        // A different dimension needs the level-taking teleportTo overload; in the same dimension
        // position and rotation are set separately.
        if (!targetLevel.dimension().equals(sp.level().dimension())) {
            sp.teleportTo(targetLevel, mark.pos().x, mark.pos().y, mark.pos().z,
                    Set.of(), mark.yRot(), mark.xRot());
        } else {
            sp.teleportTo(mark.pos().x, mark.pos().y, mark.pos().z);
            sp.setYRot(mark.yRot());
            sp.setXRot(mark.xRot());
        }

        String msg = halfHealth ? "Your mark pulls you back from death..."
                : "You realign temporally.";
        sp.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }
}
