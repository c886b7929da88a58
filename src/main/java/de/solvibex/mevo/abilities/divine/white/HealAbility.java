/*
 * Heals either the caster or the nearest other living entity, chosen by sub-ability index.
 * castSubAbility computes one heal amount from the caster's tier and hands it to healSelf or
 * healOther. Both of those finish with the shared sound and particle helpers. The NPC path does
 * nothing.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Heal Element — SelectableAbility.
 *
 * 0: Heal Self    — restore (2.5 + (TIER - 1) × 2.5) HP to yourself.
 * 1: Heal Other   — restore (2.5 + (TIER - 1) × 2.5) HP to nearest player/entity within 8 blocks.
 *
 * Scaling comes from Mevo TIER.
 * NPC: does nothing.
 */
public class HealAbility extends SelectableAbility {

    /** Flat base healing in HP. */
    private static final float BASE_HEAL = 2.5f;
    /** Additional HP per Mevo TIER above 1. */
    private static final float HEAL_PER_TIER = 2.5f;
    /**
     * Added to each side of the caster's bounding box, so the search area is a box rather than a
     * sphere, and a target in a corner can be more than 8 blocks away.
     */
    private static final float HEAL_RADIUS = 8.0f;

    public HealAbility() {
        super("heal", 5.0f, 15, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        // Order matters: castSubAbility treats index 0 of this array as self-heal and index 1 as
        // heal-other.
        return new String[]{"mevo.ability.heal.self", "mevo.ability.heal.other"};
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        int tier = getTier(player);
        // Tier is at least 1, so the amount is never below 2.5; at tier 3 it is 2.5 + 2.5 × 2 =
        // 7.5 HP.
        float healAmount = BASE_HEAL + HEAL_PER_TIER * (tier - 1);

        // Any index other than 0 or 1 falls through with no effect.
        switch (index) {
            case 0 -> healSelf(player, level, healAmount);
            case 1 -> healOther(player, level, healAmount);
        }
    }

    // ── Heal Self ─────────────────────────────────────────────────────────────

    private static void healSelf(Player player, ServerLevel level, float amount) {
        player.heal(amount);
        playSound(level, player.position());
        spawnParticles(level, player.getEyePosition().subtract(0, 0.3, 0));
    }

    // ── Heal Other ────────────────────────────────────────────────────────────

    private static void healOther(Player player, ServerLevel level, float amount) {
        AABB area = player.getBoundingBox().inflate(HEAL_RADIUS);
        Optional<LivingEntity> target = level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e.isAlive() && e != player).stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)));

        target.ifPresent(t -> {
            // Health is written directly and capped at max health, so a target at 18 of 20 healed
            // by 7.5 ends at 20.
            t.setHealth(Math.min(t.getMaxHealth(), t.getHealth() + amount));
            playSound(level, t.position());
            spawnParticles(level, t.getEyePosition().subtract(0, 0.3, 0));
        });

        // When nothing qualified, only the caster is told, on the action bar because the overlay
        // flag is true.
        if (target.isEmpty()) {
            player.displayClientMessage(
                    Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static int getTier(Player player) {
        if (player instanceof ServerPlayer sp) {
            // The stored value is clamped to at least 1, and any Player that is not a ServerPlayer
            // also gets tier 1.
            return Math.max(1, sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
        }
        return 1;
    }

    private static void playSound(ServerLevel level, Vec3 pos) {
        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    private static void spawnParticles(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.HEART, pos.x, pos.y, pos.z,
                8, 0.4, 0.3, 0.4, 0.02);
        level.sendParticles(ParticleTypes.WHITE_ASH, pos.x, pos.y, pos.z,
                10, 0.3, 0.3, 0.3, 0.02);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs do not heal
    }
}
