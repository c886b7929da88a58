/*
 * A healing area ability. A player caster heals every living player found in a box around its own
 * bounding box, and puts out their fire. The caster lies in that box, so it is healed too. An NPC
 * caster treats only itself. Both paths share one per-target routine that heals, clears fire, and
 * plays splash particles and a bubble sound at the target.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Soothe — the water elemental's gentle tide.
 *
 * Restores 2 HP to the caster and every other player within 5 blocks and puts out their fire.
 *
 * NPC: soothes itself.
 */
public class SootheAbility extends Ability {

    private static final float HEAL_AMOUNT = 2.0f;
    /**
     * Added on every side of the caster's bounding box, so the search region is a box, not a
     * sphere; a player near a corner of it can be more than 5 blocks away and still be healed.
     */
    private static final double RADIUS = 5.0;

    public SootheAbility() {
        super("soothe", 8.0f, 20, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        AABB area = player.getBoundingBox().inflate(RADIUS);
        // The filter drops dead players. The caster matches as well, so it is healed exactly once
        // along with everyone else.
        for (Player target : level.getEntitiesOfClass(Player.class, area, LivingEntity::isAlive)) {
            soothe(target, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        soothe(npc, level);
    }

    private static void soothe(LivingEntity target, ServerLevel level) {
        target.heal(HEAL_AMOUNT);
        target.clearFire();
        level.sendParticles(ParticleTypes.SPLASH, target.getX(), target.getY() + 1.0, target.getZ(),
                12, 0.4, 0.5, 0.4, 0.05);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.2f);
    }
}
