/*
 * Runs on the server and adds two rules to avatar form. While a player is in the form, 10 mana is
 * charged once per second, and the form ends with a message if the charge fails. A death during
 * the form is cancelled: health is set back to the stored body health and the form is exited.
 * Players not in avatar form pass through both handlers untouched.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class AvatarFormEventHandler {

    private static final int MANA_PER_SECOND = 10;

    // ── Mana drain while in form ─────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!AvatarFormManager.isInAvatarForm(player)) return;

        // Drain once per second
        if (player.level().getGameTime() % 20 != 0) return;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // The boolean result alone decides whether the form ends or the new mana value is synced.
        boolean hasMana = data.consumeMana(MANA_PER_SECOND);

        if (!hasMana) {
            player.displayClientMessage(
                    Component.literal("Your avatar form fades as your mana runs dry!")
                            .withColor(0xFFFF4444), true);
            AvatarFormManager.exit(player);
        } else {
            // Pushes the reduced mana to the client so its display matches the server.
            PacketHandler.syncPlayerData(player);
        }
    }

    // ── Prevent death while in form — redirect to body ───────────────
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!AvatarFormManager.isInAvatarForm(player)) return;

        // Cancel the death event
        event.setCanceled(true);

        // Restore the health the body had when the form was entered
        float bodyHealth = AvatarFormManager.getData(player).getBodyHealth();
        // Health is restored before exit is called, so the player leaves the form alive and with
        // the saved amount.
        player.setHealth(bodyHealth);   // keep actual body health — avatar died

        player.displayClientMessage(
                Component.literal("Your avatar form is destroyed — you snap back to your body!")
                        .withColor(0xFFFF4444), true);

        AvatarFormManager.exit(player);
    }
}
