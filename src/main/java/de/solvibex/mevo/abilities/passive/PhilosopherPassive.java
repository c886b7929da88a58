package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Philosopher's Stone passive - allows surviving a death once.
 * On death: cancel death, grant 50% max health, enter suppressed state.
 * Using a Philosopher's Stone item while suppressed lifts the suppression if 10 minutes have passed.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PhilosopherPassive extends PassiveAbility {

    /**
     * Wall-clock milliseconds, not game ticks: 600000 ms is 10 minutes and keeps counting while
     * the player is offline.
     */
    private static final long SUPPRESSION_MS = 600_000L; // 10 minutes

    // Keyed by player UUID; values stored in-memory only
    private static final Map<UUID, Long> SUPPRESSED_SINCE = new HashMap<>();
    /**
     * False means suppressed with no stone used yet; true means a stone was consumed and the timer
     * is still running.
     */
    private static final Map<UUID, Boolean> STONE_USED = new HashMap<>();

    public PhilosopherPassive(Set<String> allowedRaces) {
        super("philosopher_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Lift suppression once the stone has been used and the time has elapsed
        Long since = SUPPRESSED_SINCE.get(player.getUUID());
        // Both conditions must hold. tryLiftSuppression checks them again before clearing state.
        if (since != null && Boolean.TRUE.equals(STONE_USED.get(player.getUUID()))
                && (System.currentTimeMillis() - since) >= SUPPRESSION_MS) {
            tryLiftSuppression(player, player.getUUID());
        }
    }

    // --- Death interception ---

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Gated on knowing the ability id, not on onGained having run.
        if (!data.knowsAbility("philosopher_passive")) return;

        UUID id = sp.getUUID();

        // Already suppressed - let death proceed normally
        if (SUPPRESSED_SINCE.containsKey(id)) return;

        // Cancel death
        event.setCanceled(true);

        // Grant 50% max health instead
        float maxHealth = sp.getMaxHealth();
        // Half of max health, e.g. 20 max health gives 10.
        sp.setHealth(maxHealth * 0.5f);

        // Enter suppressed state
        SUPPRESSED_SINCE.put(id, System.currentTimeMillis());
        // Starts false so a stone must be used after this death before suppression can lift.
        STONE_USED.put(id, false);

        sp.displayClientMessage(
                Component.literal("Your Philosopher's Stone shatters, granting you renewed life. Use another to restore your power.")
                        .withStyle(ChatFormatting.GOLD),
                true);
    }

    // --- Stone use ---

    @SubscribeEvent
    public static void onItemUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.knowsAbility("philosopher_passive")) return;

        UUID id = sp.getUUID();
        // Outside suppression, right-clicking a stone is left entirely to normal item handling.
        if (!SUPPRESSED_SINCE.containsKey(id)) return;

        InteractionHand hand = event.getHand();
        ItemStack stack = sp.getItemInHand(hand);

        if (!stack.is(ModItems.PHILOSOPHERS_STONE.get())) return;

        // Only the first stone per suppression is consumed. Later stones are not shrunk, and the
        // event is left alone.
        if (!Boolean.TRUE.equals(STONE_USED.get(id))) {
            // First stone use - consume it and record
            STONE_USED.put(id, true);
            // Consumed before the time check, so a stone used early still counts once the 10
            // minutes pass.
            stack.shrink(1);

            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.AMETHYST_BLOCK_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);

            // Check if time also elapsed - lift immediately
            tryLiftSuppression(sp, id);

            // Cancel default behavior
            event.setCanceled(true);
        }
        // If already used, the event is left uncanceled
    }

    /**
     * Clears state only when both the time has passed and a stone was used. With a stone but no
     * elapsed time, it only reports the remaining time.
     */
    private static void tryLiftSuppression(ServerPlayer sp, UUID id) {
        Long since = SUPPRESSED_SINCE.get(id);
        if (since == null) return;

        boolean timeElapsed = (System.currentTimeMillis() - since) >= SUPPRESSION_MS;
        boolean stoneUsed = Boolean.TRUE.equals(STONE_USED.get(id));

        if (timeElapsed && stoneUsed) {
            SUPPRESSED_SINCE.remove(id);
            STONE_USED.remove(id);
            sp.displayClientMessage(
                    Component.literal("Your Philosopher's Stone has been reintegrated.")
                            .withStyle(ChatFormatting.GOLD),
                    true);
        } else if (stoneUsed && !timeElapsed) {
            // For example, 125000 ms remaining is shown as "2m 5s".
            long remaining = SUPPRESSION_MS - (System.currentTimeMillis() - since);
            long minutes = remaining / 60_000;
            long seconds = (remaining % 60_000) / 1000;
            sp.displayClientMessage(
                    Component.literal("Stone consumed. " + minutes + "m " + seconds + "s remaining before it reintegrates fully.")
                            .withStyle(ChatFormatting.YELLOW),
                    false);
        }
    }

    // --- Logout cleanup: preserve suppression state ---

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // State is kept in-memory (suppression survives relog since Map is static)
        // No action needed here; the maps persist until the server restarts
    }

    /**
     * Clearing both maps means regaining the passive starts with one fresh death save.
     */
    @Override
    public void onRemoved(Player player, ServerLevel level) {
        UUID id = player.getUUID();
        SUPPRESSED_SINCE.remove(id);
        STONE_USED.remove(id);
    }

    /** Check if a player's passive is currently suppressed (after a prevented death). */
    public static boolean isSuppressed(UUID playerId) {
        // True from the prevented death until suppression lifts or the passive is removed.
        return SUPPRESSED_SINCE.containsKey(playerId);
    }
}
