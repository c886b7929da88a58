/*
 * Stores whether its holder is hosted and the UUID of the host, and saves both to NBT and loads
 * them back. The flag and the UUID are set separately, so one can be set without the other.
 */
package de.solvibex.mevo.attachments;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class HostedComponent implements INBTSerializable<CompoundTag> {

    private boolean isHosted = false;
    private java.util.UUID hostUUID = null;

    public boolean isHosted() {
        return isHosted;
    }

    public void setHosted(boolean hosted) {
        // Leaves hostUUID unchanged.
        isHosted = hosted;
    }

    public java.util.UUID getHostUUID() {
        return hostUUID;
    }

    public void setHostUUID(java.util.UUID uuid) {
        this.hostUUID = uuid;
    }

    @Override
    public @org.jetbrains.annotations.UnknownNullability CompoundTag serializeNBT(
            HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("isHosted", isHosted);
        // A null UUID writes no key; deserializeNBT checks hasUUID and restores null in that case.
        if (hostUUID != null)
            tag.putUUID("hostUUID", hostUUID);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        isHosted = tag.getBoolean("isHosted");
        hostUUID = tag.hasUUID("hostUUID") ? tag.getUUID("hostUUID") : null;
    }
}
