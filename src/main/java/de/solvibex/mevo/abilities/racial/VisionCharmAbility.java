/*
 * Charms the nearest living entity within ten blocks that the caster is facing off with. This is a
 * player looking at the caster, or any non-player except a mob targeting someone else. Mobs have
 * their target and attack goals stopped repeatedly for CHARM_TICKS and join a shared scoreboard
 * team with the caster that has friendly fire off. Players are added to a per-caster set, which
 * onIncomingDamage checks to cancel their hits on the caster. Scheduled tasks undo each charm
 * after CHARM_TICKS and restore previous teams. A per-caster counter makes the caster leave the
 * team only when its last mob charm ends.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Charm mode based on what the caster looks at:
 *  - Mob: for 5s its attack and target goals are kept stopped and it shares a
 *    no-friendly-fire team with the caster
 *  - Player: for 5s the target cannot damage the caster
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class VisionCharmAbility extends SelectableAbility {

    private static final double RANGE = 10.0;
    private static final int CHARM_TICKS = 100; // 5 seconds
    /**
     * One team name is shared by every caster and every charmed mob.
     */
    private static final String TEAM_NAME = "mevo_charm_team";

    // caster UUID -> UUIDs of players charmed by that caster
    private static final Map<UUID, Set<UUID>> CHARMED_PLAYERS = new HashMap<>();
    // caster UUID -> number of mob charms still running
    private static final Map<UUID, Integer> ACTIVE_MOB_CHARMS = new HashMap<>();
    // caster UUID -> name of the team the caster was in before joining the charm team
    private static final Map<UUID, String> CASTER_PREV_TEAM = new HashMap<>();

    public VisionCharmAbility() {
        super("vision_charm", 10f, 50, Set.of());
        canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 casterEye = sp.getEyePosition();
        AABB box = new AABB(casterEye.x - RANGE, casterEye.y - RANGE, casterEye.z - RANGE,
            casterEye.x + RANGE, casterEye.y + RANGE, casterEye.z + RANGE);

        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, box, e -> {
            if (e == sp || !e.isAlive()) return false;
            // A living entity that is not a Mob passes with no condition, while a Mob must be
            // targeting the caster.
            return e instanceof ServerPlayer ? isLookingAtCaster(e, sp) : (!(e instanceof Mob m) || m.getTarget() == sp);
        }).stream().min(Comparator.comparingDouble(e -> e.distanceTo(sp))).orElse(null);

        if (target == null) {
            sp.displayClientMessage(Component.literal("No target is meeting your eyes.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        if (target instanceof ServerPlayer targetPlayer) {
            charmPlayer(sp, targetPlayer, level);
        } else {
            charmMob(sp, target, level);
        }
    }

    private static boolean isLookingAtCaster(LivingEntity target, ServerPlayer caster) {
        Vec3 targetEye = target.getEyePosition();
        Vec3 casterEye = caster.getEyePosition();
        Vec3 toCaster = casterEye.subtract(targetEye).normalize();
        Vec3 targetLook = target.getLookAngle().normalize();
        // A dot product above 0.94 means the target faces within roughly 20 degrees of the
        // caster's eyes.
        return targetLook.dot(toCaster) > 0.94;
    }

    private void charmMob(ServerPlayer caster, LivingEntity mob, ServerLevel level) {
        // This first stop takes effect immediately; the repeating task below repeats it for the
        // rest of the charm.
        if (mob instanceof Mob m) {
            m.setTarget(null);
            // Stop attack goals from re-targeting/re-engaging
            m.goalSelector.getAvailableGoals().stream()
                .filter(g -> g.isRunning())
                .filter(g -> g.getGoal() instanceof MeleeAttackGoal
                    || g.getGoal() instanceof RangedAttackGoal)
                .forEach(g -> g.getGoal().stop());
            m.targetSelector.getAvailableGoals().stream()
                .filter(g -> g.isRunning())
                .forEach(g -> g.getGoal().stop());
        }

        // The team is created once on first use and reused afterwards, with friendly fire off and
        // collisions disabled.
        var scoreboard = level.getServer().getScoreboard();
        var team = scoreboard.getPlayerTeam(TEAM_NAME);
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_NAME);
            team.setAllowFriendlyFire(false);
            team.setCollisionRule(Team.CollisionRule.NEVER);
        }
        var mobPrev = scoreboard.getPlayersTeam(mob.getScoreboardName());
        // The name is null when the mob had no team or was already in the charm team, for example
        // when it is charmed twice, and then no team is restored for it later.
        String mobPrevName = mobPrev != null && mobPrev != team ? mobPrev.getName() : null;
        var casterPrev = scoreboard.getPlayersTeam(caster.getScoreboardName());
        // The caster's earlier team is saved only when it is not the charm team, so overlapping
        // charms do not overwrite the saved name with the charm team.
        if (casterPrev != null && casterPrev != team) CASTER_PREV_TEAM.put(caster.getUUID(), casterPrev.getName());
        // The counter increments per mob charm, so the first charm stores 1 and a second
        // overlapping one stores 2.
        ACTIVE_MOB_CHARMS.merge(caster.getUUID(), 1, Integer::sum);
        scoreboard.addPlayerToTeam(mob.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);

        String mobScoreName = mob.getScoreboardName();
        // This is null for living entities that are not Mobs; they still join the team, but the
        // repeating task does nothing for them.
        Mob mobRef = mob instanceof Mob m ? m : null;

        caster.displayClientMessage(Component.literal("Charmed!")
            .withStyle(ChatFormatting.LIGHT_PURPLE), true);

        // A one-element array gives both lambdas a shared mutable flag, since captured locals must
        // be effectively final.
        final boolean[] expired = {false};
        ServerScheduler.scheduleRepeating(0, 10, CHARM_TICKS / 10,
            () -> {
                // Once the delayed task sets expired, later runs return without touching the mob.
                if (expired[0]) return;
                if (mobRef != null && mobRef.isAlive()) {
                    mobRef.setTarget(null);
                    mobRef.goalSelector.getAvailableGoals().stream()
                        .filter(g -> g.isRunning())
                        .filter(g -> g.getGoal() instanceof MeleeAttackGoal
                            || g.getGoal() instanceof RangedAttackGoal)
                        .forEach(g -> g.getGoal().stop());
                    mobRef.targetSelector.getAvailableGoals().stream()
                        .filter(g -> g.isRunning())
                        .forEach(g -> g.getGoal().stop());
                }
            },
            level, () -> !expired[0]);

        ServerScheduler.scheduleDelayed(CHARM_TICKS, () -> {
            expired[0] = true;
            var t = scoreboard.getPlayerTeam(TEAM_NAME);
            // The mob is removed only if it is still in the charm team, so a mob that has since
            // moved to another team is left alone.
            if (t != null && t == scoreboard.getPlayersTeam(mobScoreName)) {
                scoreboard.removePlayerFromTeam(mobScoreName, t);
                // The earlier team is looked up again by name; if it no longer exists, the mob
                // stays without a team.
                var mobRestore = mobPrevName == null ? null : scoreboard.getPlayerTeam(mobPrevName);
                if (mobRestore != null) scoreboard.addPlayerToTeam(mobScoreName, mobRestore);
            }
            // Returning null from the remapping function deletes the key. For example, 2 active
            // charms become 1 and the entry is kept, while 1 becomes 0, the entry is removed, and
            // left is null.
            Integer left = ACTIVE_MOB_CHARMS.merge(caster.getUUID(), -1, (a, b) -> a + b > 0 ? a + b : null);
            if (left == null) {
                // The saved name is removed even when the caster has already left the charm team,
                // so it cannot leak into a later charm.
                String casterPrevName = CASTER_PREV_TEAM.remove(caster.getUUID());
                if (t != null && t == scoreboard.getPlayersTeam(caster.getScoreboardName())) {
                    scoreboard.removePlayerFromTeam(caster.getScoreboardName(), t);
                    var casterRestore = casterPrevName == null ? null : scoreboard.getPlayerTeam(casterPrevName);
                    if (casterRestore != null) scoreboard.addPlayerToTeam(caster.getScoreboardName(), casterRestore);
                }
            }
        }, level);
    }

    private void charmPlayer(ServerPlayer caster, ServerPlayer target, ServerLevel level) {
        UUID casterUUID = caster.getUUID();
        UUID targetUUID = target.getUUID();

        // Register charmed player — it cannot damage the caster
        CHARMED_PLAYERS.computeIfAbsent(casterUUID, k -> new HashSet<>()).add(targetUUID);

        target.displayClientMessage(Component.literal(
            "You have been charmed! You cannot harm " + caster.getName().getString() + " for " + CHARM_TICKS / 20 + "s."
        ).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        caster.displayClientMessage(Component.literal(
            target.getName().getString() + " has been charmed!"
        ).withStyle(ChatFormatting.LIGHT_PURPLE), true);

        // The first timer to fire removes the target, so recasting on the same player within five
        // seconds does not extend the charm.
        ServerScheduler.scheduleDelayed(CHARM_TICKS, () -> {
            Set<UUID> set = CHARMED_PLAYERS.get(casterUUID);
            if (set != null) {
                set.remove(targetUUID);
                // Empty sets are dropped so the map holds only casters that have live player
                // charms.
                if (set.isEmpty()) CHARMED_PLAYERS.remove(casterUUID);
            }
        }, level);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Both sides must be players: the victim as a possible caster and the attacker as a
        // possible charmed player.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer attackerPlayer)) return;

        // If the victim has charmed this attacker, cancel the damage
        Set<UUID> charmedByVictim = CHARMED_PLAYERS.get(victim.getUUID());
        if (charmedByVictim == null || !charmedByVictim.contains(attackerPlayer.getUUID())) return;

        // Cancelling stops the hit as a whole instead of zeroing its damage.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player may be a caster, a charmed target, or both.
        UUID pid = event.getEntity().getUUID();
        // Remove all charms this player cast and any charms on them
        CHARMED_PLAYERS.remove(pid);
        // The player is removed from every caster's set; any set left empty then fails the
        // contains check in onIncomingDamage.
        CHARMED_PLAYERS.values().forEach(set -> set.remove(pid));
    }

    /**
     * Does nothing, in line with canBeUsedByNPC being false.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
