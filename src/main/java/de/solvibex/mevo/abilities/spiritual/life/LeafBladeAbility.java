/*
 * Fires a green blade projectile from either a player or an NPC, with both entry points handing
 * the shooter to launch. launch derives damage from the shooter's attack damage attribute and
 * spawns the blade one block in front of the shooter's eyes. It then aims the blade along the look
 * direction and adds it to the level. The builder configures the blade to pierce 3 times and tags
 * it with the nature property.
 */
package de.solvibex.mevo.abilities.spiritual.life;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.entity.custom.ElementalBladeEntity;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Leaf Blade.
 * Fires a green crescent blade that pierces through up to 3 enemies.
 * Costs 20 SP.
 */
public class LeafBladeAbility extends Ability {

    /**
     * Scales the shooter's attack damage; an attack damage of 5 gives a 10-damage blade.
     */
    private static final float DAMAGE_MULTIPLIER = 2.0f;

    public LeafBladeAbility() {
        super("leaf_blade", 2.0f, 20, Set.of());
        // Enables the NPC path, so executeAsNPC can launch the same blade as a player would.
        this.canBeUsedByNPC = true;
        this.hasOptimalDistance = true;
        this.optimalDistance = 10f;
        this.abilityProperties = Set.of(AbilityProperty.NATURE);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        launch(player, level);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        launch(npc, level);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    private void launch(LivingEntity shooter, ServerLevel level) {
        AttributeInstance attr = shooter.getAttribute(Attributes.ATTACK_DAMAGE);
        // Entities without an attack damage attribute fall back to 2.0, which gives a 4.0-damage
        // blade.
        float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

        Vec3 look = shooter.getLookAngle().normalize();
        // Offsetting one normalized look vector puts the spawn point a block ahead of the eyes,
        // clear of the shooter's own head.
        Vec3 spawnPos = shooter.getEyePosition().add(look);

        ElementalBladeEntity blade = new ElementalBladeEntity.Builder(level, shooter)
                .damage(damage)
                .color(0.1f, 0.85f, 0.25f)
                .trail(ParticleTypes.HAPPY_VILLAGER)
                .scale(0.60f)
                .pierce(3)
                .property(AbilityProperty.NATURE)
                .build();

        // Position must be set before shoot and before the entity is added, otherwise the blade
        // would start at the builder's default location.
        blade.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        // Launches at speed 1.5 with zero inaccuracy, so the blade flies exactly along the look
        // vector.
        blade.shoot(look.x, look.y, look.z, 1.5f, 0f);
        level.addFreshEntity(blade);
    }
}
