// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Finds what the crosshair points at (blocks within the 4.5 block reach).
    public void pick(float partialTick) {
        Entity entity = minecraft.getCameraEntity();
        if (entity == null || minecraft.level == null) return;
        minecraft.crosshairPickEntity = null;
        minecraft.hitResult = entity.pick(4.5, partialTick, false);
    }

    public Camera getMainCamera() { return mainCamera; }
}
