/*
 * Stores one player's party membership as a party id, a leader and an ordered member list, and
 * persists them to NBT. A null partyId means no party, and clear resets every field to that state.
 * createParty, joinParty and syncMembers replace the whole state. addMember and removeMember
 * adjust the list, and removeMember also hands over leadership or dissolves the party.
 */
package de.solvibex.mevo.party;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * NeoForge Data Attachment: Party-Zugehoerigkeit eines Spielers.
 * Alle Daten werden NBT-serialisiert.
 */
public class PartyData implements INBTSerializable<CompoundTag> {

    public static final int MAX_PARTY_SIZE = 5;

    private UUID partyId = null;    // null = keine Party
    private UUID leaderUUID = null;
    /**
     * Insertion order matters, because removeMember promotes the first entry when the leader
     * leaves.
     */
    private final List<UUID> members = new ArrayList<>();

    // ------------------------------------------------------------------ //
    //  Abfragen
    // ------------------------------------------------------------------ //

    public boolean isInParty() { return partyId != null; }
    public UUID getPartyId() { return partyId; }
    public UUID getLeaderUUID() { return leaderUUID; }
    public List<UUID> getMembers() { return Collections.unmodifiableList(members); }
    /**
     * Needs a non-null uuid, since equals is called on the argument.
     */
    public boolean isLeader(UUID uuid) { return uuid.equals(leaderUUID); }
    public boolean isMember(UUID uuid) { return members.contains(uuid); }
    public int size() { return members.size(); }

    // ------------------------------------------------------------------ //
    //  Mutationen
    // ------------------------------------------------------------------ //

    /** Spieler erstellt eine neue Party. */
    public void createParty(UUID creator) {
        // A fresh random id is created, and the creator becomes the sole member and the leader.
        this.partyId    = UUID.randomUUID();
        this.leaderUUID = creator;
        this.members.clear();
        this.members.add(creator);
    }

    /**
     * Setzt den eigenen Party-Zustand direkt auf die uebergebenen Werte.
     */
    public void joinParty(UUID partyId, UUID leaderUUID, List<UUID> members) {
        this.partyId    = partyId;
        this.leaderUUID = leaderUUID;
        this.members.clear();
        // The given list's elements are copied, so later changes to the caller's list do not reach
        // this object.
        this.members.addAll(members);
    }

    /** Aktualisiert oder setzt den Zustand komplett. */
    public void syncMembers(UUID partyId, UUID leaderUUID, List<UUID> ordered) {
        this.partyId    = partyId;
        this.leaderUUID = leaderUUID;
        this.members.clear();
        this.members.addAll(ordered);
    }

    /** Fuegt einen Spieler hinzu (nur wenn nicht schon enthalten). */
    public void addMember(UUID uuid) {
        // Duplicates are ignored, so each UUID appears at most once.
        if (!members.contains(uuid)) members.add(uuid);
    }

    /** Entfernt einen Spieler. Leert sich die Party → partyId = null; sonst erbt das erste Mitglied die Leitung. */
    public void removeMember(UUID uuid) {
        members.remove(uuid);
        if (members.isEmpty()) {
            clear();
        } else if (uuid.equals(leaderUUID)) {
            // Example: with members [A, B, C] and leader A, removing A leaves [B, C] and B becomes
            // leader. Removing the last member instead clears partyId and leader.
            leaderUUID = members.get(0);
        }
    }

    public void setLeader(UUID uuid) { this.leaderUUID = uuid; }

    public void clear() {
        partyId    = null;
        leaderUUID = null;
        members.clear();
    }

    // ------------------------------------------------------------------ //
    //  NBT (INBTSerializable)
    // ------------------------------------------------------------------ //

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // Null fields are left out rather than written, while members is written even when it is
        // empty.
        if (partyId    != null) tag.putString("partyId",    partyId.toString());
        if (leaderUUID != null) tag.putString("leaderUUID", leaderUUID.toString());
        ListTag list = new ListTag();
        for (UUID m : members) list.add(StringTag.valueOf(m.toString()));
        tag.put("members", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // An absent key leaves the current field value in place, and a malformed string makes
        // UUID.fromString throw IllegalArgumentException.
        if (tag.contains("partyId"))    partyId    = UUID.fromString(tag.getString("partyId"));
        if (tag.contains("leaderUUID")) leaderUUID = UUID.fromString(tag.getString("leaderUUID"));
        members.clear();
        // A missing list, or one that is not a list of strings, reads as empty and gives zero
        // members.
        ListTag list = tag.getList("members", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            members.add(UUID.fromString(list.getString(i)));
        }
    }
}
