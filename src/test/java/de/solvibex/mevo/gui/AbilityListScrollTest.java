/*
 * Checks on the client's own player that scrolling the overlay's ability list brings a later
 * ability into reach of a click, that the click equips it in slot 0, and that the use key then
 * opens the gate coordinates screen. The test sets a race, empties the slots and syncs them to the
 * client before it drives keys and clicks through TestGame. The finally block then restores the
 * race, the slots and the position, even when an assertion fails.
 */
package de.solvibex.mevo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The overlay's list of known abilities scrolls with the mouse wheel, so that the abilities past its first rows can be equipped. */
class AbilityListScrollTest {

    @Test
    void scrollingTheListEquipsALaterAbility() {
        TestGame.tick(21);   // past the race-selection screen a race-less login schedules
        // Closes that race-selection screen so the overlay key and clicks below reach the game.
        Minecraft.getInstance().setScreen(null);
        ServerPlayer dev = TestGame.player();
        PlayerMevoData data = dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Remembered so the finally block can put the player back where it was.
        Vec3 was = dev.position();
        TestGame.run("/mevo race set Dev mevo:human_traveler");
        data.clearAllSlots();
        data.setSelectedSlot(0);
        // Pushes the emptied slots and the selected slot 0 to the client, so the overlay starts
        // from an empty bar.
        PacketHandler.syncPlayerData(dev);
        dev.teleportTo(4700.5, 64, 4700.5);
        try {
            // The scroll step turns the wheel over the Party entry; -8 is eight notches down,
            // which the assertion expects to bring the tenth ability into view.
            TestGame.run("key key.mevo.open_overlay", "click ▼ ABILITIES", "scroll Party -8", "click Summon Gate", "key escape");
            assertEquals("summon_gate", data.getEquippedSlot(0), "the tenth known ability, in view after eight notches down");

            // Summon Gate sits in the selected slot 0, so the use key fires it and the client
            // shows the coordinates screen.
            TestGame.run("key key.mevo.use_ability");
            assertInstanceOf(GateCoordinatesScreen.class, Minecraft.getInstance().screen);
        } finally {
            Minecraft.getInstance().setScreen(null);
            TestGame.run("/mevo race clear Dev");
            data.clearAllSlots();
            dev.teleportTo(was.x, was.y, was.z);
        }
    }
}
