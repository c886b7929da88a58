package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Hide: Toggle ability that grants invisibility.
 *
 * Restrictions:
 *  - Movement breaks invisibility (unless hiding in grass, ferns or flowers)
 *  - Move by more than {@link #MOVEMENT_THRESHOLD} blocks/tick to break cover
 *  - Requires mana while active (3 mana per 10 ticks)
 */
public class HideAbility extends ToggleAbility {

    // Movement below this threshold (blocks/tick) is not considered "real movement"
    private static final double MOVEMENT_THRESHOLD = 0.1;

    // Drain mana once every 10 ticks
    private static final int MANA_DRAIN_INTERVAL = 10;
    /**
     * 3 mana every 10 ticks is 6 mana per second at 20 ticks per second.
     */
    private static final int MANA_DRAIN_AMOUNT   = 3;

    // Position cache: player UUID -> last known position
    private static final Map<UUID, Vec3> LAST_POSITIONS = new HashMap<>();

    public HideAbility() {
        super("hide", 1.0f, 5, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        // Seeding the cache makes the first tick measure zero movement.
        LAST_POSITIONS.put(player.getUUID(), player.position());
        applyInvisibility(player);
        player.displayClientMessage(
                Component.literal("You fade into the shadows...")
                        .withColor(0xFF888888),
                true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        LAST_POSITIONS.remove(player.getUUID());
        player.removeEffect(MobEffects.INVISIBILITY);
        player.displayClientMessage(
                Component.literal("You emerge from the shadows.")
                        .withColor(0xFFCCCCCC),
                true);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        Vec3 currentPos = player.position();
        // With no cached position the fallback is the current one, so movement counts as 0.
        Vec3 lastPos    = LAST_POSITIONS.getOrDefault(player.getUUID(), currentPos);
        // 3D distance, so falling or jumping counts as movement too. 0.1 blocks per tick is 2
        // blocks per second.
        double moved    = currentPos.distanceTo(lastPos);

        boolean inGrass = isInGrass(player, level);

        // Update position cache
        LAST_POSITIONS.put(player.getUUID(), currentPos);

        // Break cover if moving and NOT in grass
        if (moved > MOVEMENT_THRESHOLD && !inGrass) {
            player.displayClientMessage(
                    Component.literal("Movement broke your cover!")
                            .withColor(0xFFFF4444),
                    true);
            // Returning keeps invisibility from being reapplied after the toggle is switched off.
            forceDisable(player, level);
            return;
        }

        // Keep / refresh invisibility
        applyInvisibility(player);

        // Drain mana every MANA_DRAIN_INTERVAL ticks
        if (player.level().getGameTime() % MANA_DRAIN_INTERVAL == 0) {
            PlayerMevoData data = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            boolean hasMana = data.consumeMana(MANA_DRAIN_AMOUNT);
            // Synced on every drain tick, including when the drain fails.
            PacketHandler.syncPlayerData(serverPlayer);

            if (!hasMana) {
                player.displayClientMessage(
                        Component.literal("Not enough mana to stay hidden!")
                                .withColor(0xFFFF4444),
                        true);
                forceDisable(player, level);
            }
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // Clears the cache entry before the parent's removal handling runs.
        LAST_POSITIONS.remove(player.getUUID());
        super.onRemoved(player, level);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private static void applyInvisibility(Player player) {
        // Short duration; refreshed every tick while active
        player.addEffect(new MobEffectInstance(
                MobEffects.INVISIBILITY, 2, 0, false, false, false));
    }

    /**
     * Returns true if the player is standing in grass, ferns or flowers.
     * Checks both the feet block and the block one above (for double-height plants).
     */
    private static boolean isInGrass(Player player, ServerLevel level) {
        // Block at the player's feet, floored from the exact position.
        BlockPos feet  = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        BlockPos above = feet.above();

        return isGrassPlant(level.getBlockState(feet))
                || isGrassPlant(level.getBlockState(above));
    }

    private static boolean isGrassPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN)
                || state.is(BlockTags.FLOWERS);
    }
}
