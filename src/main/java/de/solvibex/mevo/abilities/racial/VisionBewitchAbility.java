/*
 * Casts on the nearest living entity within ten blocks that is either a player looking at the
 * caster or a mob targeting the caster. A mob only loses its target and its running target goals.
 * A bewitched player is recorded in three static UUID maps. onDamage reads these maps on each
 * pre-damage event to zero up to three hits from that player on the caster, making the attacker
 * cast a random known ability instead. The entries are cleared when the substitutes run out, by a
 * task scheduled DURATION ticks later, or at logout.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Two modes based on what you look at:
 *  - Mob targeting the caster: its target is cleared and its targeting goals are stopped
 *  - Player: for 10s, the target's first 3 hits on the caster deal no damage and instead
 *    make the target cast a random ability it knows
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class VisionBewitchAbility extends Ability {

    private static final double RANGE = 10.0;
    /**
     * 200 ticks, reported to the target as 200 / 20 = 10 seconds.
     */
    private static final int DURATION = 200;
    private static final int MAX_SUBS = 3;

    // caster UUID -> bewitched player UUID
    private static final Map<UUID, UUID> BEWITCHED = new HashMap<>();
    // bewitched player UUID -> remaining sub count
    private static final Map<UUID, Integer> SUBS = new HashMap<>();
    // bewitched player UUID -> caster UUID (for expiry cleanup)
    private static final Map<UUID, UUID> BEWITCH_SOURCE = new HashMap<>();

    public VisionBewitchAbility() {
        super("vision_bewitch", 20f, 75, Set.of());
        canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 casterEye = sp.getEyePosition();
        AABB box = new AABB(casterEye.x - RANGE, casterEye.y - RANGE, casterEye.z - RANGE,
            casterEye.x + RANGE, casterEye.y + RANGE, casterEye.z + RANGE);

        // Players qualify only if isLookingAtCaster holds, and other entities only if they are a
        // Mob whose target is the caster; the closest qualifying entity by distanceTo wins.
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, box,
            e -> e != sp && e.isAlive() && (e instanceof ServerPlayer
                ? isLookingAtCaster(e, sp)
                : e instanceof Mob m && m.getTarget() == sp)
        ).stream().min(Comparator.comparingDouble(e -> e.distanceTo(sp))).orElse(null);

        if (target == null) {
            sp.displayClientMessage(Component.literal("No target is meeting your eyes.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        if (target instanceof ServerPlayer targetPlayer) {
            bewitchPlayer(sp, targetPlayer, level);
        } else {
            bewitchMob(sp, target, level);
        }
    }

    private static boolean isLookingAtCaster(LivingEntity target, ServerPlayer caster) {
        Vec3 toCaster = caster.getEyePosition().subtract(target.getEyePosition()).normalize();
        // A dot product above 0.94 means the target's view direction is within roughly 20 degrees
        // of the line to the caster's eyes.
        return target.getLookAngle().normalize().dot(toCaster) > 0.94;
    }

    private void bewitchMob(ServerPlayer caster, LivingEntity mob, ServerLevel level) {
        if (mob instanceof Mob m) {
            m.setTarget(null);
            // Only running goals of targetSelector are stopped, and only once, so nothing here
            // keeps the mob from picking a target again later.
            m.targetSelector.getAvailableGoals().stream().filter(g -> g.isRunning()).forEach(g -> g.getGoal().stop());
        }

        caster.displayClientMessage(Component.literal("Bewitched!")
            .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    private void bewitchPlayer(ServerPlayer caster, ServerPlayer target, ServerLevel level) {
        UUID casterId = caster.getUUID();
        UUID targetId = target.getUUID();

        // put overwrites, so each caster tracks one bewitched player at a time and each target
        // gets a fresh count of MAX_SUBS.
        BEWITCHED.put(casterId, targetId);
        SUBS.put(targetId, MAX_SUBS);
        BEWITCH_SOURCE.put(targetId, casterId);

        target.displayClientMessage(Component.literal(
            "You have been bewitched by " + caster.getName().getString() + "! " + MAX_SUBS + " substitutes active for " + (DURATION / 20) + "s."
        ).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        caster.displayClientMessage(Component.literal(target.getName().getString() + " is bewitched!")
            .withStyle(ChatFormatting.LIGHT_PURPLE), true);

        // The expiry only clears if the target's source is still this caster. For example, if A
        // bewitches T and B re-bewitches T 100 ticks later, A's timer finds source B and leaves
        // B's entries alone.
        ServerScheduler.scheduleDelayed(DURATION, () -> {
            if (BEWITCH_SOURCE.get(targetId) != null && BEWITCH_SOURCE.get(targetId).equals(casterId)) {
                BEWITCHED.remove(casterId);
                SUBS.remove(targetId);
                BEWITCH_SOURCE.remove(targetId);
            }
        }, level);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        // The damaged entity is the caster, and it is looked up as a key in BEWITCHED.
        if (!(event.getEntity() instanceof ServerPlayer caster)) return;
        UUID casterId = caster.getUUID();
        UUID bewitchedId = BEWITCHED.get(casterId);
        if (bewitchedId == null) return;

        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!attacker.getUUID().equals(bewitchedId)) return;

        // Defaults to 0 in case the count entry has already been removed.
        int subs = SUBS.getOrDefault(bewitchedId, 0);
        if (subs <= 0) return;

        // The damage is set to zero rather than cancelled.
        event.setNewDamage(0);
        // Starting from 3, successive hits leave 2, 1 and then 0, and the third hit clears all
        // three maps below.
        int remaining = subs - 1;
        SUBS.put(bewitchedId, remaining);

        // Instead of dealing damage, the attacker casts a random ability it knows
        LivingEntity counterTarget = caster.getLastHurtMob() != null && caster.getLastHurtMob().isAlive()
            ? caster.getLastHurtMob() : attacker;
        // Queued on the server's executor so the ability runs after this damage event finishes;
        // counterTarget only decides whether the cast happens at all.
        attacker.serverLevel().getServer().execute(() -> {
            // Candidates must be flagged usable by NPCs, be selectable, and be recorded as known
            // in the attacker's attached data.
            List<Ability> pool = AbilityHandler.getAllAbilities().stream()
                .filter(a -> a.canBeUsedByNPC
                    && a.isSelectable()
                    && attacker.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).knowsAbility(a.getId()))
                .toList();
            if (pool.isEmpty() || counterTarget == null || !counterTarget.isAlive()) return;
            // Picks uniformly from the candidate pool.
            Ability chosen = pool.get(attacker.getRandom().nextInt(pool.size()));
            chosen.tryUseAsNPC(attacker, attacker.serverLevel());
        });
        attacker.displayClientMessage(Component.literal("Substitute! (" + remaining + " remaining)")
            .withStyle(ChatFormatting.AQUA), true);

        // Clearing at once means the scheduled expiry later finds no source entry and does
        // nothing.
        if (remaining <= 0) {
            BEWITCHED.remove(casterId);
            SUBS.remove(bewitchedId);
            BEWITCH_SOURCE.remove(bewitchedId);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player may be a caster or a target, so its UUID is removed as a key from all three
        // maps.
        UUID id = event.getEntity().getUUID();
        BEWITCHED.remove(id);
        SUBS.remove(id);
        BEWITCH_SOURCE.remove(id);
        // Remove a bewitch where this player was the target
        BEWITCHED.values().remove(id);
    }

    /**
     * Does nothing, in line with canBeUsedByNPC being false.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }
}
