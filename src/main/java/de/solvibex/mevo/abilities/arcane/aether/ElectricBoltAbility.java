/*
 * Player and NPC casts both go through launch, which spawns one ElectricBoltEntity along the
 * shooter's look direction. Its damage scales with the shooter's attack damage attribute. The
 * bolt's motion and hits are left to that entity, which is given the spawn point, direction,
 * MAX_DISTANCE and damage.
 */
package de.solvibex.mevo.abilities.arcane.aether;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.entity.custom.ElectricBoltEntity;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ElectricBoltAbility extends Ability {

    /**
     * Applied to the attack damage attribute: an attribute of 4.0 gives 8.8 damage.
     */
    private static final float DAMAGE_MULTIPLIER = 2.2F;
    /**
     * Passed to the bolt entity as its distance limit.
     */
    private static final float MAX_DISTANCE      = 20.0F;

    public ElectricBoltAbility() {
        super("electric_bolt", 1.5F, 15, Set.of());
        this.canBeUsedByNPC      = true;
        this.hasOptimalDistance  = true;
        // Below MAX_DISTANCE, so an NPC aiming from this range stays well inside the bolt's reach.
        this.optimalDistance     = 14.0F;
        this.abilityProperties   = Set.of(AbilityProperty.LIGHTNING);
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
        // A shooter without the attribute falls back to 2.0, so the bolt still deals 4.4.
        float damage = (attr != null ? (float) attr.getValue() : 2.0F) * DAMAGE_MULTIPLIER;

        // Spawn one block in front of the shooter's eyes
        Vec3 start     = shooter.getEyePosition().add(shooter.getLookAngle().normalize());
        // Normalised so the entity gets a unit direction regardless of the look vector's length.
        Vec3 direction = shooter.getLookAngle().normalize();

        ElectricBoltEntity bolt = new ElectricBoltEntity(level, shooter, start, direction, MAX_DISTANCE, damage);
        level.addFreshEntity(bolt);
    }
}
