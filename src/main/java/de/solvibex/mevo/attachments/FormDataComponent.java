/*
 * Records whether a player is in a form, which form key is active, and the ability slots and
 * passives saved when the form was entered, and saves this as NBT. enterForm takes copies of the
 * current arrays, and clear empties everything again.
 */
package de.solvibex.mevo.attachments;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

public class FormDataComponent implements INBTSerializable<CompoundTag> {

    private boolean inForm = false;
    private String activeFormKey = "";

    // Gespeicherte Slots + Passives vor dem Formenwechsel
    private String[] savedSlots   = new String[0];
    private String[] savedPassives = new String[0];

    public boolean isInForm()            { return inForm; }
    public String  getActiveFormKey()    { return activeFormKey; }
    /**
     * Both getters return the stored arrays themselves, not copies.
     */
    public String[] getSavedSlots()      { return savedSlots; }
    public String[] getSavedPassives()   { return savedPassives; }

    public void enterForm(String formKey, String[] currentSlots, String[] currentPassives) {
        this.inForm        = true;
        this.activeFormKey = formKey;
        // Cloning keeps later changes to the caller's arrays out of the snapshot; null arrays
        // throw here.
        this.savedSlots    = currentSlots.clone();
        this.savedPassives = currentPassives.clone();
    }

    public void clear() {
        inForm        = false;
        activeFormKey = "";
        savedSlots    = new String[0];
        savedPassives = new String[0];
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("inForm", inForm);
        tag.putString("activeFormKey", activeFormKey);
        // An empty array writes no key, and entries must not contain commas, as they are joined
        // with one.
        if (savedSlots.length > 0)
            tag.putString("savedSlots", String.join(",", savedSlots));
        if (savedPassives.length > 0)
            tag.putString("savedPassives", String.join(",", savedPassives));
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        inForm        = tag.getBoolean("inForm");
        activeFormKey = tag.getString("activeFormKey");
        // Without the key the current array is kept; limit -1 keeps trailing empty entries when
        // splitting.
        if (tag.contains("savedSlots")) {
            String raw = tag.getString("savedSlots");
            savedSlots = raw.isEmpty() ? new String[0] : raw.split(",", -1);
        }
        if (tag.contains("savedPassives")) {
            String raw = tag.getString("savedPassives");
            savedPassives = raw.isEmpty() ? new String[0] : raw.split(",", -1);
        }
    }
}
