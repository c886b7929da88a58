package de.solvibex.mevo.abilities.passive.weaknesses;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Wenn man mindestens 1 Sekunde in der Luft ist (kein onGround),
 * bekommt man Schwäche. Auf dem Boden setzt sich der Timer zurück und der
 * Effekt verschwindet.
 */
public class WindWeaknessPassive extends PassiveAbility {

    /** 20 Ticks in der Luft bis Schwäche aktiv wird (~1 Sekunde). */
    private static final int AIR_THRESHOLD = 20;

    /**
     * One map keyed by player UUID, shared by every instance. An entry is dropped on landing and
     * when the ability is removed.
     */
    private static final Map<UUID, Integer> AIR_TICKS = new HashMap<>();

    public WindWeaknessPassive(Set<String> allowedRaces) {
        super("wind_weakness_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        UUID id = player.getUUID();

        // Any ground contact resets the count. A new jump must again last 20 airborne ticks before
        // Weakness applies.
        if (player.onGround()) {
            AIR_TICKS.remove(id);
            player.removeEffect(MobEffects.WEAKNESS);
            return;
        }

        int ticks = AIR_TICKS.getOrDefault(id, 0) + 1;
        AIR_TICKS.put(id, ticks);

        // Past the threshold the effect is reapplied on every airborne tick. The 40-tick duration
        // lets it run out about two seconds after refreshing stops.
        if (ticks >= AIR_THRESHOLD) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, true, true));
        }
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        AIR_TICKS.remove(player.getUUID());
        player.removeEffect(MobEffects.WEAKNESS);
    }
}
