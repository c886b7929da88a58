/*
 * Builds the operator-only mevo command tree and routes its two leaves to setRace and clearRace.
 * Both resolve the target player from the parsed arguments, hand the change to EvolutionManager
 * and report back to the command source. The returned int follows Brigadier's convention: 1 for
 * success, 0 for a rejected request.
 */
package de.solvibex.mevo.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.solvibex.mevo.race.EvolutionManager;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /mevo race set &lt;player&gt; &lt;race&gt; and /mevo race clear &lt;player&gt; (operators only).
 */
public class MevoCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is checked once at the root, so every subcommand inherits it. The
        // race argument is a greedy string, so it takes the rest of the input and must stay the
        // last argument. Suggestions list the ids of registered races, but any other text still
        // parses and is only rejected in setRace.
        dispatcher.register(Commands.literal("mevo")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("race")
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("race", StringArgumentType.greedyString())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                                        RaceRegistry.getAllRaces().stream().map(Race::getId), builder))
                                                .executes(MevoCommand::setRace))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(MevoCommand::clearRace)))));
    }

    private static int setRace(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        String raceId = StringArgumentType.getString(ctx, "race");
        // The id is checked here rather than by the parser. An unknown id, such as a typo, returns
        // 0 with a failure message before the player is touched.
        if (!RaceRegistry.isRegistered(raceId)) {
            ctx.getSource().sendFailure(Component.literal("Unknown race: " + raceId));
            return 0;
        }
        EvolutionManager.forceSetRace(target, raceId);
        // The true flag also broadcasts the message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Set race of " + target.getName().getString() + " to " + raceId), true);
        return 1;
    }

    private static int clearRace(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        EvolutionManager.clearRace(target);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Cleared race of " + target.getName().getString()), true);
        return 1;
    }
}
