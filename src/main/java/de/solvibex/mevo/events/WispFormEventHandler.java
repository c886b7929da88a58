/*
 * Ends wisp form on two server-side events, for players with an active session in WispFormManager.
 * Each tick, mana is charged once every 20 game ticks, and the form ends when the charge fails. A
 * death while in wisp form is cancelled and becomes a return to the body. Both paths finish
 * through WispFormManager.exit, which restores position, health and race shape.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.racial.avatarwisp.WispFormManager;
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
public class WispFormEventHandler {

    /**
     * Потребление маны
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!WispFormManager.isInWispForm(player)) return;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Раз в секунду списываем ману; если её не хватает — форма духа завершается
        if (player.level().getGameTime() % 20 == 0) {
            // Charges 14 mana every 20 game ticks, which is 14 per second at the normal tick rate.
            boolean hasMana = data.consumeMana(14);
            if (!hasMana) {
                player.displayClientMessage(
                        Component.literal("Your wisp form fades as your mana runs dry!")
                                .withColor(0xFFFF4444),
                        true
                );
                WispFormManager.exit(player);
                // exit has already synced the player data, so the tick stops here.
                return;
            }
            PacketHandler.syncPlayerData(player);
        }
        PacketHandler.syncPlayerData(player);
    }

    /**
     * Форма духа гасится о смерть
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!WispFormManager.isInWispForm(player)) return;

        // Отменяем смерть: духовная форма и не умирает
        event.setCanceled(true);

        // The session cannot be null here, because the check above just confirmed that the player
        // is in wisp form.
        float bodyHealth = WispFormManager.getSession(player.getUUID()).bodyHealth();
        player.setHealth(bodyHealth);

        player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("Your wisp form is destroyed — you snap back to your body!")
                        .withColor(0xFFFF4444),
                true
        );
        // Teleports the player back to the stored body position and dimension, and removes the
        // body shell.
        WispFormManager.exit(player);
    }
}
