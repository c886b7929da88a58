package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.core.form.FormManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class FormEventHandler {

    // Revert on death
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!FormManager.isInForm(player)) return;
        // Dying ends the form through the normal exit path.
        FormManager.exit(player);
    }

    // Clear form on logout so we don't leave orphaned data
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!FormManager.isInForm(player)) return;
        // Clear the attachment directly instead of calling exit()
        FormManager.getData(player).clear();
    }
}
