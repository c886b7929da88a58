package de.solvibex.mevo.abilities.core;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Listens for game events that should clear {@link AbilityTagHandler} state.
 *
 * On player logout, all transient tag state (active summons, avatar form, active prophecies,
 * active domain) is cleared from the static in-memory maps to avoid leaking state across sessions.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class AbilityTagEventHandler {

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer logouts clear state, since the static maps are filled by server-side
        // casts.
        if (event.getEntity() instanceof ServerPlayer player) {
            AbilityTagHandler.clearAll(player.getUUID());
        }
    }
}
