/*
 * Reports a player's race evolution options to the caster as chat lines. execute picks the nearest
 * other player the caster is looking at, falling back to the caster. revealRequirements then reads
 * that subject's data, looks up its race and lists each evolution path. Under each path it prints
 * the progress text for every requirement, computed against the subject rather than the caster.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.EvolutionPath;
import de.solvibex.mevo.race.Race;
import de.solvibex.mevo.race.RaceRegistry;
import de.solvibex.mevo.race.evolution.EvolutionRequirement;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Show a player's possible evolution paths and their requirements.
 *
 * No direct strength benefit.
 *
 * Cast: reveal all evolution paths of the player's own race.
 * Cast while looking at another player: reveal that player's evolution paths.
 */
public class DivinationChangeAbility extends Ability {

    /**
     * Half-width of the search box around the caster's eyes. The box is a cube, so a target near a
     * corner can be farther than 20 blocks away.
     */
    private static final float TARGET_RANGE = 20f;

    public DivinationChangeAbility() {
        super("divination_change", 5.0f, 20, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.DIVINATION);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        ServerPlayer target = getLookTarget(sp, level);
        if (target == null) target = sp; // default to self if no target

        revealRequirements(sp, target, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override
    public boolean isSelectable() { return true; }

    /**
     * Messages always go to the diviner, while the data and the progress come from the subject.
     * The wording switches between "You" and the subject's profile name depending on whether they
     * are the same player.
     */
    private static void revealRequirements(ServerPlayer diviner, ServerPlayer subject, ServerLevel level) {
        PlayerMevoData data = subject.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        if (!data.hasRace()) {
            diviner.sendSystemMessage(Component.literal(
                    subject == diviner ? "You have no race yet." : subject.getGameProfile().getName() + " has no race.")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        String raceId = data.getRaceId();
        Race race = RaceRegistry.getRace(raceId).orElse(null);
        // A race id with no registry entry ends the cast without any message.
        if (race == null) return;

        List<EvolutionPath> paths = race.getEvolutionPaths();
        String subjectName = subject == diviner ? "You" : subject.getGameProfile().getName();

        // A race with no evolution paths is reported as the final tier.
        if (paths.isEmpty()) {
            diviner.sendSystemMessage(Component.literal(
                    subjectName + " " + (subject == diviner ? "are" : "is") + " at max tier — no further evolution.")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }

        diviner.sendSystemMessage(Component.literal("── Divination: Change ──").withStyle(ChatFormatting.DARK_PURPLE));
        diviner.sendSystemMessage(Component.literal(
                subjectName + (subject == diviner ? " sense" : " senses") + " the path ahead:").withStyle(ChatFormatting.LIGHT_PURPLE));

        for (EvolutionPath path : paths) {
            // Falls back to the raw target id when that race is not registered.
            String targetName = RaceRegistry.getRace(path.getTargetRaceId())
                    .map(r -> r.getDisplayName().getString())
                    .orElse(path.getTargetRaceId());
            diviner.sendSystemMessage(Component.literal("  → " + targetName + ":").withStyle(ChatFormatting.AQUA));
            for (EvolutionRequirement req : path.getRequirements()) {
                Component progress = req.getProgressDescription(subject, data);
                diviner.sendSystemMessage(Component.literal("    • ").append(progress).withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Candidates are other players in the box whose body midpoint lies inside a cone around the
     * look direction. A dot product above 0.97 means roughly 14 degrees off centre. The candidate
     * nearest the caster wins, and the result is null when none qualifies.
     */
    private static ServerPlayer getLookTarget(ServerPlayer player, ServerLevel level) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();

        return level.getEntitiesOfClass(ServerPlayer.class,
                        new AABB(
                                eye.x - TARGET_RANGE, eye.y - TARGET_RANGE, eye.z - TARGET_RANGE,
                                eye.x + TARGET_RANGE, eye.y + TARGET_RANGE, eye.z + TARGET_RANGE),
                        e -> e != player)
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2.0f, 0)
                        .subtract(eye).normalize().dot(look) > 0.97)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }
}
