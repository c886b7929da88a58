// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// The server's command tree: the few vanilla commands the game's players use here, then the mods' (RegisterCommandsEvent).
public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_OWNERS = 4;

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only these commands and the xp and tp aliases are built; the game's tree holds every vanilla
     * command.
     */
    public Commands(CommandSelection selection) {
        registerSummon();
        registerGive();
        registerKill();
        registerExperience();
        registerTime();
        registerTeleport();
        registerAdvancement();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    // Runs a command line; its errors go to the source as the game shows them
    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            // The context is a second red line of raw text; the game sends one line showing the
            // command up to the error and a marker.
            if (e.getContext() != null) source.sendFailure(Component.literal(e.getContext()));
        } catch (RuntimeException e) {
            // Printed to stderr, with no hover on the reply; the game logs it and puts the
            // exception's message in the reply's hover text.
            e.printStackTrace();
            source.sendFailure(Component.translatable("command.failed"));
        }
    }

    private static int feedback(CommandSourceStack source, int count, Component message) {
        source.sendSuccess(() -> message, true);
        return count;
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    private void registerSummon() {
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c, c.getSource().getPosition()))
                        .then(argument("pos", Vec3Argument.vec3()).executes(c -> summon(c, Vec3Argument.getVec3(c, "pos"))))));
    }

    private static int summon(CommandContext<CommandSourceStack> context, Vec3 pos) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "entity");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                .orElseThrow(() -> new CommandSyntaxException("No entity type " + id));
        if (!type.canSummon()) throw new CommandSyntaxException("Entity " + id + " cannot be summoned");
        ServerLevel level = context.getSource().getLevel();
        Entity entity = type.create(level);
        if (entity == null) throw new CommandSyntaxException("No entity was made");
        // The entity gets no spawn setup (finalizeSpawn), which the game runs on a summoned mob
        // when no NBT is given; there is no NBT argument either.
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) throw new CommandSyntaxException("An entity with the same UUID is in the level already");
        return feedback(context.getSource(), 1, Component.translatable("commands.summon.success", entity.getDisplayName()));
    }

    private void registerGive() {
        dispatcher.register(literal("give").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("targets", EntityArgument.players()).then(argument("item", StringArgumentType.word())
                        .executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ItemStack given = item(StringArgumentType.getString(context, "item"), count);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        Component name = given.getDisplayName();
        for (ServerPlayer player : targets) {
            // One stack of the whole count, even past the stack limit; the game splits it into
            // full stacks, caps the total and plays the pickup sound.
            ItemStack stack = given.copy();
            if (!player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false);
        }
        return feedback(context.getSource(), targets.size(), targets.size() == 1
                ? Component.translatable("commands.give.success.single", count, name, targets.iterator().next().getDisplayName())
                : Component.translatable("commands.give.success.multiple", count, name, targets.size()));
    }

    // An item id with, as the one component read here, the potion it holds: minecraft:potion[potion_contents={potion:"minecraft:water"}]
    private static ItemStack item(String text, int count) throws CommandSyntaxException {
        String[] parts = text.split("\\[", 2);
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) throw new CommandSyntaxException("No item " + parts[0]);
        ItemStack stack = new ItemStack(item, count);
        if (parts.length > 1) {
            String[] component = parts[1].replaceAll("[\\]{}\"]", "").split("=", 2);
            ResourceLocation potion = component.length < 2 ? null : ResourceLocation.tryParse(component[1].replaceFirst("^potion:", ""));
            if (!component[0].equals("potion_contents") || potion == null) throw new CommandSyntaxException("Only potion_contents is read, not " + component[0]);
            stack.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.getHolder(potion)
                    .orElseThrow(() -> new CommandSyntaxException("No potion " + potion))));
        }
        return stack;
    }

    private void registerKill() {
        dispatcher.register(literal("kill").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .executes(c -> kill(c.getSource(), List.of(c.getSource().getEntityOrException())))
                .then(argument("targets", EntityArgument.entities()).executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) entity.kill();
        return feedback(source, targets.size(), targets.size() == 1
                ? Component.translatable("commands.kill.success.single", targets.iterator().next().getDisplayName())
                : Component.translatable("commands.kill.success.multiple", targets.size()));
    }

    private void registerExperience() {
        var add = argument("targets", EntityArgument.players()).then(argument("amount", IntegerArgumentType.integer())
                .executes(c -> addExperience(c, false))
                .then(literal("points").executes(c -> addExperience(c, false)))
                .then(literal("levels").executes(c -> addExperience(c, true))));
        var query = argument("target", EntityArgument.player())
                .then(literal("points").executes(c -> queryExperience(c, false)))
                .then(literal("levels").executes(c -> queryExperience(c, true)));
        // Only add and query; the game's command also has set.
        var node = dispatcher.register(literal("experience").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("add").then(add)).then(literal("query").then(query)));
        dispatcher.register(literal("xp").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).redirect(node));
    }

    private static int addExperience(CommandContext<CommandSourceStack> context, boolean levels) throws CommandSyntaxException {
        int amount = IntegerArgumentType.getInteger(context, "amount");
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            if (levels) player.giveExperienceLevels(amount);
            else player.giveExperiencePoints(amount);
        }
        String key = "commands.experience.add." + (levels ? "levels" : "points") + ".success.";
        return feedback(context.getSource(), targets.size(), targets.size() == 1
                ? Component.translatable(key + "single", amount, targets.iterator().next().getDisplayName())
                : Component.translatable(key + "multiple", amount, targets.size()));
    }

    private static int queryExperience(CommandContext<CommandSourceStack> context, boolean levels) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target");
        // Rounded here; the game floors it, so half of a 7-point level shows 4 here and 3 there.
        int value = levels ? player.experienceLevel : Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
        return feedback(context.getSource(), value,
                Component.translatable("commands.experience.query." + (levels ? "levels" : "points"), player.getDisplayName(), value));
    }

    private void registerTime() {
        var set = literal("set")
                .then(literal("day").executes(c -> setTime(c.getSource(), 1000)))
                .then(literal("noon").executes(c -> setTime(c.getSource(), 6000)))
                .then(literal("night").executes(c -> setTime(c.getSource(), 13000)))
                .then(literal("midnight").executes(c -> setTime(c.getSource(), 18000)))
                .then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        // Tick counts only, with no units such as 1d or 20s, and query offers only daytime; the
        // game's also has gametime and day.
        dispatcher.register(literal("time").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).then(set)
                .then(literal("add").then(argument("time", IntegerArgumentType.integer(0))
                        .executes(c -> setTime(c.getSource(), c.getSource().getLevel().getDayTime() + IntegerArgumentType.getInteger(c, "time")))))
                .then(literal("query").then(literal("daytime").executes(c -> {
                    int time = (int) (c.getSource().getLevel().getDayTime() % 24000L);
                    return feedback(c.getSource(), time, Component.translatable("commands.time.query", time));
                }))));
    }

    private static int setTime(CommandSourceStack source, long time) {
        // For time add, every level is set to the source level's time plus the amount; the game
        // adds the amount to each level's own time.
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        int dayTime = (int) (source.getLevel().getDayTime() % 24000L);
        return feedback(source, dayTime, Component.translatable("commands.time.set", dayTime));
    }

    private void registerTeleport() {
        var node = dispatcher.register(literal("teleport").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("location", Vec3Argument.vec3())
                        .executes(c -> teleport(c.getSource(), List.of(c.getSource().getEntityOrException()), Vec3Argument.getVec3(c, "location"), null)))
                .then(argument("destination", EntityArgument.entity())
                        .executes(c -> teleport(c.getSource(), List.of(c.getSource().getEntityOrException()), null, EntityArgument.getEntity(c, "destination"))))
                .then(argument("targets", EntityArgument.entities())
                        .then(argument("location", Vec3Argument.vec3())
                                .executes(c -> teleport(c.getSource(), EntityArgument.getEntities(c, "targets"), Vec3Argument.getVec3(c, "location"), null)))
                        .then(argument("destination", EntityArgument.entity())
                                .executes(c -> teleport(c.getSource(), EntityArgument.getEntities(c, "targets"), null, EntityArgument.getEntity(c, "destination"))))));
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).redirect(node));
    }

    // Grants an advancement as earning it does: its criterion is awarded through the player's advancements.
    private void registerAdvancement() {
        // Only grant ... only; the game's command also revokes, has everything, from, through and
        // until modes, and takes a criterion.
        dispatcher.register(literal("advancement").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("grant").then(argument("targets", EntityArgument.players()).then(literal("only")
                        .then(argument("advancement", ResourceLocationArgument.id()).executes(Commands::grant))))));
    }

    private static int grant(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "advancement");
        AdvancementHolder advancement = context.getSource().getServer().getAdvancements().get(id);
        if (advancement == null) throw new CommandSyntaxException("No advancement " + id);
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        int granted = 0;
        // Only the criterion named granted is awarded; the game's grant awards every criterion the
        // player still lacks.
        for (ServerPlayer player : targets) if (player.getAdvancements().award(advancement, "granted")) granted++;
        if (granted == 0) throw new CommandSyntaxException("Nothing changed: " + id + " was already granted");
        return feedback(context.getSource(), granted, targets.size() == 1
                ? Component.translatable("commands.advancement.grant.one.to.one.success", id.toString(), targets.iterator().next().getDisplayName())
                : Component.translatable("commands.advancement.grant.one.to.many.success", id.toString(), targets.size()));
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 location, Entity destination) {
        Vec3 to = destination != null ? destination.position() : location;
        // Targets stay in their own level and keep their rotation; the game moves them into the
        // destination entity's level and also takes rotation and facing.
        for (Entity entity : targets) entity.teleportTo(to.x, to.y, to.z);
        String key = "commands.teleport.success." + (destination != null ? "entity." : "location.") + (targets.size() == 1 ? "single" : "multiple");
        Object who = targets.size() == 1 ? targets.iterator().next().getDisplayName() : targets.size();
        return feedback(source, targets.size(), destination != null ? Component.translatable(key, who, destination.getDisplayName())
                : Component.translatable(key, who, number(to.x), number(to.y), number(to.z)));
    }
}
