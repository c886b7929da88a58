/*
 * Grants a one-off buff when a player holding this passive right-clicks a crop or flower block,
 * limited by a per-player cooldown measured in game ticks. onGained and onRemoved keep the static
 * ACTIVE_PLAYERS set in step with who holds the ability. The static event handler checks that set
 * because it runs without an ability instance. LAST_USE stores the game time of the last
 * successful trigger, and onRemoved clears it so a regained passive starts without a cooldown.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Pollen Lover Passive.
 * Cannot be used by NPCs (canBeUsedByNPC = false).
 *
 * Right-clicking a crop or flower block
 * grants Saturation II for 1 second + Regeneration I for 10 seconds.
 * Cooldown: 60 seconds.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PollenLoverPassive extends PassiveAbility {

    /**
     * 20 ticks per second times 60 gives 1200 ticks, compared against elapsed game time.
     */
    private static final int COOLDOWN_TICKS = 20 * 60;
    /**
     * Static state keyed by player UUID, shared with the static event handler below.
     */
    private static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> LAST_USE = new ConcurrentHashMap<>();

    public PollenLoverPassive(Set<String> allowedRaces) {
        super("pollen_lover_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
        LAST_USE.remove(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Purely event-driven; no tick effects
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Non-server players return here, so effects and cooldown are only handled on the server
        // player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ACTIVE_PLAYERS.contains(player.getUUID())) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long lastUse = LAST_USE.get(player.getUUID());
        // A player with no entry may trigger at once. Example: last use at tick 5000 and now 6100
        // gives 1100 < 1200, so it returns; at 6200 the gap equals 1200 and it proceeds.
        if (lastUse != null && (now - lastUse) < COOLDOWN_TICKS) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        boolean isCropOrFlower = block instanceof CropBlock
                || block instanceof FlowerBlock;

        if (!isCropOrFlower) return;

        // The cooldown is stamped only after the block check passes, so clicking other blocks
        // never uses it up.
        LAST_USE.put(player.getUUID(), now);

        // Saturation II for 1 second (20 ticks)
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION,
                20, 1, false, false, true));

        // Regeneration I for 10 seconds (200 ticks)
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                200, 0, false, true, true));

        // Passing true shows the message on the action bar rather than in chat.
        player.displayClientMessage(
                Component.literal("You absorb the pollen...").withStyle(ChatFormatting.GREEN),
                true);
    }
}
