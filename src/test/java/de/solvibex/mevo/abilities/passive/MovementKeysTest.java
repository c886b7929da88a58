package de.solvibex.mevo.abilities.passive;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.spot;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Flight (hold space: FlightTogglePacket, FlightInputPacket) and jump shift (double jump in the air: JumpShiftPacket) from the client's keys. */
class MovementKeysTest {

    private Runnable giveBack;

    @BeforeEach
    void borrowDev() {
        giveBack = AbilityArena.borrowDev();
    }

    @AfterEach
    void giveBackDev() {
        giveBack.run();
    }

    @Test
    void holdingSpaceFliesUpAndReleasingItStops() {
        ServerPlayer dev = caster("Dev", "mevo:bee", spot(), 500_300);
        TestGame.tick(1);
        double y = dev.getY();
        TestGame.run("hold key.jump", "tick 10"); // held past the 150 ms that turn flight on (ClientEventHandler reads it through GLFW)
        assertTrue(dev.isNoGravity(), "flying");
        assertTrue(dev.getY() > y + 0.5, "space held flies up: " + (dev.getY() - y));
        TestGame.run("release key.jump", "tick 2");
        assertFalse(dev.isNoGravity(), "released: flight off");
    }

    @Test
    void flightLostWhileFlyingCanBeTakenUpAgain() {
        ServerPlayer dev = caster("Dev", "mevo:bee", spot(), 500_300);
        TestGame.tick(1);
        TestGame.run("hold key.jump", "tick 10", "/mevo race set Dev mevo:human_beginner", "release key.jump", "tick 40");
        TestGame.run("/mevo race set Dev mevo:bee", "hold key.jump", "tick 10");
        assertTrue(dev.isNoGravity(), "space held flies again");
        TestGame.run("release key.jump", "tick 2");
        assertFalse(dev.isNoGravity(), "released: flight off");
    }

    @Test
    void doubleJumpInTheAirDashesAhead() {
        while (TestGame.overworld().getGameTime() < 40) TestGame.tick(1); // the dash's cooldown counts from game time 0
        ServerPlayer dev = caster("Dev", "mevo:human_beginner", spot(), 500_300);
        dev.teleportTo(dev.getX(), dev.getY() + 6, dev.getZ());
        dev.setOnGround(false);
        TestGame.tick(1);
        double z = dev.getZ();
        TestGame.run("key key.jump", "key key.jump");
        TestGame.tick(3);
        assertTrue(dev.getZ() > z + 1, "dashed ahead: " + (dev.getZ() - z));
    }
}
