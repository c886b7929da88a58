/*
 * Releases an ElementCircleEntity from the player's eyes along their look direction, carrying the
 * spirit types they currently have summoned. The spirits are desummoned as the circle is created,
 * so the ability needs at least one active spirit and only works for server players; NPC use does
 * nothing.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.entity.custom.ElementCircleEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CircleOfElementsAbility extends Ability {

    public CircleOfElementsAbility() {
        super("circle_of_elements", 0f, 75, Set.of());
        canBeUsedByNPC = false;
        abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // The circle entity takes a ServerPlayer, so any other player type returns early.
        if (!(player instanceof ServerPlayer sp)) return;
        UUID id = player.getUUID();
        // Read before desummonAll so the circle still receives the types that were active.
        Set<SpiritManager.SpiritType> active = SpiritManager.getActiveTypes(id);

        if (active.isEmpty()) {
            player.displayClientMessage(Component.literal("Summon a spirit first!")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Circle starts at eye level, facing the look direction
        Vec3 spawnPos = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();

        // The active spirits are consumed by the circle
        SpiritManager.desummonAll(id, level);

        ElementCircleEntity circle = new ElementCircleEntity(level, sp, spawnPos, direction, active);

        level.addFreshEntity(circle);
        player.displayClientMessage(Component.literal("Circle of Elements released!")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Left empty because the constructor disables NPC use.
     */
    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    @Override public boolean isSelectable() { return true; }
}
