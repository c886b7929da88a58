package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.ToggleStateComponent;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.network.packets.toClient.SyncBlindSpotPacket;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Divine grey toggle: Blind Spot — become invisible to those below your Mevo Tier.
 *
 * Drains 5 mana every 20 ticks while active.
 *
 * <p>Mechanic:
 * <ul>
 *     <li>Marks the player in {@link #INVISIBLE_PLAYERS} with their current mevo tier.</li>
 *     <li>Each tick: re-applies a short, hidden invisibility effect; mana is drained
 *         periodically.</li>
 *     <li>{@link LivingChangeTargetEvent}: prevents targeting if attackerTier &lt; invisibleTier.</li>
 *     <li>{@link LivingIncomingDamageEvent}: auto-disables on dealing damage.</li>
 * </ul>
 *
 * <p>The nametag is hidden via the NeoForge NAMETAG_DISTANCE attribute while active.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BlindSpotAbility extends ToggleAbility {

    /**
     * The drain is tied to world game time and not to when the toggle was enabled, so the first
     * drain comes 1 to 20 ticks after activation.
     */
    private static final int MANA_DRAIN_INTERVAL = 20;
    private static final int MANA_DRAIN_AMOUNT = 5;

    /** Server-authoritative map: invisible player UUID → their mevo tier at activation time. */
    private static final Map<UUID, Integer> INVISIBLE_PLAYERS = new HashMap<>();

    /** Client-side set of invisible player UUIDs (synced via {@link SyncBlindSpotPacket}). */
    private static volatile Set<UUID> CLIENT_INVISIBLE = new HashSet<>();

    public BlindSpotAbility() {
        super("blind_spot", 0.5f, 25, 0, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // Read the player's current mevo tier and remember it
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // The tier is a snapshot. Later tier changes have no effect until the toggle is enabled
        // again, and re-enabling overwrites the old entry.
        INVISIBLE_PLAYERS.put(sp.getUUID(), tier);

        // Suppress nametag rendering
        suppressNametag(sp, true);
        // Note: We don't apply invisibility here directly — onTick re-applies it every tick.

        // Sync to all clients
        syncToAll(sp);

        sp.displayClientMessage(
                Component.literal("You vanish from sight.")
                        .withStyle(ChatFormatting.GRAY),
                true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        INVISIBLE_PLAYERS.remove(sp.getUUID());
        // Explicitly remove visual invisibility so the player becomes visible immediately.
        player.removeEffect(MobEffects.INVISIBILITY);
        // Restore nametag distance
        suppressNametag(sp, false);
        syncToAll(sp);

        sp.displayClientMessage(
                Component.literal("You emerge from the shadows.")
                        .withStyle(ChatFormatting.WHITE),
                true);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The map is the source of truth. Once the damage handler removes the entry, ticks stop
        // here, and the 2-tick effect applied below runs out almost at once.
        if (!INVISIBLE_PLAYERS.containsKey(sp.getUUID())) return;

        // Re-apply a short invisibility effect without particles or icon.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 2, 0, false, false, false));

        // Drain mana every MANA_DRAIN_INTERVAL ticks
        if (player.level().getGameTime() % MANA_DRAIN_INTERVAL == 0) {
            PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            // When there is not enough mana the toggle is forced off, and the return skips the
            // data sync below.
            if (!data.consumeMana(MANA_DRAIN_AMOUNT)) {
                forceDisable(player, level);
                return;
            }
            PacketHandler.syncPlayerData(sp);
        }
    }

    /**
     * Disable on dealing damage — Blind Spot drops the moment the player attacks.
     */
    @SubscribeEvent
    public static void onDamageDealt(LivingIncomingDamageEvent event) {
        // getEntity is the responsible entity, so damage from a player's projectiles also breaks
        // stealth.
        if (!(event.getSource().getEntity() instanceof ServerPlayer caster)) return;
        if (!INVISIBLE_PLAYERS.containsKey(caster.getUUID())) return;
        // Only break stealth when damage was actually dealt
        float amount = event.getAmount();
        // Zero or negative damage keeps stealth active.
        if (amount <= 0.0f) return;
        // Removal has to come before syncToAll so that the broadcast set already leaves out the
        // caster.
        INVISIBLE_PLAYERS.remove(caster.getUUID());
        // Explicitly remove visual invisibility
        caster.removeEffect(MobEffects.INVISIBILITY);
        suppressNametag(caster, false);
        syncToAll(caster);
        PlayerMevoData data = caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // The toggle state is cleared directly instead of going through onDisabled, so no exit
        // message is shown.
        caster.getData(AttachmentRegistry.TOGGLE_STATE.get()).disable("blind_spot");
        PacketHandler.syncPlayerData(caster);
    }

    /**
     * Block attackers whose tier is below the invisible player's tier from targeting them.
     * Non-player attackers count as tier 1.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null target means the entity is dropping its target, and there is nothing to block.
        if (event.getNewAboutToBeSetTarget() == null) return;
        UUID targetId = event.getNewAboutToBeSetTarget().getUUID();
        if (!INVISIBLE_PLAYERS.containsKey(targetId)) return;

        int invisTier = INVISIBLE_PLAYERS.get(targetId);
        // Every non-player attacker counts as tier 1. Mobs cannot target an invisible player of
        // tier 2 or higher, but they can target one of tier 1 or below.
        int attackerTier = 1;
        if (event.getEntity() instanceof ServerPlayer sp) {
            attackerTier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        }

        // Personality Profile bypass: if the attacker has profiled this invisible player,
        // they can see and target them regardless of tier.
        if (event.getEntity() instanceof ServerPlayer attackerPlayer
                && PersonalityProfileAbility.isProfiled(targetId, attackerPlayer.getUUID())) {
            // The profile check runs before the tier comparison, so a profiling attacker of any
            // tier can still target.
            return;
        }

        // Equal tiers are allowed to target. Against an invisible tier 3 player, a tier 3 attacker
        // may target and a tier 2 attacker may not.
        if (attackerTier < invisTier) {
            event.setCanceled(true);
        }
    }

    // ==================== NAMETAG / VISIBILITY HELPERS ====================

    private static void suppressNametag(ServerPlayer sp, boolean suppress) {
        AttributeInstance attr = sp.getAttribute(NeoForgeMod.NAMETAG_DISTANCE);
        if (attr != null) {
            // Restoring always sets 64.0, whatever base value was in place before suppression.
            attr.setBaseValue(suppress ? 0.0 : 64.0);
        }
    }

    private static void syncToAll(ServerPlayer sp) {
        // The whole set is copied and sent every time, so clients replace their set instead of
        // merging it.
        Set<UUID> current = Collections.unmodifiableSet(new HashSet<>(INVISIBLE_PLAYERS.keySet()));
        PacketDistributor.sendToAllPlayers(new SyncBlindSpotPacket(current));
    }

    // ==================== CLIENT-SIDE HOOKS ====================

    public static void updateClientSet(Set<UUID> uuids) {
        // The set is swapped in one volatile write, so readers see either the old set or the new
        // one, never a half-filled set.
        CLIENT_INVISIBLE = new HashSet<>(uuids);
    }

    public static boolean isInvisibleToClient(UUID playerId, UUID viewerId) {
        // Visibility is global per player; viewerId is not used.
        // The "below your mevo tier" rule is enforced server-side in onChangeTarget.
        return CLIENT_INVISIBLE.contains(playerId);
    }

    public static boolean isInvisibleServer(UUID playerId) {
        return INVISIBLE_PLAYERS.containsKey(playerId);
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // Removal and resync happen before super.onRemoved, even if the toggle was not active.
        INVISIBLE_PLAYERS.remove(player.getUUID());
        if (player instanceof ServerPlayer sp) {
            suppressNametag(sp, false);
            syncToAll(sp);
        }
        super.onRemoved(player, level);
    }
}
