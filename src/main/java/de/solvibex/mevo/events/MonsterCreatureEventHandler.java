/*
 * Runs on the server when a player who knows monster_creature_passive damages a Monster. The
 * monster is added to the shared provoked set in MonsterCreaturePassive and taken off
 * mevo_monster_team, so it can target the player again.
 */
package de.solvibex.mevo.events;

import de.solvibex.mevo.abilities.passive.MonsterCreaturePassive;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class MonsterCreatureEventHandler {

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Monster mob)) return;
        // getEntity is the responsible entity, so damage from a projectile the player fired also
        // counts.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;

        PlayerMevoData data = attacker.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.knowsAbility("monster_creature_passive")) return;

        // Player struck this monster — break its peace
        MonsterCreaturePassive.PROVOKED_MOBS.add(mob.getUUID());

        // Remove from the team so the monster can now target the player
        ServerScoreboard scoreboard = attacker.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(mob.getScoreboardName());
        // The name check means a monster on any other team keeps its membership.
        if (team != null && team.getName().equals("mevo_monster_team")) {
            scoreboard.removePlayerFromTeam(mob.getScoreboardName(), team);
        }
    }
}
