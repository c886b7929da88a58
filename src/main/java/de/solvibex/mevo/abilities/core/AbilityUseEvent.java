package de.solvibex.mevo.abilities.core;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus when a player is about to use an ability; cancelling stops the use. */
public class AbilityUseEvent extends Event implements ICancellableEvent {

    private final Player player;
    private final Ability ability;

    public AbilityUseEvent(Player player, Ability ability) {
        this.player = player;
        this.ability = ability;
    }

    public Player getPlayer() {
        return player;
    }

    public Ability getAbility() {
        return ability;
    }
}
