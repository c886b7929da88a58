/*
 * A two-mode stance toggled by sub-ability casts. Defense gives Resistance and Regeneration;
 * offense gives Strength and Speed. The static ACTIVE map from player UUID to mode is the shared
 * state: casts set, switch or clear it, and logout or a failed mana charge clears it. While a mode
 * is set, the player tick handler reapplies its effects every 40 game ticks. Effect strength comes
 * from the race point tier minus 3.
 */
package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class InnerCirculationAbility extends SelectableAbility {

    private static final int BASE_TIER = 3;

    /**
     * Longer than the 40-tick refresh interval, so the effects don't lapse between refreshes.
     */
    private static final int EFFECT_DURATION = 60;
    private static final int MANA_PER_TICK   = 0;

    private enum Mode { DEFENSE, OFFENSE }

    /**
     * Players absent from the map have no stance; the entry is the only record of which mode is
     * on.
     */
    private static final Map<UUID, Mode> ACTIVE = new HashMap<>();

    private static final String[] SUB_NAMES = {
            "mevo.ability.inner_circulation.defense",
            "mevo.ability.inner_circulation.offense"
    };

    public InnerCirculationAbility() {
        super("inner_circulation", 1f, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() { return SUB_NAMES; }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        UUID   pid       = player.getUUID();
        // Index 0 picks defense; any other index picks offense.
        Mode   requested = (index == 0) ? Mode.DEFENSE : Mode.OFFENSE;

        // Casting the mode already active turns the stance off. Casting the other mode switches,
        // and applyEffects strips the old mode's effects.
        if (ACTIVE.get(pid) == requested) {
            deactivate(player);
            return;
        }

        ACTIVE.put(pid, requested);
        applyEffects(player, level);

        String msg   = requested == Mode.DEFENSE ? "Inner Circulation: Defense" : "Inner Circulation: Offense";
        var    color = requested == Mode.DEFENSE ? ChatFormatting.AQUA : ChatFormatting.GOLD;
        player.displayClientMessage(Component.literal(msg).withStyle(color), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* player-only */ }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        UUID pid = sp.getUUID();
        if (!ACTIVE.containsKey(pid)) return;
        if (!(sp.level() instanceof ServerLevel level)) return;

        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // A failed mana charge ends the stance and clears its effects.
        if (!data.consumeMana(MANA_PER_TICK)) {
            deactivate(sp);
            sp.displayClientMessage(Component.literal("Inner Circulation fades — no mana.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Keyed to world time rather than time since the cast, so the first refresh comes 1 to 40
        // ticks after the cast. The cast itself applies effects immediately.
        if (level.getGameTime() % 40L == 0L) {
            applyEffects(sp, level);
        }
    }

    private static void applyEffects(Player player, ServerLevel level) {
        int tier = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Tier 3 or lower gives amplifier 0 (level I); tier 5 gives amplifier 2 (level III).
        int amp  = Math.max(0, tier - BASE_TIER);

        Mode mode = ACTIVE.get(player.getUUID());
        // No entry means the stance was turned off, so nothing is applied.
        if (mode == null) return;

        if (mode == Mode.DEFENSE) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, EFFECT_DURATION, amp, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,       EFFECT_DURATION, amp, false, true, true));
            // Removing the other mode's effects removes them whatever their source, including
            // effects the stance did not grant.
            player.removeEffect(MobEffects.DAMAGE_BOOST);
            player.removeEffect(MobEffects.MOVEMENT_SPEED);
        } else {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,  EFFECT_DURATION, amp, false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, EFFECT_DURATION, amp, false, true, true));
            player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            player.removeEffect(MobEffects.REGENERATION);
        }
    }

    /**
     * Clears the map entry first, then all four stance effects regardless of which mode was on.
     */
    private static void deactivate(Player player) {
        ACTIVE.remove(player.getUUID());
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        player.removeEffect(MobEffects.REGENERATION);
        player.removeEffect(MobEffects.DAMAGE_BOOST);
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        deactivate(event.getEntity());
    }
}
