/*
 * Drives a player named Dev through simulated client input and checks the server-side result.
 * TestGame.run takes hold, release and key commands for key mappings, tick counts and chat
 * commands, and carries them out in order. No gravity on the player is read as "flying", Y as
 * height gained or lost, and Z as forward travel. Each test builds Dev with caster(...) and runs
 * under the DevBorrowed extension. A key is held, ticks pass and only then is it released, because
 * the flight checks depend on how long the key stays down.
 */
package de.solvibex.mevo.abilities.passive;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.spot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;

import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.form.FormManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Flight (hold space: FlightTogglePacket, FlightInputPacket) and jump shift (double jump in the air: JumpShiftPacket) from the client's keys. */
@ExtendWith(AbilityArena.DevBorrowed.class)
class MovementKeysTest {

    @Test
    void holdingSpaceFliesUpAndReleasingItStops() {
        ServerPlayer dev = caster("Dev", "mevo:bee", spot(), 500_300);
        TestGame.tick(1);
        double y = dev.getY();
        TestGame.run("hold key.jump", "tick 10"); // held past the 150 ms that turn flight on (ClientEventHandler reads it through GLFW)
        assertTrue(dev.isNoGravity(), "flying");
        // Height is compared with the Y read one tick after creation, so a climb of more than half
        // a block in 10 ticks counts as flying up.
        assertTrue(dev.getY() > y + 0.5, "space held flies up: " + (dev.getY() - y));
        TestGame.run("release key.jump", "tick 2");
        assertFalse(dev.isNoGravity(), "released: flight off");
    }

    @Test
    void flightLostWhileFlyingCanBeTakenUpAgain() {
        ServerPlayer dev = caster("Dev", "mevo:bee", spot(), 500_300);
        TestGame.tick(1);
        // Flight is started, then the race is switched to one without flight while space is still
        // held. After release and 40 ticks, switching back must let a fresh hold start flight
        // again.
        TestGame.run("hold key.jump", "tick 10", "/mevo race set Dev mevo:human_beginner", "release key.jump", "tick 40");
        TestGame.run("/mevo race set Dev mevo:bee", "hold key.jump", "tick 10");
        assertTrue(dev.isNoGravity(), "space held flies again");
        TestGame.run("release key.jump", "tick 2");
        assertFalse(dev.isNoGravity(), "released: flight off");
    }

    /** G pressed in flight, space still held: the player comes down and space lifts it no more. */
    private static void leaveInFlightAndFall(ServerPlayer dev) {
        // Space is held for 15 ticks, then the return-to-body key is pressed while space is still
        // down, then space is released and 100 ticks pass so the player can land.
        TestGame.run("hold key.jump", "tick 15", "key key.mevo.return_to_body", "release key.jump", "tick 100");
        assertFalse(dev.isNoGravity(), "flight ended with the form");
        // The player is expected to end at Y 101, the same height that the next step asserts it
        // keeps.
        assertEquals(101, dev.getY(), 0.01, "back on the floor");
        // A second 15-tick hold must leave the height unchanged, so flight did not outlive the
        // form.
        TestGame.run("hold key.jump", "tick 15", "release key.jump");
        assertEquals(101, dev.getY(), 0.01, "space no longer lifts it");
    }

    @Test
    void leavingBatFormInFlightFallsBack() {
        // The race comes from AbilityArena.raceWith for the form_bat ability id, and the form is
        // entered directly with use(...) before the key sequence.
        ServerPlayer dev = caster("Dev", AbilityArena.raceWith("form_bat"), spot(), 500_300);
        AbilityArena.use(dev, "form_bat");
        assertTrue(FormManager.isInForm(dev));
        leaveInFlightAndFall(dev);
    }

    @Test
    void leavingParrotAvatarInFlightFallsBack() {
        ServerPlayer dev = caster("Dev", AbilityArena.raceWith("bonded_beast"), spot(), 500_300);
        // A cookie in hand and an AI-less parrot 3 blocks away are the set-up for bonded_beast.
        // The loop uses it until the tamed-creature data reports a creature, and stops after 100
        // tries.
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COOKIE));
        AbilityArena.mob(EntityType.PARROT, dev, 3).setNoAi(true);
        for (int i = 0; i < 100 && !AbilityArena.data(dev).getTamedCreatureData().hasCreature(); i++) {
            // The cooldown is cleared before every try so that repeated uses are not refused.
            dev.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
            AbilityArena.use(dev, "bonded_beast");
        }
        // Cleared once more so that the avatar use that follows is not blocked by the last taming
        // try.
        dev.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
        TestGame.run("key key.mevo.cycle_sub_next", "key key.mevo.cycle_sub_next", "key key.mevo.use_ability"); // V, V: avatar
        assertTrue(AvatarFormManager.isInAvatarForm(dev));
        leaveInFlightAndFall(dev);
    }

    @Test
    void doubleJumpInTheAirDashesAhead() {
        while (TestGame.overworld().getGameTime() < 40) TestGame.tick(1); // the dash's cooldown counts from game time 0
        ServerPlayer dev = caster("Dev", "mevo:human_beginner", spot(), 500_300);
        // Raising the player 6 blocks and marking it off the ground makes the two jump presses
        // count as presses in the air.
        dev.teleportTo(dev.getX(), dev.getY() + 6, dev.getZ());
        dev.setOnGround(false);
        TestGame.tick(1);
        double z = dev.getZ();
        TestGame.run("key key.jump", "key key.jump");
        TestGame.tick(3);
        // At least one block of travel along Z within 3 ticks counts as the dash.
        assertTrue(dev.getZ() > z + 1, "dashed ahead: " + (dev.getZ() - z));
    }
}
