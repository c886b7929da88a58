package de.solvibex.mevo.abilities.passive.weaknesses;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Wenn höchstens 20% der Mana übrig sind, bekommt der Spieler Schwäche (Weakness)
 * und Langsamkeit (Slowness); je niedriger die Mana-Reserven, desto stärker die Langsamkeit.
 */
public class ManaWeaknessPassive extends PassiveAbility {

    public ManaWeaknessPassive(Set<String> allowedRaces) {
        super("mana_weakness_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        float pct = data.getManaPercent();

        // Exactly 0.20 still counts as low, because only values strictly above it take this
        // clearing branch.
        if (pct > 0.20f) {
            player.removeEffect(MobEffects.WEAKNESS);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            return;
        }

        // For example, pct 0.12 fails the 0.15 check and passes the 0.10 check, so it yields
        // amplifier 1, which is Slowness II.
        int slowAmp = getSlowAmplifier(pct);

        // Both effects last 40 ticks and are applied again on every call while mana stays low, so
        // they stay in place as long as the hook keeps running.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, slowAmp, false, true, true));
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
    }

    /** Je weniger Mana, desto stärker der Slowness-Effekt. */
    private static int getSlowAmplifier(float pct) {
        if (pct >= 0.15f) return 0; // 80% bis 85% verbraucht
        if (pct >= 0.10f) return 1; // 85% bis 90%
        if (pct >= 0.05f) return 2; // 90% bis 95%
        if (pct > 0.00f)  return 3; // 95% bis unter 100%
        return 4;                   // 0 Mana
    }
}
