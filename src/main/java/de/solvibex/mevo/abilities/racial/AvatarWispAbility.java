/*
 * Toggles the player in and out of the Wisp avatar form through AvatarFormManager. A single press
 * exits if any avatar form is active, and otherwise enters "mevo:wisp" and grants that avatar's
 * abilities.
 */
package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.avatar.AvatarRegistry;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Wisp: form-shifts the player into Wisp.
 * Press once to enter, press again to exit.
 */
public class AvatarWispAbility extends Ability {

    public AvatarWispAbility() {
        super("avatar_wisp", 5.0f, 0, Set.of("mevo:grimoire"));
        this.canBeUsedByNPC = false;
        this.abilityTags    = Set.of(AbilityTag.AVATAR);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The check covers any avatar form, not only Wisp, so pressing this while in another
        // avatar form also exits it.
        if (AvatarFormManager.isInAvatarForm(sp)) {
            AvatarFormManager.exit(sp);
        } else {
            AvatarFormManager.enter(sp, "mevo:wisp", "avatar_wisp");
            // Abilities are granted only when the registry has an entry for "mevo:wisp"; without
            // one, the player still enters the form but gets no abilities.
            AvatarRegistry.getDirect("mevo:wisp")
                    .ifPresent(e -> AvatarFormManager.applyAvatarAbilities(sp, e.avatarAbilities()));
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
