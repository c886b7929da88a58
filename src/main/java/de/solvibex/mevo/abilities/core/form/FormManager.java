package de.solvibex.mevo.abilities.core.form;

import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.FormDataComponent;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.network.packets.toClient.SyncAvatarStatePacket;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;
import de.solvibex.mevo.shapeshifting.ShapeShiftingUtil;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side manager for entering/exiting human-like Forms (e.g. Morph).
 *
 * <p>A Form is semantically different from a Shape:</p>
 * <ul>
 *   <li><b>Shape</b>  – visual body only. Player picks one, no slot swap, no passives.</li>
 *   <li><b>Form</b>   – ability/animation state. Replaces the equipped slots with the
 *       form's active abilities and swaps all LINE passives for the form's own.
 *       The original slots and passives are restored on exit.</li>
 * </ul>
 */
public class FormManager {

    /**
     * Enters a form (e.g. morph).
     * <ol>
     *   <li>Saves current slots + all LINE passives into {@link FormDataComponent}.</li>
     *   <li>Removes old LINE passives, adds form's passives.</li>
     *   <li>Clears all slots, equips the form's active abilities from slot 0 and selects slot 0.</li>
     *   <li>Applies the form's shape, or resets the shape if the form has none.</li>
     *   <li>Sends {@link SyncAvatarStatePacket} and syncs player data to client.</li>
     * </ol>
     *
     * @return false if formKey unknown or player already in that form
     */
    public static boolean enter(ServerPlayer player, String formKey) {
        // An unknown key returns false before any player data is read or changed.
        FormRegistry.FormEntry entry = FormRegistry.get(formKey).orElse(null);
        if (entry == null) return false;

        FormDataComponent formData = player.getData(AttachmentRegistry.FORM_DATA.get());
        PlayerMevoData mevoData    = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Re-entering the active form is refused. Otherwise the form's own slots and passives
        // would be saved as the "original" state and the real layout would be lost.
        if (formData.isInForm() && formData.getActiveFormKey().equals(formKey)) return false;

        // Exit current form first (no shape reset — we are going straight into the new one)
        if (formData.isInForm()) {
            // Leaving the old form first restores its saved slots and passives. The snapshot below
            // then captures the pre-form layout rather than the previous form's abilities. The
            // shape is not reset here because the new form sets it below.
            exitInternal(player, formData, mevoData, false);
        }

        // --- Save current state ---
        String[] currentSlots = mevoData.getEquippedSlots();
        // Passives are recognised only by the "_passive" suffix. Known abilities without it stay
        // known while in the form.
        List<String> currentPassives = mevoData.getKnownAbilities().stream()
                .filter(id -> id.endsWith("_passive"))
                .toList();
        // The snapshot must be taken before the passives are removed and the slots cleared below.
        formData.enterForm(formKey, currentSlots, currentPassives.toArray(new String[0]));

        // --- Remove old LINE passives, add form's passives ---
        currentPassives.forEach(mevoData::removeKnownAbility);
        entry.passiveAbilities().forEach(mevoData::addKnownAbility);

        // --- Swap slots ---
        mevoData.clearAllSlots();

        List<String> actives = entry.activeAbilities();
        // Only the first 10 actives are equipped and any extras are ignored. Slots past the form's
        // list stay cleared.
        for (int i = 0; i < actives.size() && i < 10; i++) {
            mevoData.setEquippedSlot(i, actives.get(i));
        }

        // Selection is forced to slot 0 so it points at the first form ability rather than a
        // possibly empty old slot.
        mevoData.setSelectedSlot(0);

        // --- Apply shape if specified ---
        if (entry.shapeKey() != null) {
            ShapeShiftingUtil.shapeShift(player, entry.shapeKey());
        } else {
            ShapeShiftingUtil.resetShape(player);
        }

        // --- Sync ---
        PacketDistributor.sendToPlayer(player, new SyncAvatarStatePacket(true));
        PacketHandler.syncPlayerData(player);
        return true;
    }

    /**
     * Exits the current form, restoring the original slot layout and LINE passives.
     * No-op if the player is not in a form.
     */
    public static void exit(ServerPlayer player) {
        FormDataComponent formData = player.getData(AttachmentRegistry.FORM_DATA.get());
        if (!formData.isInForm()) return;

        PlayerMevoData mevoData = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        exitInternal(player, formData, mevoData, true);
    }

    private static void exitInternal(ServerPlayer player, FormDataComponent formData,
                                     PlayerMevoData mevoData, boolean restoreShape) {
        String[] savedSlots    = formData.getSavedSlots();
        String[] savedPassives = formData.getSavedPassives();

        // Remove form's passives
        String currentFormKey = formData.getActiveFormKey();
        // Form passives are removed through AbilityHandler. If the form key is no longer
        // registered, nothing is removed here.
        FormRegistry.get(currentFormKey).ifPresent(entry ->
                entry.passiveAbilities().forEach(id -> AbilityHandler.removeAbility(player, id))
        );

        // Clear form state immediately so isInForm() returns false
        formData.clear();

        // Restore original passives
        for (String passive : savedPassives) {
            // The saved passives are re-added after the form's passives are removed, so a passive
            // present in both ends up known.
            mevoData.addKnownAbility(passive);
        }

        // Restore entire original slot layout
        mevoData.clearAllSlots();

        // The same 10-slot cap applies as on entry. Any saved slots beyond index 9 are dropped.
        for (int i = 0; i < savedSlots.length && i < 10; i++) {
            mevoData.setEquippedSlot(i, savedSlots[i]);
        }

        // This is false when switching between forms, so the race shape is not applied just before
        // the next form sets its own shape.
        if (restoreShape) {
            RaceShapeManager.applyShapeForRace(player);
        }

        // --- Sync ---
        PacketDistributor.sendToPlayer(player, new SyncAvatarStatePacket(false));
        // The client is told the avatar state is off and receives the restored slots.
        PacketHandler.syncPlayerData(player);
    }

    /** Whether the player is currently in any form. */
    public static boolean isInForm(ServerPlayer player) {
        return player.getData(AttachmentRegistry.FORM_DATA.get()).isInForm();
    }

    /** Returns the current form key. */
    public static String getActiveFormKey(ServerPlayer player) {
        return player.getData(AttachmentRegistry.FORM_DATA.get()).getActiveFormKey();
    }

    /** Returns the FormDataComponent for a player. */
    public static FormDataComponent getData(ServerPlayer player) {
        return player.getData(AttachmentRegistry.FORM_DATA.get());
    }
}
