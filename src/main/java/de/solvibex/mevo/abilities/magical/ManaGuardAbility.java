package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Toggle ability that consumes 66% of incoming damage to mana at a 1:4.5 conversion rate.
 * If the player doesn't have enough mana to block the full 66%, they block whatever they can afford;
 * the unblocked remainder goes to HP.
 *
 * Uses AbilityHandler to force-disable when mana hits 0.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ManaGuardAbility extends ToggleAbility {
    /**
     * For example, 10 damage wants 6.6 blocked, which costs 6.6 * 4.5 = 29.7 mana.
     */
    private static final float BLOCK_PERCENT = 0.66f;
    private static final float MANA_COST_MULT = 4.5f;

    // Track active mana guard players
    private static final Set<UUID> ACTIVE_PLAYERS = new HashSet<>();

    public ManaGuardAbility() {
        super("mana_guard", 1.0f, 0, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
    }

    @Override
    public void onTick(Player player, ServerLevel level) { }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
        // The UUID is removed before the superclass handles removal.
        super.onRemoved(player, level);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!ACTIVE_PLAYERS.contains(player.getUUID())) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        float totalDamage = event.getAmount();
        float wantToBlock = totalDamage * BLOCK_PERCENT;
        float manaCostFull = wantToBlock * MANA_COST_MULT;

        PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int manaAvailable = data.getCurrentMana();

        // With no mana the damage passes through unchanged.
        if (manaAvailable <= 0) return; // no mana, don't block anything

        float actualBlocked;
        float actualManaSpent;
        // The cost is truncated for the check. With a cost of 29.7 and 29 mana the full 6.6 is
        // still blocked, and 29 mana is spent.
        if (manaAvailable >= (int) manaCostFull) {
            // Enough mana to cover 66%
            actualBlocked = wantToBlock;
            actualManaSpent = manaCostFull;
        } else {
            // Not enough — convert all remaining mana
            actualManaSpent = manaAvailable;
            // Partial block. For example, 10 mana blocks 10 / 4.5 ≈ 2.22 damage.
            actualBlocked = manaAvailable / MANA_COST_MULT;
        }

        // Only whole mana points are consumed. Fractions of the cost are dropped.
        data.consumeMana((int) actualManaSpent);
        event.setAmount(totalDamage - actualBlocked);
        PacketHandler.syncPlayerData(serverPlayer);

        // Auto-disable if mana drained to 0
        if (data.getCurrentMana() <= 0) {
            serverPlayer.displayClientMessage(Component.literal("Mana Guard exhausted!").withColor(0xFF4488FF), true);
            AbilityHandler.getAbility("mana_guard").ifPresent(ability -> {
                if (ability instanceof ManaGuardAbility mg) {
                    // Disabling goes through the registered ability instance, which also removes
                    // the UUID via onDisabled.
                    mg.forceDisable(player, (ServerLevel) player.level());
                }
            });
        }
    }
}
