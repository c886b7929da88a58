package de.solvibex.mevo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Abilities on the client's player: equipping in the overlay (key B), the slot/sub-ability keys, key R and the HUD. */
class AbilityOverlayTest {

    private ServerPlayer dev;
    private net.minecraft.world.phys.Vec3 devWas;

    private PlayerMevoData data() {
        return dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    @BeforeEach
    void apprentice() {
        TestGame.tick(21);   // past the race-selection screen a race-less login schedules
        Minecraft.getInstance().setScreen(null);
        dev = TestGame.player();
        TestGame.run("/mevo race set Dev mevo:human_apprentice");
        data().clearAllSlots();
        data().setSelectedSlot(0);
        PacketHandler.syncPlayerData(dev);
        devWas = dev.position();
        dev.teleportTo(4600.5, 101, 4600.5);
        // One tick lets the teleport and the synced data reach the client before the overlay
        // opens.
        TestGame.tick(1);
    }

    @AfterEach
    void clear() {
        Minecraft.getInstance().setScreen(null);
        TestGame.run("/mevo race clear Dev");
        data().clearAllSlots();
        data().setSelectedSlot(0);
        dev.teleportTo(devWas.x, devWas.y, devWas.z); // not left in the air at y 101, to fall to its death in a later test
    }

    /** Clicks the drawn text with the mouse button, as the player's mouse would. */
    private static void mouse(String text, int button) {
        Minecraft mc = Minecraft.getInstance();
        // A first render with the mouse at 0,0 finds where the text is drawn, and it throws if no
        // such text is on screen.
        GuiGraphics.Text t = mc.renderScreen(0, 0).drawn.stream().filter(d -> d.text().strip().equals(text)).findFirst().orElseThrow();
        // Two pixels in from the text's top-left corner keeps the click inside its box.
        double x = t.x() + 2, y = t.y() + 2;
        // Rendering again with the mouse at the point gives the screen the hover state a real
        // click would have.
        mc.renderScreen((int) x, (int) y);
        // Both press and release are sent, as a real click would send them.
        mc.screen.mouseClicked(x, y, button);
        mc.screen.mouseReleased(x, y, button);
    }

    @Test
    void overlayEquipsClearsAndSelectsSlotsAndKeysCycleThem() {
        TestGame.run("key key.mevo.open_overlay");
        assertInstanceOf(MevoOverlayScreen.class, Minecraft.getInstance().screen);
        TestGame.run("click ▼ ABILITIES", "click Meditate", "click Party");   // drag from the list onto the first empty slot
        assertEquals("meditate", data().getEquippedSlot(0));
        assertEquals("party", data().getEquippedSlot(1));

        mouse("1", GLFW.GLFW_MOUSE_BUTTON_RIGHT);                          // right-click clears
        assertEquals("", data().getEquippedSlot(0));
        mouse("4", GLFW.GLFW_MOUSE_BUTTON_LEFT);                           // left-click on an empty slot selects it
        assertEquals(3, data().getSelectedSlot());

        TestGame.run("click Meditate", "key escape");                       // back into the first empty slot
        assertEquals("meditate", data().getEquippedSlot(0));
        TestGame.run("key key.mevo.cycle_slot_next");                      // X and Z step through the equipped slots
        // From slot 3 it skips the empty slots and wraps to slot 0.
        assertEquals(0, data().getSelectedSlot());
        TestGame.run("key key.mevo.cycle_slot_next");
        assertEquals(1, data().getSelectedSlot());
        TestGame.run("key key.mevo.cycle_slot_prev", "key key.mevo.cycle_slot_prev");
        // With only slots 0 and 1 filled, two steps back from 1 go to 0 and then wrap to 1.
        assertEquals(1, data().getSelectedSlot(), "wraps around");
    }

    @Test
    void useKeyAndSubAbilityKeysShowOnTheHud() {
        // The apprentice already knows meditate, so only these two need granting before they are
        // assigned.
        AbilityHandler.grantAbility(dev, "sting");
        AbilityHandler.grantAbility(dev, "inner_circulation");
        AbilityHandler.assignAbilityToSlot(dev, "sting", 0);
        AbilityHandler.assignAbilityToSlot(dev, "inner_circulation", 1);
        AbilityHandler.assignAbilityToSlot(dev, "meditate", 2);

        // the key's tick must not be a mana regeneration tick (every 20 ticks of game time, which depends on the tests before)
        while (TestGame.overworld().getGameTime() % 20 >= 18) TestGame.tick(1);
        TestGame.run("key key.mevo.use_ability");
        // Sting's cost of 30 comes off a full 125 mana.
        assertEquals(125 - 30, data().getCurrentMana());
        String hud = TestGame.run("hud");
        // the cooldown counts down on the wall clock: 60 ticks show as 3s, or 2s once 50 ms have passed
        assertTrue(hud.contains("95/125") && hud.contains("Sting") && hud.matches("(?s).*\\b[23]s\\b.*"), hud);

        TestGame.run("key key.mevo.cycle_slot_next");
        // The selected sub-ability is shown under the name, with Defense at index 0 and Offense at
        // index 1.
        assertTrue(TestGame.run("hud").contains("Inner Circulation\nDefense"));
        TestGame.run("key key.mevo.cycle_sub_next");
        assertEquals(1, AbilityHandler.getSelectedSubAbility(dev, "inner_circulation"));
        assertTrue(TestGame.run("hud").contains("Offense"));
        TestGame.run("key key.mevo.cycle_sub_prev");
        assertTrue(TestGame.run("hud").contains("Defense"));

        // The next slot from 1 is slot 2, which holds meditate, and using it turns the toggle on.
        TestGame.run("key key.mevo.cycle_slot_next", "key key.mevo.use_ability");
        assertTrue(ClientMevoCache.isToggleActive("meditate"), "the HUD's toggle list");
    }
}
