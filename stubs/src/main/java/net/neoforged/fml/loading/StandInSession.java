// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Unit;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

// A running game driven line by line, as a player would act (the start reads the lines from standard input).
// run(line) returns what the game shows the player in answer: chat and action-bar messages, opened screens, drawn text.
public class StandInSession {
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private final MinecraftServer server;
    private final Minecraft minecraft;
    private final List<String> shown = new ArrayList<>();
    private final Map<UUID, Integer> permissions = new HashMap<>();
    private UUID clientId;
    private Screen lastScreen;
    private final Set<InputConstants.Key> held = new HashSet<>();

    public StandInSession(MinecraftServer server) {
        this.server = server;
        this.minecraft = Minecraft.getInstance();
        Player.messageSink = (player, message, overlay) -> shown.add((overlay ? "[action bar" : "[chat")
                + (player.getUUID().equals(clientId) ? "" : " to " + player.getName().getString()) + "] " + message.getString());
    }

    // Loads the mods, starts the server and logs the client's player in.
    public static StandInSession start(String playerName) {
        StandInSession session = new StandInSession(StandInLoader.startServer());
        session.login(playerName, true);
        return session;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return server.getPlayerList().getPlayer(clientId); }

    // Joins a player to the server; the client's player (one per game) gets a LocalPlayer and is the operator.
    public ServerPlayer login(String name, boolean client) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        permissions.put(profile.getId(), client ? Commands.LEVEL_OWNERS : Commands.LEVEL_ALL);
        if (client) {
            clientId = profile.getId();
            minecraft.level = new ClientLevel(player.serverLevel());
            minecraft.player = new LocalPlayer(minecraft.level, profile);
            copyToClient(player);
        }
        server.getPlayerList().placeNewPlayer(player);
        if (client) copyToClient(player);
        return player;
    }

    // What the game showed since the last call.
    public String output() {
        if (minecraft.screen != lastScreen) {
            shown.add(minecraft.screen == null ? "[screen closed]" : "[screen] " + minecraft.screen.getTitle().getString());
            lastScreen = minecraft.screen;
        }
        String out = String.join("\n", shown);
        shown.clear();
        return out;
    }

    public String run(String line) {
        line = line.strip();
        try {
            if (line.startsWith("as ")) {
                String[] parts = line.split(" ", 3);
                act(player(parts[1]), parts.length > 2 ? parts[2] : "");
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                act(getPlayer(), line);
            }
        } catch (Refused | NumberFormatException e) {
            shown.add("[error] " + e.getMessage()); // a line the session cannot act on
        } catch (RuntimeException e) {
            e.printStackTrace();
            shown.add("[error] " + e);
        }
        return output();
    }

    private void act(ServerPlayer player, String line) {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1].strip() : "";
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(CommandSourceStack.of(player, permissions.getOrDefault(player.getUUID(), 0)), line);
            return;
        }
        switch (parts[0]) {
            case "tick" -> { for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) tick(); }
            case "key" -> pressKey(arg);
            case "hold" -> holdKey(arg, true);
            case "release" -> holdKey(arg, false);
            case "click" -> click(arg, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            case "rightclick" -> click(arg, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            case "scroll" -> scroll(arg);
            case "shiftclick" -> shiftClick(player, arg);
            case "type" -> type(arg);
            case "screen" -> shown.add(minecraft.screen == null ? "(no screen open)" : "[screen] " + minecraft.screen.getTitle().getString() + "\n" + text(minecraft.renderScreen(0, 0)));
            case "hud" -> shown.add(text(minecraft.renderGui()).isEmpty() ? "(the HUD shows no text)" : text(minecraft.renderGui()));
            case "login" -> login(arg, false);
            case "respawn" -> respawn(player);
            case "attack" -> player.attack(entity(player, arg));
            case "use" -> use(player);
            case "useon" -> useOn(player, pos(arg));
            case "break" -> breakBlock(player, pos(arg));
            case "sleep" -> sleep(player, pos(arg));
            default -> shown.add("[unknown] " + line + " (try /<command>, tick <n>, key <name>, hold <name>, release <name>, click <label>, rightclick <label>, scroll <label> <notches>,"
                    + " shiftclick <slot>, type <text>, screen, hud, login <name>, attack <entity>, use, useon <x y z>, break <x y z>, sleep <x y z>, respawn, as <player> <line>)");
        }
    }

    // The death screen's Respawn button: the server makes a fresh player, the client a fresh LocalPlayer.
    private void respawn(ServerPlayer player) {
        if (!player.isDeadOrDying()) throw new Refused(player.getName().getString() + " is not dead");
        ServerPlayer fresh = server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
        if (fresh.getUUID().equals(clientId)) {
            minecraft.level = null;
            copyToClient(fresh);
        }
    }

    // One game tick: the server ticks, the client's player takes over its server player's state, the client ticks.
    public void tick() {
        if (!held.isEmpty()) pause(50); // a key is held down: ticks take the game's 50 ms, so that the hold lasts as in play
        // Server and client tick in turn on this one thread; in the game the integrated server
        // runs on its own thread.
        server.tickServer();
        ServerPlayer player = getPlayer();
        if (player != null) copyToClient(player);
        minecraft.tick();
    }

    private void copyToClient(ServerPlayer from) {
        if (minecraft.level == null || !minecraft.level.dimension().equals(from.level().dimension())) {
            minecraft.level = new ClientLevel(from.serverLevel());
            minecraft.player = new LocalPlayer(minecraft.level, from.getGameProfile());
        }
        LocalPlayer to = minecraft.player;
        to.setPos(from.position());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setYHeadRot(from.getYHeadRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.setPose(from.getPose());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setHealth(from.getHealth());
        to.experienceLevel = from.experienceLevel;
        to.experienceProgress = from.experienceProgress;
        to.totalExperience = from.totalExperience;
        from.getSleepingPos().ifPresentOrElse(to::setSleepingPos, to::clearSleepingPos);
        from.sendMenuContents();
    }

    // A press of the key (a key mapping's name such as key.mevo.use_ability, or a key such as enter) for one tick.
    private void pressKey(String name) {
        KeyMapping mapping = KeyMapping.ALL.get(name);
        InputConstants.Key key = mapping != null ? mapping.getKey() : InputConstants.Type.KEYSYM.getOrCreate(glfwKey(name));
        if (minecraft.screen != null) {
            // Only keyPressed reaches the screen; the game also sends keyReleased when the key
            // comes up.
            minecraft.screen.keyPressed(key.getValue(), 0, 0);
        } else {
            KeyMapping.click(key);
            KeyMapping.set(key, true);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW.GLFW_PRESS, 0));
        tick();
        KeyMapping.set(key, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, GLFW.GLFW_RELEASE, 0));
    }

    // A key (named as for key) held down from hold until release, read by the game as a held key (KeyMapping.isDown, GLFW.glfwGetKey).
    private void holdKey(String name, boolean down) {
        KeyMapping mapping = KeyMapping.ALL.get(name);
        InputConstants.Key key = mapping != null ? mapping.getKey() : InputConstants.Type.KEYSYM.getOrCreate(glfwKey(name));
        if (down && held.add(key)) KeyMapping.click(key);
        if (!down && !held.remove(key)) throw new Refused(name + " is not held");
        KeyMapping.set(key, down);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getValue(), 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // GLFW's key code for a name such as enter or key.keyboard.left.shift, read from its constants (GLFW itself needs native code)
    private static int glfwKey(String name) {
        String field = "GLFW_KEY_" + name.replace("key.keyboard.", "").replace('.', '_').toUpperCase();
        try (InputStream in = ClassLoader.getSystemResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            return node.fields.stream().filter(f -> f.name.equals(field) && f.value instanceof Integer).map(f -> (Integer) f.value).findFirst()
                    .orElseThrow(() -> new Refused("No key mapping or key named '" + name + "' (mappings: " + String.join(", ", KeyMapping.ALL.keySet()) + ")"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Clicks the button with that text, else the drawn text itself (screens that draw their own cards or rows), with that mouse button.
    private void click(String label, int button) {
        Screen screen = openScreen();
        double[] at = pointAt(screen, label);
        screen.mouseClicked(at[0], at[1], button);
        screen.mouseReleased(at[0], at[1], button);
    }

    // Turns the mouse wheel over the label by notches, as the game counts them (negative: towards the player, down the list).
    private void scroll(String arg) {
        int space = arg.lastIndexOf(' ');
        if (space < 0) throw new Refused("Expected scroll <label> <notches>");
        Screen screen = openScreen();
        double[] at = pointAt(screen, arg.substring(0, space).strip());
        screen.mouseScrolled(at[0], at[1], 0, Integer.parseInt(arg.substring(space + 1)));
    }

    // The mouse moves onto the button with that text, else onto the drawn text (a frame is drawn there).
    private double[] pointAt(Screen screen, String label) {
        double x;
        double y;
        AbstractWidget button = screen.children().stream()
                .filter(w -> w instanceof Button && w.visible && w.active && w.getMessage().getString().equalsIgnoreCase(label)).findFirst().orElse(null);
        if (button != null) {
            x = button.getX();
            y = button.getY();
        } else {
            GuiGraphics.Text text = minecraft.renderScreen(0, 0).drawn.stream().filter(t -> t.text().strip().equalsIgnoreCase(label)).findFirst()
                    .orElseThrow(() -> new Refused("No button or text '" + label + "' on the screen (buttons: " + screen.children().stream()
                            .filter(w -> w instanceof Button).map(w -> w.getMessage().getString()).collect(Collectors.joining(", ")) + ")"));
            x = text.x() + minecraft.font.width(text.text()) / 2.0;
            y = text.y() + 4;
        }
        minecraft.renderScreen((int) x, (int) y);
        return new double[] {x, y};
    }

    // A shift-click on a slot of the open menu (its number, as the screen draws it): the server's menu moves the stack.
    private void shiftClick(ServerPlayer player, String slot) {
        if (player.containerMenu == player.inventoryMenu) throw new Refused("No menu is open");
        // Called once; the game's quick-move click repeats quickMoveStack while the slot still
        // holds the same item.
        player.containerMenu.quickMoveStack(player, Integer.parseInt(slot));
        if (player.getUUID().equals(clientId)) copyToClient(player);
    }

    private void type(String text) {
        Screen screen = openScreen();
        if (!(screen.getFocused() instanceof EditBox)) {
            screen.children().stream().filter(w -> w instanceof EditBox && w.visible).findFirst().ifPresent(screen::setFocused);
        }
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    private Screen openScreen() {
        if (minecraft.screen == null) throw new Refused("No screen is open");
        return minecraft.screen;
    }

    private static String text(GuiGraphics graphics) {
        return graphics.drawn.stream().map(GuiGraphics.Text::text).filter(t -> !t.isBlank()).collect(Collectors.joining("\n"));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new Refused("No player named " + name);
        return player;
    }

    // An entity by its number, its UUID, its name or its type id such as mevo:wisp or wisp (the nearest one).
    private Entity entity(ServerPlayer player, String which) {
        List<Entity> all = new ArrayList<>();
        server.getAllLevels().forEach(level -> level.getAllEntities().forEach(all::add));
        all.remove(player);
        return all.stream()
                .filter(e -> String.valueOf(e.getId()).equals(which) || e.getUUID().toString().equals(which) || e.getName().getString().equalsIgnoreCase(which)
                        || BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(which)
                        || BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals(which))
                .min(Comparator.comparingDouble(e -> e.level() == player.level() ? e.distanceToSqr(player) : Double.MAX_VALUE))
                .orElseThrow(() -> new Refused("No entity '" + which + "'"));
    }

    private static BlockPos pos(String xyz) {
        String[] c = xyz.split("\\s+");
        if (c.length != 3) throw new Refused("Expected a block position x y z, got '" + xyz + "'");
        return new BlockPos(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
    }

    // Right click with the held item in the air: the event, then the item's use.
    private static void use(ServerPlayer player) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
        ItemStack stack = player.getItemInHand(hand);
        // No spectator or cooldown check is made here, unlike the game's server-side item use.
        InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
    }

    // Right click on a block's top: the event, the block's use with the item, else without it, else the item's use on the block.
    private static void useOn(ServerPlayer player, BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        // Always the top face at the block's center, where the game takes the hit from the
        // player's line of sight.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        // Only cancellation is honored; the event's useBlock and useItem settings are not read,
        // unlike NeoForge, which reads them.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit)).isCanceled()) return;
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(pos);
        // Only the main hand is checked for sneaking; the game's check looks at both hands.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            ItemInteractionResult withItem = state.useItemOn(stack, player.level(), player, hand, hit);
            if (withItem == ItemInteractionResult.SUCCESS || withItem == ItemInteractionResult.CONSUME || withItem == ItemInteractionResult.CONSUME_PARTIAL) return;
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult without = state.useWithoutItem(player.level(), player, hit);
                if (without.consumesAction()) return;
            }
        }
        if (!stack.isEmpty()) stack.useOn(new UseOnContext(player, hand, hit));
    }

    // Mines the block at pos to the end: the break event, the block's playerWillDestroy, then it is removed and drops its loot.
    private static void breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) throw new Refused("No block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled()) return;
        BlockState destroyed = state.getBlock().playerWillDestroy(player.level(), pos, state, player);
        BlockEntity be = player.level().getBlockEntity(pos);
        // Drops whatever the game mode or tool, and the tool takes no damage, unlike the game,
        // where creative mode and blocks the tool cannot harvest drop nothing.
        if (player.level().removeBlock(pos, false)) Block.dropResources(destroyed, player.level(), pos, be, player, player.getMainHandItem());
    }

    // Lies down in the bed at pos; a refusal shows as the bed's action-bar message, as the game does.
    private static void sleep(ServerPlayer player, BlockPos pos) {
        Either<Player.BedSleepingProblem, Unit> result = player.startSleepInBed(pos);
        result.left().ifPresent(problem -> {
            String key = switch (problem) {
                case NOT_POSSIBLE_NOW -> "no_sleep";
                case NOT_SAFE -> "not_safe";
                case TOO_FAR_AWAY -> "too_far_away";
                case OBSTRUCTED -> "obstructed";
                default -> null;
            };
            if (key != null) player.displayClientMessage(Component.translatable("block.minecraft.bed." + key), true);
        });
    }
}
