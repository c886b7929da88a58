package de.solvibex.mevo.abilities.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Subscribes to {@link AbilityUseEvent} and keeps a short rolling log of recent
 * player and NPC ability uses, so nearby casts can be detected.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class AbilityUseTracker {

    public record AbilityUseRecord(
        LivingEntity caster,
        Ability ability,
        Vec3 position,
        long gameTime) {}

    /**
     * Grows with every cast and is only pruned when getRecentUseNear runs.
     */
    private static final List<AbilityUseRecord> RECENT_USES = new ArrayList<>();
    /**
     * Records strictly older than 100 ticks are pruned; a record exactly 100 ticks old is kept.
     */
    private static final int RECORD_TTL_TICKS = 100; // 5 seconds

    @SubscribeEvent
    public static void onAbilityUse(AbilityUseEvent event) {
        // Only ServerPlayer casts are recorded. Because the event fires before the weapon and mana
        // checks, rejected casts are logged too.
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        // spell_learn uses are not recorded.
        if ("spell_learn".equals(event.getAbility().getId())) return;
        RECENT_USES.add(new AbilityUseRecord(
            sp, event.getAbility(), sp.position(), sp.level().getGameTime()));
    }

    /** Called by {@link Ability#tryUseAsNPC} after an NPC cast. */
    public static void recordNpcUse(
            LivingEntity npc, Ability ability, ServerLevel level) {
        if ("spell_learn".equals(ability.getId())) return;
        RECENT_USES.add(new AbilityUseRecord(
            npc, ability, npc.position(), level.getGameTime()));
    }

    /**
     * Returns the most recent ability use within {@code range} of {@code center} that did NOT
     * come from {@code observer}, or null if none.
     */
    public static AbilityUseRecord getRecentUseNear(Vec3 center, ServerPlayer observer,
                                                    double range, long currentGameTime) {
        pruneOld(currentGameTime);
        AbilityUseRecord best = null;
        for (AbilityUseRecord r : RECENT_USES) {
            // The observer's own casts are skipped by UUID match.
            if (r.caster().getUUID().equals(observer.getUUID())) continue;
            if (r.position().distanceTo(center) > range) continue;
            // Keeps the latest gameTime. On a tie, the record added first wins.
            if (best == null || r.gameTime() > best.gameTime()) best = r;
        }
        return best;
    }

    private static void pruneOld(long currentGameTime) {
        // With currentGameTime 1000, a record at 900 (age 100) stays and one at 899 (age 101) is
        // removed.
        RECENT_USES.removeIf(r -> currentGameTime - r.gameTime() > RECORD_TTL_TICKS);
    }
}
