/*
 * Keeps a player invisible while the fade toggle is on, paying for it with mana. Enabling stores
 * the player's position and applies invisibility. Each server tick re-applies a two-tick
 * invisibility effect and refreshes the stored position, and every fifth game tick charges mana,
 * forcing the toggle off when the charge fails. Disabling or removal clears the player's position
 * entry.
 */
package de.solvibex.mevo.abilities.celestial.grey;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Stealth ability toggle that drains mana and turns the player invisible.
 */
public class FadeAbility extends ToggleAbility {
    private static final int MANA_DRAIN_INTERVAL = 5; // ticks
    private static final int MANA_DRAIN_AMOUNT = 3;
    /**
     * Last seen position per player UUID, held in one static map for all players; entries are
     * added on enable, overwritten every tick and removed on disable or removal.
     */
    private static final Map<UUID, Vec3> LAST_POSITIONS = new HashMap<>();

    public FadeAbility() {
        super("fade", 1.0f, 5, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        LAST_POSITIONS.put(player.getUUID(), player.position());
        applyInvisibility(player);
        player.displayClientMessage(Component.literal("You fade into the shadows...").withColor(0xFF888888), true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        LAST_POSITIONS.remove(player.getUUID());
        player.removeEffect(MobEffects.INVISIBILITY);
        player.displayClientMessage(Component.literal("You emerge from the shadows.").withColor(0xFFCCCCCC), true);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 currentPos = player.position();
        // With no stored entry the current position is the fallback, so the measured distance is
        // zero.
        Vec3 lastPos = LAST_POSITIONS.getOrDefault(player.getUUID(), currentPos);
        double moved = currentPos.distanceTo(lastPos);
        LAST_POSITIONS.put(player.getUUID(), currentPos);

        // Re-applied every tick because the effect lasts only two ticks, so the player turns
        // visible again shortly after ticking stops.
        applyInvisibility(player);

        // Drains on game ticks divisible by 5, so at 3 mana per drain a player pays 12 mana per 20
        // ticks.
        if (player.level().getGameTime() % MANA_DRAIN_INTERVAL == 0) {
            PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            boolean hasMana = data.consumeMana(MANA_DRAIN_AMOUNT);
            // Synced after every attempt, successful or not, so the client sees each charge.
            PacketHandler.syncPlayerData(sp);
            if (!hasMana) {
                player.displayClientMessage(Component.literal("Not enough mana to stay hidden!").withColor(0xFFFF4444), true);
                forceDisable(player, level);
                return;
            }
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // Clears this ability's position entry before the parent's removal handling runs.
        LAST_POSITIONS.remove(player.getUUID());
        super.onRemoved(player, level);
    }

    private static void applyInvisibility(Player player) {
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 2, 0, false, false, false));
    }
}
