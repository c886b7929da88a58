package de.solvibex.mevo.concealment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.entity.ModEntities;
import de.solvibex.mevo.entity.custom.ConcealmentAnchorEntity;
import de.solvibex.mevo.world.dreaming.DreamingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The server's concealment zones reach the client on respawn and on a change of dimension (only the new dimension's). */
class ConcealmentSyncTest {

    private static boolean clientKnows(ConcealmentAnchorEntity anchor) {
        return ClientConcealmentZoneCache.getAllZones().stream().anyMatch(z -> z.id().equals(anchor.getUUID()));
    }

    @Test
    void zonesAreSentOnRespawnAndDimensionChange() {
        TestGame.session(); // the game (and the mod's registries) start with the first test that asks for it
        ConcealmentAnchorEntity anchor = new ConcealmentAnchorEntity(ModEntities.CONCEALMENT_ANCHOR.get(), TestGame.overworld());
        // These far coordinates keep this zone apart from the spots the other tests use.
        anchor.setPos(14_000.5, 64, 14_000.5);
        TestGame.overworld().addFreshEntity(anchor);
        TestGame.tick(1); // the anchor registers its zone as it ticks
        assertTrue(ConcealmentZoneManager.getZone(anchor.getUUID()).isPresent());
        Vec3 devWas = TestGame.player().position();
        try {
            // "respawn" clicks through the death screen, so the client receives what a respawn
            // sends.
            TestGame.run("/kill Dev", "respawn");
            assertTrue(clientKnows(anchor));

            ServerPlayer dev = TestGame.player();
            // At the same x and z in the dreaming dimension, the overworld's zone must drop out of
            // the client's cache.
            dev.teleportTo(DreamingManager.getDreamingLevel(dev.server), 14_000.5, 64, 14_000.5, 0, 0);
            assertFalse(clientKnows(anchor));
            dev.teleportTo(TestGame.overworld(), devWas.x, devWas.y, devWas.z, 0, 0);
            assertTrue(clientKnows(anchor));
        } finally {
            // This cleanup runs even on failure, and the tick lets the anchor's removal be
            // processed before later tests.
            anchor.discard();
            TestGame.tick(1);
        }
    }
}
