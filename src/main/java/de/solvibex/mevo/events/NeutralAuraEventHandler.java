package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.passive.NeutralAuraPassive;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Handles game events related to the Neutral Aura passive.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class NeutralAuraEventHandler {

    /**
     * When a player that holds this ability hits a monster, that monster is
     * marked as "provoked" and removed from the aura team, so it can attack
     * the player again.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only Monster targets become provoked. Villagers, golems and traders never do.
        if (!(event.getEntity() instanceof Monster mob)) return;
        // Uses the causing entity, so a projectile fired by the player also counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;

        PlayerMevoData data = attacker.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Tests whether the ability is known, not whether its tick is running.
        if (!data.knowsAbility("neutral_aura_passive")) return;

        // Track the provocation
        NeutralAuraPassive.PROVOKED_MOBS.add(mob.getUUID());

        // Remove the mob from our team so it can attack the player again
        ServerScoreboard scoreboard = attacker.getServer().getScoreboard();
        // Removing the mob now takes effect at once. The next refresh would not re-add it anyway,
        // since its UUID is now in PROVOKED_MOBS.
        PlayerTeam team = scoreboard.getPlayersTeam(mob.getScoreboardName());
        if (team != null && team.getName().equals(NeutralAuraPassive.TEAM_NAME)) {
            scoreboard.removePlayerFromTeam(mob.getScoreboardName(), team);
        }
    }
}
