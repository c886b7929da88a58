package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Divine Invocation — "Provoke Element"
 *
 * Makes nearby mobs (within 12 blocks) that are targeting someone else
 * attack the caster, and grants the caster a Resistance buff for 3 seconds.
 *
 * Resistance amplifier scales with Mevo TIER: +1 per 2 TIER levels.
 * (TIER 1-2 → Resistance I, TIER 3-4 → Resistance II, TIER 5-6 → Resistance III, …)
 */
public class ProvokeAbility extends SelectableAbility {

    private static final float RADIUS = 12.0f;
    private static final int DURATION_TICKS = 60; // 3 seconds

    public ProvokeAbility() {
        super("provoke", 10.0f, 40, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The race point is read unclamped. The next line keeps the amplifier from going negative.
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Integer division: tiers 1–2 give 0 and tier 5 gives 2 (Resistance III). Tier 0 gives
        // -1/2 = 0 and tier -2 gives -1, which is clamped to 0.
        int resistAmp = Math.max(0, (tier - 1) / 2); // 0=I, 1=II, 2=III …

        // Redirect nearby Mobs that target someone else to the caster
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class,
                sp.getBoundingBox().inflate(RADIUS),
                mob -> mob.isAlive() && mob.getTarget() != null && mob.getTarget() != sp);

        // Mobs with no target are left alone, and so are mobs already targeting the caster.
        for (Mob mob : nearby) {
            mob.setTarget(sp);
        }

        // Grant resistance for a short window
        sp.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE,
                DURATION_TICKS, resistAmp, false, true, true));

        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 1.2f);

        // The level shown is amplifier + 1.
        sp.displayClientMessage(
                Component.literal("Provoked enemies! Resistance " + toRoman(resistAmp + 1) + " for 3s.")
                        .withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * The NPC cast only redirects mobs and grants no Resistance.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs draw nearby mobs that are targeting someone else
        level.getEntitiesOfClass(Mob.class,
                        npc.getBoundingBox().inflate(RADIUS),
                        mob -> mob.isAlive() && mob.getTarget() != null && mob.getTarget() != npc)
                .forEach(mob -> mob.setTarget(npc));
    }

    private static String toRoman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            // Levels above IV are shown as plain digits, e.g. 5.
            default -> String.valueOf(n);
        };
    }
}
