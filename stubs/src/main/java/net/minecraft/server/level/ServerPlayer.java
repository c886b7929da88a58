// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO), 0.0F, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean isCreative() {
        // Read from the instabuild ability here; the game checks the player's game mode.
        return getAbilities().instabuild;
    }

    @Override
    public boolean isSpectator() {
        // Always false in this stub; the game returns true in spectator game mode.
        return false;
    }

    // --- messages: what the player's screen would show goes to the message sink ---

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        messageSink.accept(this, message, overlay);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    // --- moving between levels ---

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        ResourceKey<Level> from = level().dimension();
        if (isSleeping()) stopSleepInBed(true, true);
        super.teleportTo(level, x, y, z, relative, yRot, xRot);
        if (from != level.dimension()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level.dimension()));
        return true;
    }

    // Respawn: takes over what survives death from the old player object (as the game does).
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        getAttributes().assignPermanentModifiers(that.getAttributes());
        setHealth(getMaxHealth());
        copyAttachmentsFrom(that, !keepEverything);
        CompoundTag persisted = that.getPersistentData().getCompound(PERSISTED_NBT_TAG);
        if (!persisted.isEmpty()) getPersistentData().put(PERSISTED_NBT_TAG, persisted);
        // The keepInventory game rule is not consulted here; the game also carries inventory and
        // experience over when it is on.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            foodData = that.foodData;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
    }

    // --- menus: the client side opens its screen at once, as the open-screen packet would ---

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        LocalPlayer client = Minecraft.getInstance() == null ? null : Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(getUUID()) && menu.getType() != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            openClientScreen(menu.getType(), containerCounter, client, buf, provider.getDisplayName());
            sendMenuContents();
        }
        return OptionalInt.of(containerCounter);
    }

    private static <T extends AbstractContainerMenu> void openClientScreen(MenuType<T> type, int id, LocalPlayer client, RegistryFriendlyByteBuf buf, Component title) {
        MenuScreens.open(type, type.create(id, client.getInventory(), buf), client.getInventory(), title);
    }

    // Stand-in: the open menu's stacks go to the client's screen of it, as the server sends them (on opening, then as they change).
    public void sendMenuContents() {
        if (Minecraft.getInstance().screen instanceof MenuAccess<?> access && access.getMenu().containerId == containerMenu.containerId)
            for (Slot slot : containerMenu.slots) access.getMenu().getSlot(slot.index).set(slot.getItem().copy());
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        }
        super.closeContainer();
    }
}
