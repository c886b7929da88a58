/*
 * Sets undead mobs on fire when a player holding this passive damages them, with burn time scaled
 * by the attacker's race point. onGained and onRemoved maintain the public static ACTIVE_PLAYERS
 * set, which the static damage handler consults because it runs without an ability instance. Each
 * qualifying hit also spawns flame particles above the victim.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PriestPassive extends PassiveAbility {

    public static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();

    public PriestPassive(Set<String> allowedRaces) {
        super("priest_passive", allowedRaces);
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.add(player.getUUID());
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        ACTIVE_PLAYERS.remove(player.getUUID());
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // event-driven
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Check if victim is an undead mob
        LivingEntity victim = event.getEntity();
        if (!victim.getType().is(EntityTypeTags.UNDEAD)) return;

        // Check if damage source is a Priest player
        DamageSource source = event.getSource();
        // getEntity is the responsible entity rather than the direct one, so hits from the
        // player's own projectiles also qualify.
        if (!(source.getEntity() instanceof ServerPlayer sp)) return;
        if (!ACTIVE_PLAYERS.contains(sp.getUUID())) return;

        if (!(sp.level() instanceof ServerLevel sl)) return;

        // Get race point for scaling
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int tier = data.getRacePoint();

        // Base: 1 second fire, +1 second per tier
        int fireTicks = (1 + tier) * 20;
        // Example: race point 0 gives 20 ticks, race point 3 gives (1 + 3) * 20 = 80 ticks. The
        // value is set, not added, so it replaces any burn time left, even a longer one.
        victim.setRemainingFireTicks(fireTicks);

        // Visual feedback
        sl.sendParticles(ParticleTypes.FLAME,
                victim.getX(), victim.getY() + 1, victim.getZ(),
                8, 0.3, 0.3, 0.3, 0.05);
    }
}
