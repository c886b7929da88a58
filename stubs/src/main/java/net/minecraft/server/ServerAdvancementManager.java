// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

// The loaded advancements by id: of the game's own, those the mod names (others can be added).
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        for (String id : new String[] {"minecraft:nether/root", "minecraft:end/root"}) add(new AdvancementHolder(ResourceLocation.parse(id)));
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    public void add(AdvancementHolder holder) { advancements.put(holder.id(), holder); }
}
