package de.solvibex.mevo.abilities;

import de.solvibex.mevo.abilities.core.Ability;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Base class for always-on passive abilities that tick every game tick.
 *
 * <p>Passive abilities:
 * <ul>
 *   <li>Cannot be selected via the ability selection GUI.</li>
 *   <li>Have no mana cost or cooldown.</li>
 *   <li>Have their {@link #onPassiveTick} called by {@link PassiveAbilityHandler}
 *       every server tick while the player knows the ability.</li>
 * </ul>
 */
public abstract class PassiveAbility extends Ability {

    /**
     * @param id           unique ability identifier
     * @param allowedRaces the races allowed to know this ability
     */
    protected PassiveAbility(String id, Set<String> allowedRaces) {
        // The 0f and 0 passed here fill the cost and cooldown slots, which keeps the class rule
        // that passives have no mana cost and no cooldown.
        super(id, 0f, 0, allowedRaces);
    }

    /**
     * Called once per game tick by {@link PassiveAbilityHandler} while the player
     * knows this ability.
     *
     * @param player the player wearing/having this passive
     * @param level  the server level the player is in
     */
    public abstract void onPassiveTick(ServerPlayer player, ServerLevel level);

    /** Passive abilities are never manually selectable. */
    @Override
    public final boolean isSelectable() {
        // Final, so no subclass can make a passive appear in the selection GUI.
        return false;
    }

    /** No manual cast action for passive abilities. */
    @Override
    protected final void execute(Player player, ServerLevel level) {
        // no-op – passives are handled exclusively via onPassiveTick
    }
}
