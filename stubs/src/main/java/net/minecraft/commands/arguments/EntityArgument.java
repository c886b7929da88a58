// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity matches");
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player matches");
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        String kind = text.contains("[") ? text.substring(0, text.indexOf('[')) : text;
        Map<String, String> options = new LinkedHashMap<>();
        if (text.contains("[")) {
            if (!text.endsWith("]")) throw new CommandSyntaxException("The options are not closed with ]", reader.getString(), start + text.length());
            for (String option : text.substring(text.indexOf('[') + 1, text.length() - 1).split(",")) {
                if (option.isBlank()) continue;
                String[] pair = option.split("=", 2);
                if (pair.length < 2) throw new CommandSyntaxException("Option " + pair[0] + " has no value", reader.getString(), start);
                // Any option name is stored without a check, and the selector reads only type,
                // name, limit and distance, while the game rejects unknown options as a syntax
                // error.
                options.put(pair[0].strip(), pair[1].strip());
            }
        }
        if (kind.startsWith("@") && !kind.matches("@[spare]")) throw new CommandSyntaxException("No selector " + kind, reader.getString(), start);
        EntitySelector selector = new EntitySelector(text, kind, options, playersOnly);
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw new CommandSyntaxException(playersOnly ? "This selector can match more than one player"
                    : "This selector can match more than one entity", reader.getString(), start);
        }
        if (playersOnly && kind.equals("@e") && !"player".equals(options.get("type"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("This command takes players only, and the selector can match other entities", reader.getString(), start);
        }
        return selector;
    }
}
