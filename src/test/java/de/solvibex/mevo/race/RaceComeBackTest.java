/*
 * Checks that a stored race is applied again when a player comes back. One test writes the race
 * into the player's data attachment before placing the player on the server. The other sets the
 * race by command, kills the player and respawns them through the test console. Both then compare
 * max health, attack damage or race id, and the shape read through TransformData, with the zombie
 * race's values.
 */
package de.solvibex.mevo.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.mojang.authlib.GameProfile;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** A player with a race gets its attributes and shape back on login and on respawn. */
class RaceComeBackTest {

    @Test
    void loginWithARaceReappliesAttributesAndShape() {
        MinecraftServer server = TestGame.session().getServer();
        ServerPlayer player = new ServerPlayer(server, TestGame.overworld(), new GameProfile(UUID.randomUUID(), "returningRacer"));
        // the saved data the game loads before the login event
        player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setRace("mevo:zombie", 1);

        // placeNewPlayer drives the login, so the race already stored in the attachment must be
        // turned into attributes and shape on that path for the asserts below to pass.
        server.getPlayerList().placeNewPlayer(player);

        assertEquals(15.0, player.getMaxHealth(), 1e-6);
        assertEquals(3.5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals("minecraft:zombie", ((TransformData) player).getCurrentShape());
    }

    @Test
    void respawnWithARaceReappliesAttributesAndShape() {
        ServerPlayer player = TestGame.session().login("respawningRacer", false);
        TestGame.run("/mevo race set respawningRacer mevo:zombie", "/kill respawningRacer", "as respawningRacer respawn");

        ServerPlayer fresh = TestGame.session().getServer().getPlayerList().getPlayerByName("respawningRacer");
        // Respawning replaces the ServerPlayer object, so the later asserts read the new instance
        // looked up by name; reading the old one would not test the respawn.
        assertNotSame(player, fresh);
        assertEquals("mevo:zombie", fresh.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRaceId());
        assertEquals(15.0, fresh.getMaxHealth(), 1e-6);
        assertEquals("minecraft:zombie", ((TransformData) fresh).getCurrentShape());
    }
}
