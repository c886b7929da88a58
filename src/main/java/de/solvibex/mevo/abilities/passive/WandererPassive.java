/*
 * Cancels fell-out-of-world damage for players who hold this passive, but only while they are at
 * or above y -1000. The set of immune UUIDs is filled in onGained and on every passive tick, and
 * emptied in onRemoved. The static damage handler reads it and runs for every living entity that
 * takes damage, so it first filters down to server players found in the set.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class WandererPassive extends PassiveAbility {

    /**
     * A plain HashSet shared by the instance callbacks and the static handler. Adding a UUID that
     * is already present changes nothing, so the re-add in onPassiveTick each tick is harmless.
     */
    private static final Set<UUID> IMMUNE_PLAYERS = new HashSet<>();

    public WandererPassive(Set<String> allowedRaces) {
        super("wanderer_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        IMMUNE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        IMMUNE_PLAYERS.remove(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Re-registers the player every tick in case onGained was missed
        IMMUNE_PLAYERS.add(player.getUUID());
    }

    /**
     * Cancels out-of-world damage for players with this passive.
     */
    @SubscribeEvent
    public static void onVoidDamage(LivingIncomingDamageEvent event) {


        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!IMMUNE_PLAYERS.contains(player.getUUID())) {
            return; // not our player or not ready
        }

        // For example, a player at y -64 keeps the immunity, while at y -1001 the event is left
        // untouched and void damage applies as usual.
        if (player.position().y < -1000) {
            return; // below y -1000 void damage is not cancelled
        }

        Optional<ResourceKey<DamageType>> damageTypeKey = event.getSource().typeHolder().unwrapKey();

        // The key is rebuilt in the DAMAGE_TYPE registry from the location of FELL_OUT_OF_WORLD
        // and compared with the source's own key. A type holder with no key gives an empty
        // Optional and never matches. Cancelling the event drops the whole hit.
        if (damageTypeKey.isPresent() && damageTypeKey.get().equals(ResourceKey.create(Registries.DAMAGE_TYPE, DamageTypes.FELL_OUT_OF_WORLD.location()))) {
            event.setCanceled(true);
        }
    }
}
