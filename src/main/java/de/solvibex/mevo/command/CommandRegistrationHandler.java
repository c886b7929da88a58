/*
 * Hooks the mod's command tree into the game's command dispatcher each time NeoForge fires its
 * command-registration event on the game bus.
 */
package de.solvibex.mevo.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class CommandRegistrationHandler {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        MevoCommand.register(event.getDispatcher());
    }
}
