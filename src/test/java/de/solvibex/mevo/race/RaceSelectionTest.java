/*
 * Drives the race choice offered to a player with no race. The first test logs Dev in again
 * without a race and waits for the delayed RaceSelectionScreen. It then reads the offered entries
 * through the test console, clicks one, and checks server data, attributes, sanity, abilities,
 * shape and the client cache. The parameterized test sends SelectRacePacket straight from the
 * client and expects the server to keep the earlier race, or none. After each test the screen is
 * closed and Dev's race cleared, so later tests start without a race.
 */
package de.solvibex.mevo.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.gui.RaceSelectionScreen;
import de.solvibex.mevo.network.packets.toServer.SelectRacePacket;
import de.solvibex.mevo.shapeshifting.TransformData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A player without a race picks one of the starting races on the screen opened at login. */
class RaceSelectionTest {

    /**
     * Reads the player's mod data attachment, which both tests use to check the race stored on the
     * server.
     */
    private static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    @AfterEach
    void resetDev() {
        Minecraft.getInstance().setScreen(null);
        TestGame.run("/mevo race clear Dev");
    }

    @Test
    void loginWithoutRaceOpensTheSelectionAndAClickSetsTheRace() {
        TestGame.run("/mevo race clear Dev");
        // Removing Dev from the player list and logging in again runs the login path with the race
        // already cleared, which is the case that must open the selection.
        TestGame.session().getServer().getPlayerList().remove(TestGame.player());
        TestGame.session().login("Dev", true);
        // Closes whatever screen is open now, so a RaceSelectionScreen seen after the ticks must
        // have been opened later.
        Minecraft.getInstance().setScreen(null);
        // The screen must be absent after 20 ticks and present after one more, which pins the
        // delay from both sides.
        TestGame.tick(20);
        assertFalse(Minecraft.getInstance().screen instanceof RaceSelectionScreen, "opens after a delay of 20 ticks");
        TestGame.tick(1);
        assertInstanceOf(RaceSelectionScreen.class, Minecraft.getInstance().screen);
        String shown = TestGame.run("screen");
        for (String race : new String[] {"human_apprentice", "human_beginner", "human_initiate", "wisp", "zombie", "bee"}) {
            assertTrue(shown.contains("mevo.race." + race), race + " offered: " + shown);
        }
        // human_magician must be missing, since only point-1 races may be offered.
        assertFalse(shown.contains("mevo.race.human_magician"), "only point-1 races");

        String out = TestGame.run("click mevo.race.wisp");

        assertTrue(out.contains("[chat] mevo.evolution.race_set mevo.race.wisp"), out);
        ServerPlayer dev = TestGame.player();
        PlayerMevoData data = data(dev);
        assertEquals("mevo:wisp", data.getRaceId());
        assertEquals(125, data.getMaxMana());
        assertEquals(125, data.getCurrentMana());
        assertEquals(10.0, dev.getMaxHealth(), 1e-6);
        assertEquals(0.5, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // 30 equals the wisp's max health of 10 times 3, the sanity maximum SanityTest uses, so
        // picking the race leaves sanity full.
        assertEquals(30f, dev.getData(AttachmentRegistry.SANITY.get()).getCurrent(1000f), 1e-4);
        assertTrue(data.knowsAbility("infuse") && data.knowsAbility("spiritual_creature_passive"));
        assertEquals("mevo:wisp", ((TransformData) dev).getCurrentShape());
        // The ClientMevoCache checks show the new race data was sent to the client, not only
        // stored on the server.
        assertEquals("mevo:wisp", ClientMevoCache.getRaceId());
        assertEquals(125, ClientMevoCache.getMaxMana());
        assertTrue(ClientMevoCache.getKnownAbilities().contains("infuse"));
        // The click must also close the selection screen.
        assertNull(Minecraft.getInstance().screen);
    }

    @ParameterizedTest(name = "{0} then {1} -> {2}")
    @CsvSource({
            "mevo:zombie, mevo:wisp,          mevo:zombie", // a second pick is refused
            ",            mevo:human_magician, mevo:none",  // not a starting race
            ",            mevo:unknown,        mevo:none"   // no such race
    })
    void selectRaceIsRefusedForASecondPickOrANonStartingRace(String before, String picked, String after) {
        // An empty CSV cell arrives as null, so those rows start with no race; the first row sets
        // zombie first to test a second pick.
        if (before != null) TestGame.run("/mevo race set Dev " + before);
        PacketDistributor.sendToServer(new SelectRacePacket(picked));
        // mevo:none is the race id expected when no race was accepted, as the refused rows show.
        assertEquals(after, data(TestGame.player()).getRaceId());
    }
}
