/*
 * Intercepts the death of players who hold the Memoria passive, cancels it, leaves them at 1
 * health and moves them into The Dreaming. Holders are kept in an in-memory set that onGained and
 * onRemoved update. recordSanityDamage stamps the game tick of each player's latest sanity damage,
 * so a death shortly after that stamp is not intercepted. Deaths that happen inside The Dreaming,
 * and kills by another Memoria holder, also go ahead as normal deaths.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.world.dreaming.DreamingManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MemoriaPassive extends PassiveAbility {

    /**
     * Holder UUIDs are removed only by onRemoved, not on logout; the set lives only in memory, so
     * it starts empty after a server restart.
     */
    private static final Set<java.util.UUID> MEMORIA_PLAYERS = ConcurrentHashMap.newKeySet();

    // Game tick of the last sanity damage per player
    private static final Map<java.util.UUID, Long> LAST_SANITY_DAMAGE = new ConcurrentHashMap<>();
    // How many ticks to consider a kill as "sanity-caused"
    private static final int SANITY_DEATH_WINDOW = 20;

    public MemoriaPassive(Set<String> allowedRaces) {
        super("memoria_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        MEMORIA_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        MEMORIA_PLAYERS.remove(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // No per-tick logic needed
    }

    /**
     * HIGH priority lets this listener cancel the death before listeners at normal or lower
     * priority see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!MEMORIA_PLAYERS.contains(sp.getUUID())) return;

        ServerLevel level = sp.serverLevel();

        // Already in The Dreaming - death there is left to vanilla
        if (DreamingManager.isInDreaming(sp.getUUID())) return;

        // Sanity damage within the last SANITY_DEATH_WINDOW ticks - death is left to vanilla
        Long lastSanityTick = LAST_SANITY_DAMAGE.get(sp.getUUID());
        // The window is inclusive: with sanity damage stamped at tick 1000, a death at tick 1020
        // goes ahead as normal (1020 - 1000 = 20, which is at most 20), while a death at tick 1021
        // is intercepted.
        if (lastSanityTick != null && level.getGameTime() - lastSanityTick <= SANITY_DEATH_WINDOW) return;

        // The killer is the entity credited by the damage source; it is null for environmental
        // deaths, which fall through and are intercepted just like mob kills or kills by players
        // without Memoria.
        Entity killer = event.getSource().getEntity();

        // Memoria vs Memoria - no Dreaming
        if (killer instanceof ServerPlayer killerPlayer && MEMORIA_PLAYERS.contains(killerPlayer.getUUID())) return;

        // Mob kill: send to Dreaming
        if (killer instanceof LivingEntity killerLiving && !(killer instanceof Player)) {
            // Mob kill - proceed to Dreaming
        }

        // The death is cancelled and health set to 1 before the Dreaming level is looked up, so if
        // that level is unavailable the player still survives at 1 health and only sees the red
        // message.
        event.setCanceled(true);
        sp.setHealth(1.0f);

        Vec3 pos = sp.position();
        ServerLevel dreaming = DreamingManager.getDreamingLevel(sp.server);
        if (dreaming == null) {
            sp.displayClientMessage(Component.literal("Memoria: The Dreaming is unreachable.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        DreamingManager.enterDreaming(sp, level);
        sp.displayClientMessage(Component.literal("Memoria draws you into The Dreaming...")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Called when sanity damage is applied.
     * Records the tick so we can attribute subsequent death to sanity.
     */
    public static void recordSanityDamage(java.util.UUID playerUUID, long gameTick) {
        LAST_SANITY_DAMAGE.put(playerUUID, gameTick);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Only the sanity stamp is dropped on logout; Memoria membership stays in the set.
            LAST_SANITY_DAMAGE.remove(sp.getUUID());
        }
    }

    /**
     * Answers from the in-memory holder set, so it reflects onGained and onRemoved calls made
     * since the server started.
     */
    public static boolean hasMemoria(java.util.UUID uuid) {
        return MEMORIA_PLAYERS.contains(uuid);
    }
}
