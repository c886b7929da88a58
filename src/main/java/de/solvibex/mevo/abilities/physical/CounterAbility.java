/*
 * Gives players a short parry window. Activation slows the player and records, per player UUID,
 * when the window opened and when it closes; the damage listener consumes that state on the first
 * incoming hit. A hit inside the window is cancelled and answered with a punch on the nearest
 * living entity in front. The punch adds the blocked damage when the hit lands within the first
 * five ticks. A delayed task and the logout listener clear both maps so entries don't outlive the
 * window or the player.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class CounterAbility extends SelectableAbility {

    /**
     * Window length in game ticks, used for the slowness duration, the expiry tick and the delayed
     * cleanup.
     */
    private static final int   COUNTER_TICKS = 30;
    private static final int   PERFECT_TICKS = 5;
    private static final float COUNTER_DAMAGE = 1.5f;
    private static final double PUNCH_RANGE  = 2.5;

    // player UUID → game tick when the counter window expires
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    // player UUID → tick when activated (for perfect window)
    private static final Map<UUID, Long> ACTIVATED_AT = new HashMap<>();

    public CounterAbility() {
        super("counter", 9.0f, 50, Set.of());
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 2.0f;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID pid = sp.getUUID();

        // Slowness II for 30 ticks
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, COUNTER_TICKS, 1, false, true, true));

        long now = level.getGameTime();
        // Expiry is absolute game time: activating at tick 1000 stores 1030, and a hit at tick
        // 1030 still counts because only now > expiresAt expires it.
        ACTIVE.put(pid, now + COUNTER_TICKS);
        ACTIVATED_AT.put(pid, now);

        sp.displayClientMessage(Component.literal("Counter ready!").withStyle(ChatFormatting.AQUA), true);

        // Clean up after window expires (if not already triggered)
        ServerScheduler.scheduleDelayed(COUNTER_TICKS, () -> {
            ACTIVE.remove(pid);
            ACTIVATED_AT.remove(pid);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* no effect for NPCs */ }

    // ── Incoming damage intercept ────────────────────────────────────────────

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID pid = player.getUUID();
        if (!ACTIVE.containsKey(pid)) return;

        if (!(player.level() instanceof ServerLevel level)) return;

        long now = level.getGameTime();
        long expiresAt = ACTIVE.get(pid);
        // A missing activation entry defaults to now, so the counter is treated as perfect.
        long activatedAt = ACTIVATED_AT.getOrDefault(pid, now);

        if (now > expiresAt) {
            // expired
            ACTIVE.remove(pid);
            ACTIVATED_AT.remove(pid);
            return;
        }

        // Cancel the incoming hit
        event.setCanceled(true);
        // State is removed before the punch, so one activation answers at most one hit.
        ACTIVE.remove(pid);
        ACTIVATED_AT.remove(pid);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);

        // A 6-damage hit arriving 3 ticks after activation returns 1.5 + 6 = 7.5; the same hit at
        // 10 ticks returns only 1.5.
        boolean perfect = (now - activatedAt) <= PERFECT_TICKS;
        float dmg = COUNTER_DAMAGE + (perfect ? event.getAmount() : 0f);

        // Punch the nearest entity in front
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        AABB box = new AABB(
                eye.x - PUNCH_RANGE, eye.y - PUNCH_RANGE, eye.z - PUNCH_RANGE,
                eye.x + PUNCH_RANGE, eye.y + PUNCH_RANGE, eye.z + PUNCH_RANGE
        );
        // Candidates sit in a 5-block cube around the eye and must have their mid-height point
        // within 60 degrees of the look direction (dot > 0.5). The closest is punched; if none
        // qualifies, the hit is still cancelled without a punch.
        level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive()
                        && e.position().add(0, e.getBbHeight()/2, 0).subtract(eye).normalize().dot(look) > 0.5
        ).stream().min(Comparator.comparingDouble(e -> e.distanceTo(player))).ifPresent(target -> {
            target.hurt(level.damageSources().playerAttack(player), dmg);
            // Adds one block per tick of velocity along the unit look vector; hurtMarked makes the
            // server send the new velocity to the client.
            Vec3 kb = look.scale(1.0);
            target.setDeltaMovement(target.getDeltaMovement().add(kb));
            target.hurtMarked = true;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    target.getX(), target.getY() + target.getBbHeight()/2, target.getZ(),
                    5, 0.3, 0.2, 0.3, 0);
        });

        Component msg = perfect
                ? Component.literal("Perfect Counter!").withStyle(ChatFormatting.GOLD)
                : Component.literal("Counter!").withStyle(ChatFormatting.GREEN);
        player.displayClientMessage(msg, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, the static maps would keep entries for players who disconnect mid-window.
        UUID pid = event.getEntity().getUUID();
        ACTIVE.remove(pid);
        ACTIVATED_AT.remove(pid);
    }
}
