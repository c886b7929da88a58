package de.solvibex.mevo.abilities.physical;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ToggleStateComponent;

import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Power Guard — Toggle Ability.
 *
 * While active each incoming hit has a chance equal to 2.5% × player's armor value
 * (capped at 90%) of being completely cancelled.
 *
 * Examples:
 *   Iron helmet only   (armor 2)  → 5%
 *   Full iron          (armor 15) → 37.5%
 *   Full diamond       (armor 20) → 50%
 *   Full netherite     (armor 20) → 50%
 *   No armor           (armor 0)  → 0%
 *
 * The damage cancellation reads the player's toggle state attachment.
 */
@EventBusSubscriber(modid = "mevo",
        bus = EventBusSubscriber.Bus.GAME)
public class PowerGuardAbility extends ToggleAbility {

    /** Block chance per armor point (fraction). */
    private static final float CHANCE_PER_ARMOR = 0.025f;
    /** Hard cap — 90% so you always have at least 10% of getting hit. */
    private static final float MAX_CHANCE = 0.90f;

    /**
     * One shared generator is used for all block rolls.
     */
    private static final Random RNG = new Random();

    public PowerGuardAbility() {
        super("power_guard", 0.5f, 0, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        double armor = getArmor(player);
        // This uses the same formula as onDamage, shown as a percentage. Armor 15 gives 0.375,
        // shown as "38%". Later hits reroll against the armor the player has at that moment.
        float pct = Math.min(MAX_CHANCE, (float)(armor * CHANCE_PER_ARMOR)) * 100f;
        player.displayClientMessage(
                Component.literal(
                        String.format("Power Guard active (%.0f%% block chance)", pct))
                        .withStyle(ChatFormatting.AQUA), true);
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        player.displayClientMessage(
                Component.literal("Power Guard deactivated.")
                        .withStyle(ChatFormatting.GRAY), true);
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        // No per-tick logic needed — chance is evaluated on each hit via the damage event.
    }

    @SubscribeEvent
    public static void onDamage(
            LivingDamageEvent.Pre event) {
        // Only server players are handled, because the toggle state is read from the player's
        // attachment.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ToggleStateComponent state =
                player.getData(AttachmentRegistry.TOGGLE_STATE.get());
        // The key must match the id passed to the constructor.
        if (!state.isActive("power_guard")) return;

        double armor = getArmor(player);
        // The cap is reached at 36 armor points (36 × 0.025 = 0.90).
        float chance  = Math.min(MAX_CHANCE, (float)(armor * CHANCE_PER_ARMOR));

        // nextFloat is in [0, 1), so zero armor never blocks and the capped chance blocks 90% of
        // hits.
        if (RNG.nextFloat() < chance) {
            // The event still goes through with zero damage instead of being cancelled.
            event.setNewDamage(0f);

            ServerLevel level = player.serverLevel();
            Vec3 pos = player.position().add(0, 1, 0);
            level.sendParticles(ParticleTypes.CRIT,
                    pos.x, pos.y, pos.z, 10, 0.3, 0.4, 0.3, 0.1);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    pos.x, pos.y, pos.z, 8, 0.3, 0.4, 0.3, 0.08);

            player.displayClientMessage(
                    Component.literal("Blocked!")
                            .withStyle(ChatFormatting.AQUA), true);
        }
    }

    private static double getArmor(Player player) {
        AttributeInstance attr =
                player.getAttribute(Attributes.ARMOR);
        // A missing armor attribute counts as 0, which gives a 0% chance.
        return attr != null ? attr.getValue() : 0.0;
    }
}
