// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

// The one client. The host creates it with new Minecraft() and sets player and level.
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window(427, 240);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(gameRenderer.getMainCamera());
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ProfilerFiller profiler = new ProfilerFiller() {};
    private final MinecraftSessionService sessionService = (id, requireSecure) -> null; // offline: no profile service

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // One client tick: the open screen ticks, the camera follows its entity, the crosshair target is picked.
    public void tick() {
        if (screen != null) screen.tick();
        Entity camera = getCameraEntity();
        if (camera != null && level != null) {
            gameRenderer.getMainCamera().setup(level, camera, false, false, 1.0F);
            gameRenderer.pick(1.0F);
        }
        if (player != null) { // the client level ticks its own player
            // Pre and Post are posted back to back here; in the game they bracket the player's own
            // tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    // Draws the HUD as the game does after its own layers; returns what was drawn.
    public GuiGraphics renderGui() {
        GuiGraphics graphics = new GuiGraphics();
        // Only Post is posted, with a zero delta; the game also posts Pre before its layers and
        // passes the frame's own tracker.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ZERO));
        return graphics;
    }

    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public Window getWindow() { return window; }
    /**
     * Always the player here; the game keeps a separate camera entity, which differs while
     * spectating another entity.
     */
    public Entity getCameraEntity() { return player; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ProfilerFiller getProfiler() { return profiler; }
    public MinecraftSessionService getMinecraftSessionService() { return sessionService; }
}
