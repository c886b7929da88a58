package de.solvibex.mevo.abilities.racial;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.form.FormManager;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Bat form: shifts the player into bat form.
 * Press once to enter, press again to exit.
 */
public class FormBatAbility extends Ability {

    /**
     * Marked as a form ability and not usable by NPCs.
     */
    public FormBatAbility() {
        super("form_bat", 1.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags    = Set.of(AbilityTag.FORM);
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        // The check covers any form, not only bat form, so pressing this while in another form
        // exits it.
        if (FormManager.isInForm(sp)) {
            FormManager.exit(sp);
        } else {
            // Enters bat form only when the player is in no form at all.
            FormManager.enter(sp, "mevo:bat_form");
        }
    }

    /** Force-exits the player's current form. */
    public static void exitForm(ServerPlayer sp) {
        // Exits whatever form the player is in, not only bat form.
        FormManager.exit(sp);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    /**
     * Reports the ability as selectable even though it extends Ability rather than
     * SelectableAbility.
     */
    @Override
    public boolean isSelectable() { return true; }
}
