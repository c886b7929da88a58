/*
 * Toggles one summoned human NPC per player. The first use spawns a non-hostile NPC of the
 * caster's race two blocks ahead along the look direction, then records its UUID with
 * AbilityTagHandler under this ability's id. The next use finds that record, clears it and
 * discards the NPC. If the recorded NPC is missing or dead, the record is still cleared and a
 * fresh one is spawned in the same call. NPC casters do nothing.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.HumanNPCEntity;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Summon Homunculus — the alchemist breathes life into an artificial human of its own kind.
 *
 * Use: a friendly homunculus (a human NPC of the caster's race) appears beside the caster and
 * fights monsters. Use again: the homunculus dissolves. One homunculus at a time.
 */
public class SummonHomunculusAbility extends Ability {

    /**
     * Serves as both the ability id and the key for the summon record, so the register, lookup and
     * clear calls all refer to the same entry.
     */
    private static final String ABILITY_ID = "summon_homunculus";

    public SummonHomunculusAbility() {
        super(ABILITY_ID, 10.0f, 40, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        UUID id = player.getUUID();

        Optional<UUID> active = AbilityTagHandler.getActiveSummon(id, ABILITY_ID);
        if (active.isPresent()) {
            Entity homunculus = level.getEntity(active.get());
            // Cleared before the alive check, so a stale UUID (entity not found or dead) never
            // blocks a new summon; in that case control falls through to spawning.
            AbilityTagHandler.clearSummon(id, ABILITY_ID);
            if (homunculus != null && homunculus.isAlive()) {
                level.sendParticles(ParticleTypes.POOF, homunculus.getX(), homunculus.getY() + 1, homunculus.getZ(),
                        16, 0.3, 0.5, 0.3, 0.02);
                homunculus.discard();
                player.displayClientMessage(Component.literal("The homunculus dissolves.").withColor(0xFF88CCFF), true);
                return;
            }
        }

        Vec3 look = player.getLookAngle();
        // Only the horizontal parts of the look vector are used. Looking level places the NPC 2
        // blocks ahead, while looking straight down leaves it almost on the caster.
        double x = player.getX() + look.x * 2;
        double z = player.getZ() + look.z * 2;

        HumanNPCEntity homunculus = new HumanNPCEntity(ModEntities.HUMAN_NPC.get(), level);
        homunculus.setHostile(false);
        homunculus.setRaceId(player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId());
        homunculus.setCustomName(Component.literal("Homunculus"));
        homunculus.moveTo(x, player.getY(), z, player.getYRot(), 0f);
        level.addFreshEntity(homunculus);

        // This UUID is what the next use passes to level.getEntity to find the homunculus again.
        AbilityTagHandler.registerSummon(id, ABILITY_ID, homunculus.getUUID());

        level.sendParticles(ParticleTypes.ENCHANT, x, player.getY() + 1, z, 24, 0.4, 0.6, 0.4, 0.05);
        player.displayClientMessage(Component.literal("A homunculus takes shape.").withColor(0xFF88CCFF), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot use this ability
    }
}
