/*
 * Fires a piercing wind blade entity along the shooter's look direction for both players and NPCs.
 * Both entry points call launch, which scales the shooter's attack damage, configures the blade
 * through its builder, places it and adds it to the level.
 */
package de.solvibex.mevo.abilities.spiritual.death;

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

public class WindBladeAbility extends Ability {

	private static final float DAMAGE_MULTIPLIER = 2.8f;
	/** Launches a piercing wind blade. */
	public WindBladeAbility() {
		super("wind_blade", 2.0f, 20, Set.of());
		this.canBeUsedByNPC = true;
		this.hasOptimalDistance = true;
		this.optimalDistance = 9.0f;
		this.abilityProperties = Set.of(AbilityProperty.WIND);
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
		// Falls back to 2.0 when the shooter has no attack damage attribute; for example 2.0 × 2.8
		// = 5.6 damage.
		float damage = (attr != null ? (float) attr.getValue() : 2.0f) * DAMAGE_MULTIPLIER;

		Vec3 dir = shooter.getLookAngle().normalize();
		// Spawns one block ahead of the eyes along the look direction, outside the shooter's own
		// body.
		Vec3 spawnPos = shooter.getEyePosition().add(dir);

		ElementalBladeEntity blade = new ElementalBladeEntity.Builder(level, shooter)
				.damage(damage)
				.color(0.90f, 0.95f, 1.0f)   // near-white with a faint blue tint
				.trail(ParticleTypes.CLOUD)
				.scale(1.0f)
				.pierce(3)
				.property(AbilityProperty.WIND)
				.build();

		// The position is set before addFreshEntity so the blade enters the world at spawnPos;
		// shoot then gives it motion along dir with the arguments 1.4 and 0.0.
		blade.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
		blade.shoot(dir.x, dir.y, dir.z, 1.4f, 0.0f);
		level.addFreshEntity(blade);
	}
}
