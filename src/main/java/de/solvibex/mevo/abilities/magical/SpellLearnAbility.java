package de.solvibex.mevo.abilities.magical;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityUseTracker;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Spell Learn — lets the player learn a nearby ability after witnessing it.
 *
 * <p>Mechanics:
 * <ol>
 *   <li>On activation, tries to "observe" any ability used nearby
 *       within 15 blocks over a 3-second window (checked every 2 ticks = 30 attempts).</li>
 *   <li>For each recent nearby ability use found in {@link AbilityUseTracker}, rolls
 *       a 95% success chance per check.</li>
 *   <li>On success: adds the ability ID to the player's learned abilities
 *       (if the player does not already know it and is under their ability limit).</li>
 *   <li>Only one ability can be learned per 3-second activation session.</li>
 *   <li>Requires Tier 2 or higher.</li>
 * </ol>
 *
 * <p>Ability limits per tier:
 * Tier 2: 3, Tier 3: 6, Tier 4 and above: 9.
 */
public class SpellLearnAbility extends Ability {

    private static final float RANGE = 15.0f;
    /**
     * Checked every 2 ticks, 60 ticks give 30 observation attempts.
     */
    private static final int WINDOW_TICKS = 60;   // 3 seconds
    private static final float SUCCESS_RATE = 0.95f;

    // Max learnable abilities per tier (index = tier)
    private static final int[] TIER_MAX_SPELLS = { 0, 0, 3, 6, 9, 9, 9, 9 };

    // Players currently in an active attempt — prevents double-fire.
    private static final Set<UUID> ATTEMPTING = Collections.synchronizedSet(new HashSet<>());

    public SpellLearnAbility() {
        super("spell_learn", 5.0f, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        int tier = data.getRacePoint();

        if (tier < 2) {
            player.displayClientMessage(
                    Component.literal("Requires Tier 2 or higher.").withColor(0xFFFF4444),
                    true);
            return;
        }

        int maxLearnable = getMaxSpells(tier);
        // This early limit check avoids starting a window that cannot succeed. The limit is
        // checked again inside the loop because the data may change during the window.
        if (data.getLearnedAbilities().size() >= maxLearnable) {
            player.displayClientMessage(
                    Component.literal("Learned spell limit reached (" + maxLearnable + ").").withColor(0xFFFF4444),
                    true);
            return;
        }

        // Each player may run only one session at a time. The UUID leaves the set on success, on a
        // duplicate or limit stop, and always in the timeout callback.
        if (ATTEMPTING.contains(player.getUUID())) {
            player.displayClientMessage(
                    Component.literal("Already attempting to learn a spell.").withColor(0xFFFF4444),
                    true);
            return;
        }

        // The UUID is added only after every early return. Those returns never remove it, so
        // adding it sooner would lock the player out.
        ATTEMPTING.add(player.getUUID());

        player.displayClientMessage(
                Component.literal("Observing nearby abilities... (3s)").withColor(0xFF88CCFF),
                true);
        level.sendParticles(ParticleTypes.ENCHANT,
                player.getX(), player.getY() + 1.5, player.getZ(),
                10, 0.3, 0.5, 0.3, 0.05);

        Random rng = new Random();
        // This is a one-element array so the lambdas can set it. It ends the session for both the
        // tick and timeout callbacks.
        boolean[] succeeded = {false};

        // Observation loop, checked every 2 ticks
        ServerScheduler.scheduleForDuration(
                0, 2, WINDOW_TICKS,
                () -> {
                    // After death the ticks do nothing, but the session still ends at timeout.
                    if (succeeded[0] || !sp.isAlive()) return;

                    AbilityUseTracker.AbilityUseRecord record =
                            AbilityUseTracker.getRecentUseNear(sp.position(), sp, RANGE, level.getGameTime());
                    if (record == null) return;

                    // nextFloat is in [0, 1), so about 5% of checks fail. A failed roll just waits
                    // for the next check.
                    if (rng.nextFloat() >= SUCCESS_RATE) return;

                    String abilityId = record.ability().getId();
                    // The data is read again because learned abilities or tier may have changed
                    // since activation.
                    PlayerMevoData freshData = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

                    // Check for duplicate and limit
                    if (freshData.getLearnedAbilities().contains(abilityId)
                            || freshData.knowsAbility(abilityId)) {
                        player.displayClientMessage(
                                Component.literal("You already know " + formatId(abilityId) + ".").withColor(0xFFAAAAAA),
                                true);
                        succeeded[0] = true;
                        ATTEMPTING.remove(sp.getUUID());
                        return;
                    }

                    if (freshData.getLearnedAbilities().size() >= getMaxSpells(freshData.getRacePoint())) {
                        player.displayClientMessage(
                                Component.literal("Learned spell limit reached!").withColor(0xFFFF4444),
                                true);
                        succeeded[0] = true;
                        ATTEMPTING.remove(sp.getUUID());
                        return;
                    }

                    // Success!
                    succeeded[0] = true;
                    freshData.addLearnedAbility(abilityId);
                    // This syncs after the mutation so the client sees the new ability.
                    PacketHandler.syncPlayerData(sp);

                    // Visual impact
                    level.sendParticles(ParticleTypes.END_ROD,
                            sp.getX(), sp.getY() + 1.0, sp.getZ(), 20, 0.3, 0.6, 0.3, 0.05);
                    level.sendParticles(ParticleTypes.ENCHANT,
                            sp.getX(), sp.getY() + 1.0, sp.getZ(), 30, 0.4, 0.8, 0.4, 0.08);

                    player.displayClientMessage(
                            Component.literal("Learned: " + formatId(abilityId) + "!").withColor(0xFFFFDD44),
                            true);
                    ATTEMPTING.remove(sp.getUUID());
                },
                () -> {
                    // Timeout — if nothing succeeded, show a neutral message
                    if (!succeeded[0]) {
                        player.displayClientMessage(
                                Component.literal("No ability observed in time.").withColor(0xFFFF6644),
                                true);
                    }
                    // This runs even after success. Removing an absent UUID from the set has no
                    // effect.
                    ATTEMPTING.remove(sp.getUUID());
                },
                level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs do not learn spells
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Clear all spells learned through observation.
        data.clearLearnedAbilities();
        PacketHandler.syncPlayerData(sp);
    }

    /**
     * Returns the maximum number of spells a player can learn given their Race Tier.
     *
     * @param tier player's race point
     * @return ability limit
     */
    public static int getMaxSpells(int tier) {
        // Negative tiers clamp to 0 and get limit 0. Tiers of 8 or more use the last entry, 9.
        tier = Math.max(0, tier);
        if (tier >= TIER_MAX_SPELLS.length) return TIER_MAX_SPELLS[TIER_MAX_SPELLS.length - 1];
        return TIER_MAX_SPELLS[tier];
    }

    /** Converts a registry ID to a human-readable title (e.g. "mevo:mana_shoot" → "Mana Shoot"). */
    private static String formatId(String id) {
        // Strip namespace prefix if present
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // Replace underscores with spaces, then title-case each word
        String[] words = path.replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // Empty words, from doubled or edge underscores, are skipped. Only the first letter is
            // uppercased.
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0)))
                  .append(w.length() > 1 ? w.substring(1) : "")
                  .append(' ');
            }
        }
        // trim drops the trailing space left by the loop.
        return sb.toString().trim();
    }
}
