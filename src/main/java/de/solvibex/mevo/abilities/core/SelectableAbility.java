package de.solvibex.mevo.abilities.core;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Base class for abilities whose behaviour depends on a sub-ability chosen by the player.
 *
 * <p>The selected index is read from {@link AbilityHandler#getSelectedSubAbility} on each cast.
 * Subclasses implement {@link #castSubAbility} to execute whichever sub-ability is chosen.
 *
 * <p>Subclasses must override {@link #getSubAbilityNames()} to return the list of selectable names.
 * If this list is empty, casting does nothing unless {@link #execute} is overridden.
 */
public abstract class SelectableAbility extends Ability {

    protected SelectableAbility(String id, float cooldownSecs, int manaCost, Set<String> allowedRaces) {
        super(id, cooldownSecs, manaCost, allowedRaces);
    }

    /**
     * Returns the ordered list of selectable sub-ability names.
     * Return an empty array if this ability has no sub-abilities.
     */
    public String[] getSubAbilityNames() { return new String[0]; }

    /**
     * Execute the sub-ability at {@code index} within {@link #getSubAbilityNames()}.
     * The index is capped at the last entry.
     */
    protected void castSubAbility(Player player, ServerLevel serverLevel, int index) {}

    @Override
    protected void execute(Player player, ServerLevel serverLevel) {
        String[] names = getSubAbilityNames();
        if (names.length > 0) {
            // The selection is read fresh on every cast, so a change applies to the next use.
            int index = AbilityHandler.getSelectedSubAbility(player, getId());
            // Only the upper bound is clamped: with 3 names, index 5 becomes 2. A negative index
            // is passed through unchanged.
            castSubAbility(player, serverLevel, Math.min(index, names.length - 1));
        }
    }

    /**
     * Calls getSubAbilityNames each time, so overrides should be cheap to call.
     */
    public boolean hasSubAbilities() { return getSubAbilityNames().length > 0; }

    public int getSubAbilityCount() { return getSubAbilityNames().length; }

    /**
     * Final, so no subclass can opt out of being selectable.
     */
    @Override
    public final boolean isSelectable() { return true; }
}
