package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.racial.avatarwisp.WispFormManager;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Wisp Form ability: leave your body behind and drift as a wisp.
 *
 * <ul>
 *   <li><b>Enter</b>: spawns an AI-disabled body shell at the player's position
 *       and shapeshifts the player into a wisp.</li>
 *   <li><b>Exit</b>: re-cast to return to your body.</li>
 * </ul>
 *
 * On exit the player is returned to the body's position with the health they had
 * when entering Wisp Form.
 */
public class WispFormAbility extends Ability {

    public WispFormAbility() {
        super("wisp_form", 5f, 0, Set.of("mevo:grimoire"));
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Any Player that is not a ServerPlayer returns here with no effect.
        if (!(player instanceof ServerPlayer sp)) return;

        // Recasting toggles: with an active session the player returns to the body, otherwise a
        // new session starts.
        if (WispFormManager.isInWispForm(sp)) {
            WispFormManager.exit(sp);
        } else {
            WispFormManager.enter(sp);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // Wisp Form is player-controlled; NPCs do not use it.
    }
}
