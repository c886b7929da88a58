package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Infectious Bite — melee strike; if the target dies within 5 seconds they rise as a
 * zombie placed on a shared scoreboard team with the caster.
 *
 * Mechanic:
 *   1. Record target UUID + expiry in INFECTED map.
 *   2. Deal 1.5 damage (scaled by equipment) to target.
 *   3. On LivingDeathEvent: if target UUID still in map → spawn Zombie.
 *      The zombie joins the caster's scoreboard team.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class InfectiousBiteAbility extends SelectableAbility {

    private static final float  DAMAGE       = 1.5f;
    private static final int    INFECT_TICKS = 5 * 20; // 5 s window
    private static final double BITE_RANGE   = 3.5;

    /** target UUID → (caster UUID, expiry game-tick) */
    private static final Map<UUID, Map.Entry<UUID, Long>> INFECTED = new HashMap<>();
    /** Zombies risen from a bite, which leave their team when they die. */
    private static final Set<UUID> RISEN = new HashSet<>();

    public InfectiousBiteAbility() {
        super("infectious_bite", 10f, 30, Set.of());
        this.canBeUsedByNPC    = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Vec3 eye  = sp.getEyePosition();
        Vec3 look = sp.getLookAngle().normalize();

        AABB box = new AABB(eye.x - BITE_RANGE, eye.y - BITE_RANGE, eye.z - BITE_RANGE,
                            eye.x + BITE_RANGE, eye.y + BITE_RANGE, eye.z + BITE_RANGE);
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != sp && e.isAlive())
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight()/2, 0).subtract(eye).normalize().dot(look) > 0.7)
                .min(Comparator.comparingDouble(e -> e.distanceTo(sp)))
                .orElse(null);

        if (target == null) {
            sp.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Recorded before the bite lands, so that a bite that kills already counts
        long expiry = level.getGameTime() + INFECT_TICKS;
        Map.Entry<UUID, Long> infection = Map.entry(sp.getUUID(), expiry);
        INFECTED.put(target.getUUID(), infection);

        target.hurt(level.damageSources().playerAttack(sp), DAMAGE * getEquipmentDamageMultiplier(sp));
        reportHit(target, DAMAGE);

        sp.displayClientMessage(Component.literal("Infected! If they die within 5s, they will rise.").withStyle(ChatFormatting.DARK_GREEN), true);

        // Clean up if they survive or take other routes (a later bite's entry stays)
        ServerScheduler.scheduleDelayed(INFECT_TICKS, () -> INFECTED.remove(target.getUUID(), infection), level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    // ── Death listener ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        UUID deadUUID = event.getEntity().getUUID();
        if (RISEN.remove(deadUUID)) level.getScoreboard().removePlayerFromTeam(event.getEntity().getScoreboardName());

        Map.Entry<UUID, Long> entry = INFECTED.remove(deadUUID);
        if (entry == null) return;
        if (level.getGameTime() > entry.getValue()) return; // expired

        UUID casterUUID = entry.getKey();
        Vec3 pos = event.getEntity().position();

        // Spawn the zombie one tick later, after the death has been processed
        ServerScheduler.scheduleDelayed(1, () -> {
            Zombie zombie = EntityType.ZOMBIE.create(level);
            if (zombie == null) return;
            zombie.moveTo(pos.x, pos.y, pos.z, 0, 0);
            makeNeutralToCaster(zombie, casterUUID, level);
            level.addFreshEntity(zombie);
            RISEN.add(zombie.getUUID());
        }, level);
    }

    /**
     * Puts the zombie on the caster's scoreboard team: the one the caster is on,
     * else an undead team of the caster's own, which the caster joins.
     * Does nothing if the caster is not online.
     */
    private static void makeNeutralToCaster(Zombie zombie, UUID casterUUID, ServerLevel level) {
        ServerPlayer caster =
                level.getServer().getPlayerList().getPlayer(casterUUID);
        if (caster == null) return;

        ServerScoreboard scoreboard = level.getServer().getScoreboard();
        PlayerTeam team = caster.getTeam();
        if (team == null) {
            String teamName = "mevo_undead_" + caster.getScoreboardName();
            team = scoreboard.getPlayerTeam(teamName);
            if (team == null) {
                team = scoreboard.addPlayerTeam(teamName);
                team.setAllowFriendlyFire(true);
                team.setCollisionRule(Team.CollisionRule.NEVER);
            }
            scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        }
        scoreboard.addPlayerToTeam(zombie.getScoreboardName(), team);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {}
}
