package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * While active, compares the race points of the attacker and the player on
 * each incoming hit. Equal tier gives a 20% dodge chance; each tier the player
 * is above the attacker adds 10%, up to 90%. A player below the attacker still
 * has a 10% chance to dodge.
 *
 * When a dodge occurs, the damage is set to zero and a small particle effect
 * is played.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DivinationDodgeAbility extends ToggleAbility {

    private static final Random RNG = new Random();

    public DivinationDodgeAbility() {
        super("divination_dodge", 0.5f, 0, 0, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.DIVINATION);
    }

    @Override public void onEnabled(Player player, ServerLevel level) {}
    @Override public void onDisabled(Player player, ServerLevel level) {}
    @Override public void onTick(Player player, ServerLevel level) {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer defender)) return;
        if (!isToggleActive(defender, "divination_dodge")) return;

        float chance = computeDodgeChance(defender, event.getSource().getEntity());
        // With a chance of 0.20, a roll below it dodges about one hit in five.
        if (RNG.nextFloat() < chance) {
            // Setting the new damage to zero in the Pre phase stops the hit from reducing health.
            event.setNewDamage(0f);

            ServerLevel level = defender.serverLevel();
            Vec3 pos = defender.position().add(0, 1, 0);
            level.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 12, 0.3, 0.5, 0.3, 0.1);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 6, 0.2, 0.4, 0.2, 0.05);

            defender.displayClientMessage(
                    Component.literal("Dodged!").withStyle(ChatFormatting.GOLD), true);
        }
    }

    private static float computeDodgeChance(ServerPlayer defender, Entity attacker) {
        // Race points serve as the tier
        int defenderTier = defender.getData(
                AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();

        // A hit with no source entity, or from a non-living one, keeps the equal-tier chance of
        // 20%.
        int attackerTier = defenderTier; // default: same chance if unknown
        if (attacker instanceof ServerPlayer attackerPlayer) {
            attackerTier = attackerPlayer.getData(
                    AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        } else if (attacker instanceof LivingEntity living) {
            // NPCs / mobs: treat as tier 1 (very low)
            attackerTier = 1;
        }

        int diff = defenderTier - attackerTier;
        if (diff < 0) return 0.10f;        // attacker stronger: still 10%
        if (diff == 0) return 0.20f;       // equal: 20%
        // For example, a difference of 3 gives 0.20 + 0.30 = 0.50. A difference of 7 or more
        // reaches the 0.90 cap.
        return Math.min(0.90f, 0.20f + diff * 0.10f); // +10% per tier, capped at 90%
    }

    private static boolean isToggleActive(ServerPlayer player, String abilityId) {
        return player.getData(AttachmentRegistry.TOGGLE_STATE.get())
                .isActive(abilityId);
    }
}
