/*
 * Holds the client's copy of party state in static fields. update overwrites all of it from the
 * latest SyncPartyDataPacket, and the getters read it.
 */
package de.solvibex.mevo.party;

import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client-seitiger Cache fuer Party-Daten – gefuellt durch SyncPartyDataPacket.
 */
public class ClientPartyCache {

    private static boolean inParty = false;
    private static UUID leaderUUID = null;
    private static final List<SyncPartyDataPacket.MemberInfo> members = new ArrayList<>();

    public static void update(SyncPartyDataPacket pkt) {
        inParty    = pkt.inParty();
        leaderUUID = pkt.leaderUUID();
        members.clear();
        // A null member list leaves the cache with zero members instead of failing.
        if (pkt.members() != null) members.addAll(pkt.members());
    }

    public static boolean isInParty() { return inParty; }
    public static UUID getLeaderUUID() { return leaderUUID; }
    public static List<SyncPartyDataPacket.MemberInfo> getMembers() {
        // This is a read-only view of the live list, so its contents change after the next update.
        return Collections.unmodifiableList(members);
    }

    /**
     * Returns false for a null argument or when no leader is known.
     */
    public static boolean isLeader(UUID uuid) {
        return uuid != null && uuid.equals(leaderUUID);
    }
}
