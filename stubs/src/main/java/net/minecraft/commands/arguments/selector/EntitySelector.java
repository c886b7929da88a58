// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

// A player name, an entity UUID, or a selector @s @p @a @r @e with the options [type=, name=, limit=, distance=..n].
public class EntitySelector {
    private final String text;
    private final String kind;
    private final Map<String, String> options;
    private final boolean playersOnly;

    public EntitySelector(String text, String kind, Map<String, String> options, boolean playersOnly) {
        this.text = text;
        this.kind = kind;
        this.options = options;
        this.playersOnly = playersOnly;
    }

    /**
     * limit is not checked: a non-number throws NumberFormatException and 0 is accepted, while the
     * game rejects both as syntax errors.
     */
    public int getMaxResults() { return options.containsKey("limit") ? Integer.parseInt(options.get("limit")) : kind.equals("@a") || kind.equals("@e") ? Integer.MAX_VALUE : 1; }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (kind) {
            case "@s" -> { if (source.getEntity() != null) found.add(source.getEntity()); }
            case "@a", "@p", "@r" -> found.addAll(players);
            // Dead entities stay in; the game's @e matches living ones only.
            case "@e" -> { for (ServerLevel level : source.getServer().getAllLevels()) level.getAllEntities().forEach(found::add); }
            default -> {
                for (ServerPlayer player : players) if (player.getName().getString().equalsIgnoreCase(kind)) found.add(player);
                if (found.isEmpty()) {
                    try {
                        UUID id = UUID.fromString(kind);
                        for (ServerLevel level : source.getServer().getAllLevels()) if (level.getEntity(id) != null) found.add(level.getEntity(id));
                    } catch (IllegalArgumentException notUuid) {
                        // neither a player's name nor a UUID: nothing found
                    }
                }
            }
        }
        String type = options.get("type");
        if (type != null) {
            boolean not = type.startsWith("!");
            String id = not ? type.substring(1) : type;
            // Entity type tags written with # are not supported here, unlike in the game.
            found.removeIf(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(id.contains(":") ? id : "minecraft:" + id) == not);
        }
        String name = options.get("name");
        // No ! negation for name here; the game accepts name=!x.
        if (name != null) found.removeIf(e -> !e.getName().getString().equals(name));
        String distance = options.get("distance");
        if (distance != null) {
            String[] range = distance.split("\\.\\.", -1);
            // A lone number is a maximum, so distance=5 means 0 to 5 here; the game reads it as
            // exactly 5.
            double min = range.length > 1 && !range[0].isEmpty() ? Double.parseDouble(range[0]) : 0;
            double max = Double.parseDouble(range.length > 1 ? (range[1].isEmpty() ? "Infinity" : range[1]) : range[0]);
            found.removeIf(e -> e.level() != source.getLevel() || e.position().distanceTo(source.getPosition()) < min || e.position().distanceTo(source.getPosition()) > max);
        }
        if (playersOnly) found.removeIf(e -> !(e instanceof ServerPlayer));
        if (kind.equals("@p") || options.containsKey("distance")) found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(source.getPosition())));
        if (kind.equals("@r")) Collections.shuffle(found);
        return found.subList(0, Math.min(found.size(), getMaxResults()));
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity matches");
        if (found.size() > 1) throw new CommandSyntaxException("More than one entity matches");
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw new CommandSyntaxException("No player matches");
        return found.get(0);
    }

    @Override
    public String toString() { return text; }
}
