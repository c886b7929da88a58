/*
 * Arms a one-shot melee bonus for server players. Casting adds the player's UUID to a static ready
 * set, grants Strength II for 15 s and schedules a task that clears an unused entry after the same
 * 15 s. The next AttackEntityEvent from that player takes the entry out of the set, removes the
 * Strength and slows the struck living target. Logging out also drops the entry, so the hit
 * handler, the delayed task and the logout handler all share one set.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.joml.Vector3f;

/**
 * Chilling Grasp — next melee hit afflicts Slowness II for 4 s.
 * Grants Strength II for up to 15 s while the grasp is ready.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class ChillingGraspAbility extends Ability {

    /**
     * Durations are in ticks at 20 per second, so 15 * 20 = 300 ticks; this one value times both
     * the Strength effect and the cleanup task.
     */
    private static final int STRENGTH_DUR = 15 * 20; // 15 s
    /**
     * Effect amplifiers are zero-based, so 1 means level II for both effects.
     */
    private static final int STRENGTH_AMP = 1;
    private static final int SLOW_DUR     = 4 * 20;  // 4 s
    private static final int SLOW_AMP     = 1;        // Slowness II

    /**
     * It is static so the static event handlers can reach it, and it is a set, so casting again
     * while armed adds no duplicate.
     */
    private static final Set<UUID> GRASP_READY = new HashSet<>();

    private static final DustParticleOptions ICE_BLUE =
            new DustParticleOptions(new Vector3f(0.4f, 0.7f, 1.0f), 0.9f);

    public ChillingGraspAbility() {
        super("chilling_grasp", 8f, 15, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server-side players are armed; any other Player returns before the set or effects
        // are touched.
        if (!(player instanceof ServerPlayer sp)) return;

        UUID id = player.getUUID();
        GRASP_READY.add(id);
        // The three flags are ambient false, visible true and show-icon true.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, STRENGTH_DUR, STRENGTH_AMP, false, true, true));

        // Particles start one block above the feet, around the player's chest.
        Vec3 pos = player.position().add(0, 1.0, 0);
        level.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, pos.y, pos.z, 8, 0.3, 0.4, 0.3, 0.04);
        level.sendParticles(ICE_BLUE, pos.x, pos.y, pos.z, 6, 0.2, 0.3, 0.2, 0);
        player.displayClientMessage(Component.literal("Chilling grasp ready.").withStyle(ChatFormatting.AQUA), true);

        // After 300 ticks, remove returns false if a hit already took the entry, so Strength is
        // stripped here only for a grasp that was never used.
        ServerScheduler.scheduleDelayed(STRENGTH_DUR, () -> {
            if (GRASP_READY.remove(id))
                player.removeEffect(MobEffects.DAMAGE_BOOST);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    // ── Melee hit interception ────────────────────────────────────────────────

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The check and the consuming happen in one step, so the grasp is spent on this attack
        // even when a later check returns early, for example on a non-living target.
        if (!GRASP_READY.remove(player.getUUID())) return; // not ready

        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Strength is removed by effect type, so Strength from any other source is cleared as
        // well.
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOW_DUR, SLOW_AMP, false, true, true));

        // Particles are centred at half the target's bounding-box height.
        Vec3 pos = target.position().add(0, target.getBbHeight() / 2, 0);
        level.sendParticles(ParticleTypes.SNOWFLAKE, pos.x, pos.y, pos.z, 12, 0.3, 0.4, 0.3, 0.05);
        level.sendParticles(ICE_BLUE, pos.x, pos.y, pos.z, 8, 0.25, 0.3, 0.25, 0);
        player.displayClientMessage(Component.literal("Chilling grasp struck!").withStyle(ChatFormatting.AQUA), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, a player who logs out while armed would still be armed after returning.
        GRASP_READY.remove(event.getEntity().getUUID());
    }
}
