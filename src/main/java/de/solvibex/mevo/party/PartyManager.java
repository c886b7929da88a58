/*
 * Tracks parties, leaders and pending invites in static concurrent maps shared by every player,
 * and mirrors each member's view into their PartyData attachment, which is then sent to that
 * player's client as a SyncPartyDataPacket. handleUse is the entry point: it accepts an invite the
 * target sent to the user, or else sends a new one. Accepting either adds the accepter to the
 * inviter's party or creates a two-member party led by the inviter. Leaving, kicking and
 * disbanding edit PARTIES and LEADERS first and then call syncAll, so online members' attachments
 * are rebuilt from the maps; tickHealthSync repeats that for every party to refresh health values.
 */
package de.solvibex.mevo.party;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Manages all party state: invites, joins, leaves, kicks.
 * All data is held server-side; clients receive it via {@link SyncPartyDataPacket}.
 */
public class PartyManager {

    /**
     * Counts the leader too; it is checked when the invite is sent and again on acceptance,
     * because the party can fill up in between.
     */
    private static final int MAX_SIZE = 5;
    /**
     * Milliseconds added to System.currentTimeMillis() to get an absolute expiry time; 10_000
     * matches the "10s" shown to the inviter.
     */
    private static final long INVITE_TIMEOUT = 10_000L;

    /** partyId → list of member UUIDs (leader is first). */
    private static final Map<UUID, List<UUID>> PARTIES = new ConcurrentHashMap<>();
    /** partyId → leader UUID. */
    private static final Map<UUID, UUID> LEADERS = new ConcurrentHashMap<>();
    /** inviter → (target, expiryMs). */
    private static final Map<UUID, Map.Entry<UUID, Long>> PENDING_INVITES = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Invite / join
    // -------------------------------------------------------------------------

    /**
     * Handles {@code user} using Party on {@code target}.
     * Either sends an invite or accepts one already pending from {@code target}.
     */
    public static void handleUse(ServerPlayer user, ServerPlayer target) {
        // Checking for an invite from target to user first means the invited player accepts by
        // using Party on the inviter, instead of sending a counter-invite. Example: A uses on B,
        // which stores A→B; B then uses on A, hasPendingInviteFrom(A, B) is true, and
        // acceptInvite(A, B) runs.
        if (hasPendingInviteFrom(target.getUUID(), user.getUUID())) {
            acceptInvite(target, user);
            return;
        }
        // inSameParty also requires the shared party id to still exist in PARTIES, so a stale id
        // in both attachments does not block a new invite.
        if (inSameParty(user, target)) {
            user.displayClientMessage(
                Component.literal("You are already in a party with " + target.getName().getString())
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        sendInvite(user, target);
    }

    /**
     * Each inviter has at most one pending invite, because the map is keyed by inviter; a second
     * invite replaces the first target.
     */
    private static void sendInvite(ServerPlayer from, ServerPlayer to) {
        // Refuse early if the inviter's party is already full
        PartyData fromData = from.getData(AttachmentRegistry.PARTY_DATA.get());
        if (fromData.isInParty()) {
            // A party id with no entry in PARTIES counts as an empty party, so the invite is
            // allowed.
            List<UUID> members = PARTIES.getOrDefault(fromData.getPartyId(), List.of());
            if (members.size() >= MAX_SIZE) {
                from.displayClientMessage(
                    Component.literal("Party is full! (max " + MAX_SIZE + ")")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
        }
        // The stored value is an absolute expiry timestamp, so later checks compare it directly
        // against the clock.
        PENDING_INVITES.put(from.getUUID(), Map.entry(to.getUUID(), System.currentTimeMillis() + INVITE_TIMEOUT));
        from.displayClientMessage(
            Component.literal("Party invite sent to " + to.getName().getString() + ". They have 10s to accept.")
                .withStyle(ChatFormatting.AQUA), true);
        to.displayClientMessage(
            Component.literal(from.getName().getString() + " invited you to their party! Use Party ability on them to accept.")
                .withStyle(ChatFormatting.AQUA), true);
        // Schedule expiry
        ServerScheduler.scheduleDelayed(200, () -> {
            // The task reads the map again when it runs and removes the entry only if it still
            // points at the same target and its expiry has passed, so a later invite to a
            // different player is left alone.
            Map.Entry<UUID, Long> entry = PENDING_INVITES.get(from.getUUID());
            if (entry != null && entry.getKey().equals(to.getUUID())
                    && System.currentTimeMillis() >= entry.getValue()) {
                PENDING_INVITES.remove(from.getUUID());
                from.displayClientMessage(
                    Component.literal("Party invite to " + to.getName().getString() + " expired.")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }, from.serverLevel());
    }

    /**
     * The invite is removed before any other check, so an acceptance that fails because the party
     * is full still uses it up.
     */
    private static void acceptInvite(ServerPlayer inviter, ServerPlayer accepter) {
        PENDING_INVITES.remove(inviter.getUUID());

        PartyData inviterData  = inviter.getData(AttachmentRegistry.PARTY_DATA.get());
        PartyData accepterData = accepter.getData(AttachmentRegistry.PARTY_DATA.get());

        // If accepter is already in a party, leave it first
        if (accepterData.isInParty()) leaveParty(accepter);

        // If the inviter's attachment names a party that PARTIES no longer holds, control falls
        // through to creating a new party.
        if (inviterData.isInParty() && PARTIES.containsKey(inviterData.getPartyId())) {
            // Add accepter to existing party
            UUID pid = inviterData.getPartyId();
            List<UUID> members = PARTIES.computeIfAbsent(pid, k -> new ArrayList<>());
            // By this point the accepter has already left any earlier party, so when the target
            // party is full they end up in no party.
            if (members.size() >= MAX_SIZE) {
                inviter.displayClientMessage(
                    Component.literal("Party is now full!").withStyle(ChatFormatting.RED), true);
                return;
            }
            members.add(accepter.getUUID());
            // syncAll writes the updated member list, party id and leader into every online
            // member's attachment, the accepter's included, and sends each of them a packet.
            syncAll(pid, inviter.getServer());
        } else {
            // Create new party
            UUID pid = UUID.randomUUID();
            // The inviter is added first and recorded as leader, so a new party starts with its
            // leader at index 0.
            List<UUID> members = new ArrayList<>();
            members.add(inviter.getUUID());
            members.add(accepter.getUUID());
            PARTIES.put(pid, members);
            LEADERS.put(pid, inviter.getUUID());
            syncAll(pid, inviter.getServer());
        }

        inviter.displayClientMessage(
            Component.literal(accepter.getName().getString() + " joined the party!")
                .withStyle(ChatFormatting.GREEN), true);
        accepter.displayClientMessage(
            Component.literal("You joined " + inviter.getName().getString() + "'s party!")
                .withStyle(ChatFormatting.GREEN), true);
    }

    // -------------------------------------------------------------------------
    // Leave / kick
    // -------------------------------------------------------------------------

    public static void leaveParty(ServerPlayer player) {
        PartyData data = player.getData(AttachmentRegistry.PARTY_DATA.get());
        if (!data.isInParty()) return;
        UUID pid = data.getPartyId();
        List<UUID> members = PARTIES.get(pid);
        // The attachment refers to a party that is no longer tracked, so only the player's own
        // copy is cleared and sent to the client.
        if (members == null) { data.clear(); syncPlayer(player); return; }
        // Removes by UUID value, not by index.
        members.remove(player.getUUID());

        // With no members left the party is disbanded; its loop finds an empty list, so the
        // leaving player is handled by the clear and sync below.
        if (members.isEmpty()) {
            disbandParty(pid, player.getServer());
        } else {
            UUID leader = LEADERS.get(pid);
            if (player.getUUID().equals(leader)) {
                // The list keeps join order, so the oldest remaining member leads. Example: [A, B,
                // C] with A leaving gives [B, C], and B becomes leader.
                LEADERS.put(pid, members.get(0)); // promote next member
            }
            syncAll(pid, player.getServer());
            player.displayClientMessage(
                Component.literal("You left the party.").withStyle(ChatFormatting.YELLOW), true);
        }
        // The attachment is cleared after syncAll, and the player is no longer in the list, so
        // this separate sync is what tells their client they have left.
        data.clear();
        syncPlayer(player);
    }

    /** Kick a member. Only the party leader can do this. */
    public static void kickMember(ServerPlayer leader, UUID targetUUID) {
        PartyData leaderData = leader.getData(AttachmentRegistry.PARTY_DATA.get());
        // Leadership is read from the caller's own attachment, not from LEADERS.
        if (!leaderData.isInParty() || !leaderData.isLeader(leader.getUUID())) return;
        UUID pid = leaderData.getPartyId();
        List<UUID> members = PARTIES.get(pid);
        if (members == null || !members.contains(targetUUID)) return;
        members.remove(targetUUID);

        // If the kicked player is offline, they are only dropped from the list here; their
        // attachment is not touched.
        ServerPlayer kicked = leader.getServer().getPlayerList().getPlayer(targetUUID);
        if (kicked != null) {
            kicked.getData(AttachmentRegistry.PARTY_DATA.get()).clear();
            syncPlayer(kicked);
            kicked.displayClientMessage(
                Component.literal("You were removed from the party.").withStyle(ChatFormatting.RED), true);
        }
        syncAll(pid, leader.getServer());
    }

    private static void disbandParty(UUID pid, MinecraftServer server) {
        // remove returns null when the party is already gone, so a repeated disband only clears
        // maps and messages no one.
        List<UUID> members = PARTIES.remove(pid);
        LEADERS.remove(pid);
        if (members == null || server == null) return;
        for (UUID uuid : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) {
                p.getData(AttachmentRegistry.PARTY_DATA.get()).clear();
                syncPlayer(p);
                p.displayClientMessage(
                    Component.literal("The party has been disbanded.").withStyle(ChatFormatting.YELLOW), true);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Sync helpers
    // -------------------------------------------------------------------------

    public static void syncAll(UUID pid, MinecraftServer server) {
        List<UUID> members = PARTIES.get(pid);
        UUID leader = LEADERS.get(pid);
        // Nothing is sent unless the party has both a member list and a leader.
        if (members == null || leader == null || server == null) return;
        for (UUID uuid : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) {
                PartyData data = p.getData(AttachmentRegistry.PARTY_DATA.get());
                // Each member gets a separate copy of the list, so later edits to the list in
                // PARTIES do not change attachments until the next sync.
                data.syncMembers(pid, leader, new ArrayList<>(members));
                syncPlayer(p);
            }
        }
    }

    /**
     * Builds the packet from the player's attachment, not from PARTIES, so it reflects whatever
     * the last syncMembers or clear left there.
     */
    private static void syncPlayer(ServerPlayer player) {
        PartyData data = player.getData(AttachmentRegistry.PARTY_DATA.get());
        List<SyncPartyDataPacket.MemberInfo> infos = new ArrayList<>();
        if (data.isInParty()) {
            MinecraftServer server = player.getServer();
            for (UUID uuid : data.getMembers()) {
                ServerPlayer online = server != null ? server.getPlayerList().getPlayer(uuid) : null;
                // Fall back to the UUID string if the player is offline and not in the
                // server's profile cache.
                String name = online != null
                    ? online.getName().getString()
                    : (server != null && server.getProfileCache().get(uuid).isPresent()
                        ? server.getProfileCache().get(uuid).get().getName()
                        : uuid.toString());
                // Health as a fraction of max health, for example 10 / 20 = 0.5; offline members
                // report 0.
                float healthPct = online != null ? online.getHealth() / online.getMaxHealth() : 0f;
                boolean isOnline = online != null;
                boolean isLeader = uuid.equals(data.getLeaderUUID());
                infos.add(new SyncPartyDataPacket.MemberInfo(uuid, name, healthPct, isOnline, isLeader));
            }
        }
        // When the player is not in a party, the packet carries an empty list and a null leader.
        PacketDistributor.sendToPlayer(player, new SyncPartyDataPacket(
            data.isInParty(), infos, data.isInParty() ? data.getLeaderUUID() : null));
    }

    /** Re-syncs all parties, including member health. */
    public static void tickHealthSync(MinecraftServer server) {
        // ConcurrentHashMap key iteration is weakly consistent, so parties that are disbanded
        // during the loop do not throw; syncAll simply returns for them.
        for (UUID pid : PARTIES.keySet()) {
            syncAll(pid, server);
        }
    }

    /**
     * Returns true if both players are in the same party.
     */
    public static boolean arePartyMembers(UUID a, UUID b) {
        // Scans every party's list; the cost grows with party count times party size.
        for (Map.Entry<UUID, List<UUID>> e : PARTIES.entrySet()) {
            List<UUID> members = e.getValue();
            if (members.contains(a) && members.contains(b)) return true;
        }
        return false;
    }

    private static boolean hasPendingInviteFrom(UUID from, UUID to) {
        Map.Entry<UUID, Long> entry = PENDING_INVITES.get(from);
        if (entry == null) return false;
        // Expired entries are removed here as they are found; an entry is still valid at exactly
        // its expiry millisecond.
        if (System.currentTimeMillis() > entry.getValue()) {
            PENDING_INVITES.remove(from);
            return false;
        }
        return entry.getKey().equals(to);
    }

    private static boolean inSameParty(ServerPlayer a, ServerPlayer b) {
        PartyData da = a.getData(AttachmentRegistry.PARTY_DATA.get());
        PartyData db = b.getData(AttachmentRegistry.PARTY_DATA.get());
        return da.isInParty() && db.isInParty() && da.getPartyId().equals(db.getPartyId())
                && PARTIES.containsKey(da.getPartyId());
    }
}
