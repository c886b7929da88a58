/*
 * Drives parties through the ability, the party screen and packets, with the client's player Dev
 * and extra server-side players. Before each test Dev gets a race so that its client keys work;
 * after each test it leaves any party and loses the race again. face() puts each pair on a fresh
 * spot and turns them toward each other, and useParty slots the party ability and fires it, so one
 * use by the inviter sends an invite and one use by the target accepts it. The checks read the
 * server's PartyData and the client's ClientPartyCache, screen and HUD.
 */
package de.solvibex.mevo.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.packets.toClient.SyncPartyDataPacket;
import de.solvibex.mevo.network.packets.toServer.PartyActionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Party: invite and join through the party ability, the party screen's actions, and the party rules. */
class PartyTest {

    /**
     * Next x for face(). Each call adds 20, so the first spot is at x 10020 and pairs stay 20
     * blocks apart across every test of the run.
     */
    private static int nextX = 10_000;

    @BeforeEach
    void devHasARace() { // the client reads its keys only with a race
        // 21 ticks pass the 20 after login at which the race choice appears, so it is already open
        // when it is closed below.
        TestGame.tick(21);
        TestGame.run("/mevo race set Dev mevo:human_apprentice");
        Minecraft.getInstance().setScreen(null); // the race choice shown 20 ticks after a raceless login
    }

    @AfterEach
    void devLeavesItsParty() {
        // Dev leaves any party and loses its race, so the next test starts without either until
        // the set-up runs again.
        PartyManager.leaveParty(TestGame.player());
        TestGame.run("/mevo race clear Dev");
    }

    private static PartyData party(ServerPlayer p) {
        return p.getData(AttachmentRegistry.PARTY_DATA.get());
    }

    private static ServerPlayer login(String name) {
        return TestGame.session().login(name, false);
    }

    /** Puts {@code target} two blocks in front of {@code user}, looking back at it; a fresh spot per call. */
    private static void face(ServerPlayer user, ServerPlayer target) {
        // Advances the shared x first, for example from 10000 to 10020. The user at z 10000.5
        // faces south with yaw 0, and the target two blocks south at yaw 180 faces back north.
        int x = nextX += 20;
        user.teleportTo(x + 0.5, 64, 10_000.5);
        user.setYRot(0);
        user.setXRot(0);
        target.teleportTo(x + 0.5, 64, 10_002.5);
        target.setYRot(180);
        target.setXRot(0);
    }

    /** The player uses the party ability from its selected slot (the client's player through its key). */
    private static String useParty(ServerPlayer user) {
        PlayerMevoData data = user.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Granting and slotting are repeated on every use; the party ability goes into whichever
        // slot is selected so that the key or useSelectedAbility fires it.
        AbilityHandler.grantAbility(user, "party");
        AbilityHandler.assignAbilityToSlot(user, "party", data.getSelectedSlot());
        String shown;
        // Only the client's player can be driven by its key; other players use the ability on the
        // server, and their text is read from the session output.
        if (user == TestGame.player()) {
            shown = TestGame.run("key key.mevo.use_ability");
        } else {
            AbilityHandler.useSelectedAbility(user);
            shown = TestGame.session().output();
        }
        TestGame.tick(11); // the ability's cooldown
        return shown;
    }

    private static void join(ServerPlayer inviter, ServerPlayer joiner) {
        // The inviter targets the joiner, then the joiner, placed to face back, uses the ability
        // on the inviter to accept.
        face(inviter, joiner);
        useParty(inviter);
        useParty(joiner);
    }

    @Test
    void inviteAndAcceptSyncsBothAndTheHudListsMembersWithHealth() {
        ServerPlayer dev = TestGame.player();
        ServerPlayer mate = login("partyMate");
        face(dev, mate);
        String shown = useParty(dev);
        assertTrue(shown.contains("Party invite sent to partyMate"), shown);
        // An invite alone forms no party.
        assertFalse(party(dev).isInParty());

        // Turning the pair around lets the mate's use target Dev and accept the invite.
        face(mate, dev);
        useParty(mate);
        assertTrue(party(dev).isInParty());
        assertEquals(party(dev).getPartyId(), party(mate).getPartyId());
        assertEquals(dev.getUUID(), party(mate).getLeaderUUID());
        assertTrue(ClientPartyCache.isInParty());
        assertEquals(2, ClientPartyCache.getMembers().size());
        assertTrue(TestGame.run("hud").contains("partyMate"));

        // the members' health is resynced every 10 ticks
        mate.setHealth(mate.getMaxHealth() / 2);
        // 10 ticks cover one health resync, so the client cache must show half health.
        TestGame.tick(10);
        SyncPartyDataPacket.MemberInfo info = ClientPartyCache.getMembers().stream()
                .filter(m -> m.uuid().equals(mate.getUUID())).findFirst().orElseThrow();
        assertEquals(0.5f, info.healthPct(), 0.01f);
    }

    @Test
    void partyScreenKicksAndTheLeadersButtonLeaves() {
        ServerPlayer dev = TestGame.player();
        ServerPlayer a = login("partyKickA");
        ServerPlayer b = login("partyKickB");
        join(dev, a);
        join(dev, b);
        // Dev leads, with a and b: three members.
        assertEquals(3, party(dev).size());

        TestGame.run("key key.mevo.open_party");
        String screen = TestGame.run("screen");
        assertTrue(screen.contains("partyKickA") && screen.contains("partyKickB"), screen);
        TestGame.run("click Remove"); // the first member's row
        assertFalse(party(a).isInParty());
        // Members are kept in order, leader first.
        assertEquals(List.of(dev.getUUID(), b.getUUID()), party(b).getMembers());
        assertEquals(2, ClientPartyCache.getMembers().size());

        TestGame.run("click Disband Party"); // the leader leaves; the rest keep the party, led by the next member
        assertFalse(party(dev).isInParty());
        assertFalse(ClientPartyCache.isInParty());
        assertTrue(party(b).isInParty());
        assertEquals(b.getUUID(), party(b).getLeaderUUID());
    }

    @Test
    void aMemberLeavesByTheScreenAndCannotKick() {
        ServerPlayer dev = TestGame.player();
        ServerPlayer lead = login("partyLead");
        ServerPlayer other = login("partyOther");
        join(lead, dev);
        join(lead, other);
        assertEquals(lead.getUUID(), party(dev).getLeaderUUID());

        // a member's kick is refused
        PacketDistributor.sendToServer(new PartyActionPacket(PartyActionPacket.Action.KICK, other.getUUID().toString()));
        // Dev's client sends a kick as a non-leader; the party must still have all three.
        assertEquals(3, party(other).size());

        TestGame.run("key key.mevo.open_party");
        TestGame.run("click Leave Party");
        assertFalse(party(dev).isInParty());
        assertFalse(ClientPartyCache.isInParty());
        // Dev is gone and the order of the rest is kept, leader first.
        assertEquals(List.of(lead.getUUID(), other.getUUID()), party(lead).getMembers());
    }

    @Test
    void membersDoNotHurtEachOther() {
        ServerPlayer a = login("partyHitA");
        ServerPlayer b = login("partyHitB");
        ServerPlayer stranger = login("partyHitC");
        join(a, b);
        float health = b.getHealth();
        TestGame.run("as partyHitA attack partyHitB");
        assertEquals(health, b.getHealth());
        TestGame.run("as partyHitC attack partyHitB");
        assertTrue(b.getHealth() < health);
        assertFalse(party(stranger).isInParty());
    }

    @Test
    void aPartyHoldsAtMostFive() {
        ServerPlayer lead = login("partyFull0");
        // Four joins give the leader five members.
        for (int i = 1; i <= 4; i++) join(lead, login("partyFull" + i));
        assertEquals(5, party(lead).size());

        ServerPlayer sixth = login("partyFull5");
        face(lead, sixth);
        // A sixth invite is refused with the full message, and the sixth player's own use then
        // joins nothing.
        assertTrue(useParty(lead).contains("Party is full! (max 5)"));
        useParty(sixth);
        assertFalse(party(sixth).isInParty());
        assertEquals(5, party(lead).size());
    }

    @Test
    void anInviteLapsesAfterItsTime() throws InterruptedException {
        ServerPlayer from = login("partyLapseA");
        ServerPlayer to = login("partyLapseB");
        face(from, to);
        useParty(from);
        // Waits in real time just past the invite's 10 s, so the lapse is measured on the clock;
        // the 200 ticks afterwards give the server its chance to report it.
        Thread.sleep(10_100); // the invite lasts 10 s
        assertTrue(TestGame.run("tick 200").contains("Party invite to partyLapseB expired."));
        face(to, from);
        // The reverse use now sends a new invite rather than accepting the lapsed one.
        assertTrue(useParty(to).contains("Party invite sent to partyLapseA"));
        assertFalse(party(to).isInParty());
    }

    @Test
    void aMemberKickedWhileOfflineIsInNoPartyAfterLoggingIn() {
        ServerPlayer dev = TestGame.player();
        ServerPlayer away = login("partyAway");
        join(dev, away);
        PlayerList players = TestGame.session().getServer().getPlayerList();
        players.remove(away); // logs out: its party data is saved with it
        TestGame.run("key key.mevo.open_party");
        // Dev, as leader, removes the offline member through the screen; escape then closes it.
        TestGame.run("click Remove");
        TestGame.run("key escape");
        // A new ServerPlayer with the same profile plays the member's return login.
        ServerPlayer back = new ServerPlayer(players.getServer(), TestGame.overworld(), away.getGameProfile());
        back.setData(AttachmentRegistry.PARTY_DATA.get(), party(away)); // logs in again: the saved data is loaded
        players.placeNewPlayer(back);
        // The returning player must be in no party, and a fresh invite to it must go out.
        assertFalse(party(back).isInParty());
        face(dev, back);
        String shown = useParty(dev);
        assertTrue(shown.contains("Party invite sent to partyAway"), shown);
    }
}
