package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Bee passive — Gives the player pacification of bees:
 *
 * • Once per second, bees within 16 blocks that target the player drop their target.
 * • When a non-bee living entity damages the player, bees within 16 blocks of the player
 *   target the attacker and get a persistent anger timer of 400 ticks.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BeePassive extends PassiveAbility {

    /** Players who currently have this passive active. */
    private static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();

    public BeePassive(Set<String> allowedRaces) {
        super("bee_passive", allowedRaces);
        this.canBeUsedByNPC = false; // NPCs cannot use the bee passive
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        // The event handlers check this set instead of player data, so it reflects only onGained
        // and onRemoved calls.
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Once per second: clear bee aggro targeting this player (within 16 blocks)
        if (level.getGameTime() % 20L != 0L) return;
        // Only bees targeting this exact player lose their target. A bee can keep its target for
        // up to 19 ticks between sweeps.
        level.getEntitiesOfClass(Bee.class, player.getBoundingBox().inflate(16),
                    bee -> bee.isAlive() && bee.getTarget() == player)
             .forEach(bee -> bee.setTarget(null));
    }

    // ── Bees damaged by the player ────────────────────────────────────────────

    @SubscribeEvent
    public static void onBeeDamaged(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Bee)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!ACTIVE_PLAYERS.contains(attacker.getUUID())) return;
    }

    // ── Infuriate bees against whoever attacks the player ─────────────────────

    @SubscribeEvent
    public static void onPlayerHurt(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ACTIVE_PLAYERS.contains(player.getUUID())) return;

        ServerLevel level = player.serverLevel();

        // Resolve the actual attacker (handles projectiles)
        Entity directSource = event.getSource().getEntity();
        // getEntity is the responsible entity, such as a skeleton for its arrow. The direct entity
        // is the fallback when there is none.
        if (directSource == null) directSource = event.getSource().getDirectEntity();
        // Damage with no entity, such as falling or fire, never rallies bees. Damage from a bee
        // doesn't either, so bees do not turn on each other.
        if (directSource == null || directSource instanceof Bee) return;

        // The attacker is a non-bee entity: nearby bees turn on it.
        if (directSource instanceof LivingEntity attacker) {
            // Bees near the player target the attacker with a long persistent anger
            level.getEntitiesOfClass(Bee.class, player.getBoundingBox().inflate(16),
                        Bee::isAlive)
                 .forEach(bee -> {
                     // Every live bee within 16 blocks is rallied, whether or not it was already
                     // angry. A non-living source triggers nothing.
                     bee.setTarget(attacker);
                     // 400 ticks ≈ 20 seconds
                     bee.setRemainingPersistentAngerTime(400);
                     bee.startPersistentAngerTimer();
                 });
        }
    }
}
