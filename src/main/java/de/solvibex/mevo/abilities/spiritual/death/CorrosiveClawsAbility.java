/*
 * Primes a player's next damage event to apply Wither II to the victim. Casting stores an expiry
 * game time 140 ticks ahead in a static map keyed by the player's UUID. The LivingDamageEvent.Pre
 * handler uses up that entry the first time the player is the causing entity of any damage, and
 * adds Wither only if the hit comes in time. A delayed task and the logout handler clear entries
 * that are left over.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Corrosive Claws — primes the next attack to afflict Wither II for 5 s.
 * NPC: no effect.
 *
 * "Next attack" window is 7 s. After that the buff expires silently.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class CorrosiveClawsAbility extends Ability {

    /**
     * At 20 ticks per second, 7 * 20 = 140 ticks of priming and 5 * 20 = 100 ticks of Wither.
     */
    private static final int UPTIME_TICKS   = 7 * 20; // 7 s window to land a hit
    private static final int WITHER_TICKS   = 5 * 20; // 5 s Wither duration
    /**
     * Amplifiers are zero-based, so 1 is level II.
     */
    private static final int WITHER_AMP     = 1;       // Wither II

    /** Players with corrosive claws active — value is the expiry game-time. */
    private static final Map<UUID, Long> PRIMED = new HashMap<>();

    public CorrosiveClawsAbility() {
        super("corrosive_claws", 8f, 35, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        UUID id = sp.getUUID();
        // Example: casting at game time 1000 gives an expiry of 1140. A hit at 1140 still counts,
        // because onDamage rejects only times greater than the expiry.
        long expiry = level.getGameTime() + UPTIME_TICKS;
        PRIMED.put(id, expiry);

        sp.displayClientMessage(Component.literal("Corrosive Claws primed!").withStyle(ChatFormatting.DARK_GREEN), true);

        // Casting again overwrites the expiry, so an earlier task finds a later value and leaves
        // the entry alone. Example: cast at 1000, then again at 1100; the first task runs at 1140,
        // sees 1240 and keeps the entry.
        ServerScheduler.scheduleDelayed(UPTIME_TICKS, () -> {
            Long current = PRIMED.get(id);
            if (current != null && level.getGameTime() >= current) PRIMED.remove(id);
        }, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    // ── Attack interception ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        // getEntity is the causing entity, so damage the player deals through a projectile also
        // sets off the claws, not just melee.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        UUID id = attacker.getUUID();
        if (!PRIMED.containsKey(id)) return;

        Long expiry = PRIMED.get(id);
        // An expired entry that has not yet been cleared is dropped here and nothing is applied.
        if (expiry != null && attacker.serverLevel().getGameTime() > expiry) { PRIMED.remove(id); return; }

        // The entry is used up before the target is checked, so the charge is spent on this damage
        // event no matter what it hit.
        PRIMED.remove(id);

        LivingEntity target = event.getEntity() instanceof LivingEntity le ? le : null;
        if (target != null) {
            // Wither is added on top of the hit; the damage amount of the event is not changed.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, WITHER_TICKS, WITHER_AMP, false, true, true));
        }

        attacker.displayClientMessage(Component.literal("Corrosive Claws triggered!").withStyle(ChatFormatting.DARK_GREEN), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the priming on logout so it does not carry over into the next session.
        PRIMED.remove(event.getEntity().getUUID());
    }

    @Override
    public boolean isSelectable() { return true; }
}
