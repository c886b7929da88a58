package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * This class adds no behaviour beyond an empty tick hook, so holding this ability changes nothing
 * here.
 */
public class PhysicalCreaturePassive extends PassiveAbility {

    public PhysicalCreaturePassive(Set<String> allowedRaces) {
        super("physical_creature_passive", allowedRaces);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // No per-tick work; this passive just marks this player as a physical creature.
    }
}
