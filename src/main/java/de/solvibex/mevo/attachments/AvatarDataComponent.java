/*
 * Holds a player's avatar-form state: whether the form is active, the UUIDs of the body player and
 * the avatar entity, the ability behind it, the body's position and health, and the ability slots
 * and passives saved beforehand. enterForm records the form fields, and the saved arrays are set
 * separately through their setters. clear resets the form but leaves position and health until the
 * next enterForm overwrites them. Everything round-trips through NBT, with the arrays stored as
 * comma-joined strings.
 */
package de.solvibex.mevo.attachments;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class AvatarDataComponent implements INBTSerializable<CompoundTag> {

    // Serverseitig gespeichert — wer ist in Avatar-Form, wer ist der Body
    private boolean inAvatarForm = false;
    private java.util.UUID bodyUUID = null; // Body-Spieler UUID
    private java.util.UUID avatarUUID = null; // Avatar-Entity UUID
    private String abilityId = null;

    /** Gespeicherte Passives */
    private String[] savedPassives = new String[0];
    /**
     * Returns the stored array itself, so changes made by the caller alter this component.
     */
    public String[] getSavedPassives() { return savedPassives; }
    /**
     * Copies the input so later changes by the caller do not leak in; a null argument throws here.
     */
    public void setSavedPassives(String[] p) { savedPassives = p.clone(); }

    /** Gespeicherte Ability-Slots vor dem Avatar-Eintritt. */
    private String[] savedSlots = new String[0];
    public String[] getSavedSlots() { return savedSlots; }
    public void setSavedSlots(String[] slots) { savedSlots = slots.clone(); }

    private double bodyX, bodyY, bodyZ;
    // Health des Bodies vor dem Transform
    private float bodyHealth = 20f;

    public boolean isInAvatarForm() {
        return inAvatarForm;
    }

    public java.util.UUID getBodyUUID() {
        return bodyUUID;
    }

    public java.util.UUID getAvatarUUID() {
        return avatarUUID;
    }

    public String getAbilityId() {
        return abilityId;
    }

    public double getBodyX() {
        return bodyX;
    }

    public double getBodyY() {
        return bodyY;
    }

    public double getBodyZ() {
        return bodyZ;
    }

    public float getBodyHealth() {
        return bodyHealth;
    }

    public void enterForm(java.util.UUID bodyUUID, java.util.UUID avatarUUID, String abilityId,
            double bx, double by, double bz, float health) {
        this.inAvatarForm = true;
        this.bodyUUID     = bodyUUID;
        this.avatarUUID   = avatarUUID;
        this.abilityId    = abilityId;
        this.bodyX        = bx;
        this.bodyY        = by;
        this.bodyZ        = bz;
        this.bodyHealth   = health;
    }

    /** Setzt die Entity-UUID des Avatars. */
    public void setAvatarUUID(java.util.UUID uuid) {
        // Replaces only the avatar UUID; inAvatarForm and every other field stay as they are.
        this.avatarUUID = uuid;
    }

    public void clear() {
        inAvatarForm = false;
        bodyUUID = null;
        avatarUUID = null;
        abilityId = null;
        savedSlots = new String[0];
        savedPassives = new String[0];
    }

    @Override
    public @org.jetbrains.annotations.UnknownNullability CompoundTag serializeNBT(
            HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("inAvatarForm", inAvatarForm);
        if (bodyUUID != null)   tag.putUUID("bodyUUID",   bodyUUID);
        if (avatarUUID != null) tag.putUUID("avatarUUID", avatarUUID);
        if (abilityId != null)  tag.putString("abilityId", abilityId);
        // Entries must not contain commas, since they are joined with one and split on it when
        // read back; an empty array writes no key.
        if (savedSlots != null && savedSlots.length > 0) tag.putString("savedSlots", String.join(",", savedSlots));
        if (savedPassives != null && savedPassives.length > 0) tag.putString("savedPassives", String.join(",", savedPassives));
        tag.putDouble("bodyX", bodyX);
        tag.putDouble("bodyY", bodyY);
        tag.putDouble("bodyZ", bodyZ);
        tag.putFloat("bodyHealth", bodyHealth);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        inAvatarForm = tag.getBoolean("inAvatarForm");
        // hasUUID is checked because serializeNBT omits UUIDs that are null, and those read back
        // as null.
        bodyUUID     = tag.hasUUID("bodyUUID")   ? tag.getUUID("bodyUUID")   : null;
        avatarUUID   = tag.hasUUID("avatarUUID")  ? tag.getUUID("avatarUUID") : null;
        abilityId    = tag.contains("abilityId")  ? tag.getString("abilityId") : null;

        // A missing key leaves the current array unchanged rather than resetting it.
        if (tag.contains("savedSlots")) {
            String raw = tag.getString("savedSlots");
            // Limit -1 keeps trailing empty slots, so "a,,b," reads back as four entries; a single
            // empty entry is written as "" and comes back as an empty array.
            savedSlots = raw.isEmpty() ? new String[0] : raw.split(",", -1);
        }
        if (tag.contains("savedPassives")) {
            String raw = tag.getString("savedPassives");
            savedPassives = raw.isEmpty() ? new String[0] : raw.split(",", -1);
        }
        bodyX      = tag.getDouble("bodyX");
        bodyY      = tag.getDouble("bodyY");
        bodyZ      = tag.getDouble("bodyZ");
        bodyHealth = tag.getFloat("bodyHealth");
    }
}
