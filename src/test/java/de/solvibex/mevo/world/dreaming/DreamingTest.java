/*
 * Tests the Dreaming dimension that sleeping in the overworld leads to. Every test runs at night,
 * and afterwards the day time of all levels is put back. Each test takes its own bed spot from a
 * shared counter, logs in extra players where it needs several dreamers, and removes them at the
 * end. sleepsWithDirt is the common entry: after it the player is expected in the Dreaming with an
 * empty inventory, a copied body at the bed and a white door at the same position in the Dreaming.
 * The tests then cover the ways back, refused beds, door ownership, block protection, fog zones
 * and the client's fog distance.
 */
package de.solvibex.mevo.world.dreaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.entity.custom.IllusoryFogZoneEntity;
import de.solvibex.mevo.network.packets.toClient.SyncDreamingFogPacket;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Dreaming entered by sleep: the body, the doors, the fog, the ways back, and its protected blocks. */
class DreamingTest {

    /**
     * Shared bed x coordinate, advanced by 40 before each use so beds and bodies from different
     * tests stay apart; it is static so it keeps counting across the per-test instances JUnit
     * creates.
     */
    private static int nextX = 11_000;
    /**
     * Overworld day time before the test, saved so the night set for every test can be undone.
     */
    private long dayTime;

    @BeforeEach
    void night() {
        dayTime = TestGame.overworld().getDayTime();
        TestGame.run("/time set night");
    }

    @AfterEach
    void restoreTime() {
        // Sets every level back to the saved overworld time, since tests set night or day and end
        // a sleep.
        for (ServerLevel level : TestGame.session().getServer().getAllLevels()) level.setDayTime(dayTime);
    }

    private static ServerLevel dreaming() {
        return DreamingManager.getDreamingLevel(TestGame.session().getServer());
    }

    /** A player with a stack of dirt sleeps in a bed at its own spot; returns the bed's position. */
    private static BlockPos sleepsWithDirt(ServerPlayer player) {
        // The pre-increment puts the first bed at x 11,040 and the next at 11,080.
        BlockPos bed = new BlockPos(nextX += 40, 64, 11_000);
        // The player stands on the bed's block, so the sleep is not refused as too far away.
        player.teleportTo(TestGame.overworld(), bed.getX() + 0.5, 64, bed.getZ() + 0.5, 0, 0);
        // Clears the inventory first so exactly 3 dirt are held, the count the tests later expect
        // back.
        player.getInventory().clearContent();
        TestGame.run("/give " + player.getName().getString() + " minecraft:dirt 3");
        TestGame.run("as " + player.getName().getString() + " sleep " + bed.getX() + " 64 " + bed.getZ());
        // Two ticks let the sleep take effect and move the player into the Dreaming.
        TestGame.tick(2);
        return bed;
    }

    private static int dirt(ServerPlayer player) {
        return player.getInventory().countItem(Items.DIRT);
    }

    private static float fogEnd() { // as the game's renderer sets the fog each frame
        // Sets up terrain fog with a render distance of 192, so outside the Dreaming the fog end
        // is 192 and inside it the Dreaming's own distance applies.
        FogRenderer.setupFog(Minecraft.getInstance().gameRenderer.getMainCamera(), FogRenderer.FogMode.FOG_TERRAIN, 192f, false, 0f);
        return RenderSystem.getShaderFogEnd();
    }

    @Test
    void sleepLeavesTheBodyAndTheDreamersDoorBringsItBackWithItsInventory() {
        ServerPlayer dev = TestGame.player();
        BlockPos bed = sleepsWithDirt(dev);
        try {
            assertEquals(DreamingManager.THE_DREAMING, dev.level().dimension());
            // None of the 3 dirt is held in the Dreaming; all 3 must be back after waking.
            assertEquals(0, dirt(dev));
            // Exactly one copied body lies at the bed in the overworld while the player dreams.
            assertEquals(1, TestGame.overworld().getEntitiesOfClass(CopiedBodyEntity.class, new AABB(bed).inflate(1)).size());
            assertTrue(dreaming().getBlockState(bed).is(ModBlocks.WHITE_DOOR.get()));
            assertTrue(SyncDreamingFogPacket.clientInDreaming);
            assertEquals(DreamingVisibilityProvider.DEFAULT_FOG_BLOCKS, fogEnd());

            // Using the white door at the bed's position leads back to the overworld, returns the
            // dirt, removes the body and the door, and tells the client it has left.
            TestGame.run("useon " + bed.getX() + " " + bed.getY() + " " + bed.getZ());
            assertEquals(Level.OVERWORLD, dev.level().dimension());
            assertEquals(3, dirt(dev));
            assertTrue(TestGame.overworld().getEntitiesOfClass(CopiedBodyEntity.class, new AABB(bed).inflate(1)).isEmpty());
            assertTrue(dreaming().getBlockState(bed).isAir());
            assertFalse(SyncDreamingFogPacket.clientInDreaming);
            assertEquals(192f, fogEnd());
        } finally {
            // Cleans up through DreamingManager even if an assert failed, then puts Dev back at
            // the origin with an empty inventory for other tests.
            DreamingManager.cleanupPlayer(dev.getUUID(), dev.server);
            dev.teleportTo(TestGame.overworld(), 0.5, 64, 0.5, 0, 0);
            dev.getInventory().clearContent();
        }
    }

    @Test
    void aRefusedBedDoesNotEnterButASleeplessDayDoes() {
        ServerPlayer far = TestGame.session().login("dreamerTooFar", false);
        far.teleportTo(TestGame.overworld(), 20_000.5, 64, 20_000.5, 0, 0);
        // The bed is 10 blocks from the player, so the sleep is refused with too_far_away and the
        // player stays in the overworld.
        String shown = TestGame.run("as dreamerTooFar sleep 20010 64 20000", "tick 2");
        assertTrue(shown.contains("too_far_away"), shown);
        assertFalse(DreamingManager.isInDreaming(far.getUUID()));
        assertEquals(Level.OVERWORLD, far.level().dimension());

        ServerPlayer byDay = TestGame.session().login("dreamerByDay", false);
        TestGame.run("/time set day");
        sleepsWithDirt(byDay); // NOT_POSSIBLE_NOW is a soft problem: the mod enters anyway
        // The entry must be recorded as one made by sleep.
        assertTrue(DreamingManager.isSleepEntered(byDay.getUUID()));
        TestGame.session().getServer().getPlayerList().remove(byDay);
    }

    @Test
    void morningDeathAndLogoutEachWakeTheDreamerAtItsBed() {
        ServerPlayer morning = TestGame.session().login("dreamerMorning", false);
        ServerPlayer dies = TestGame.session().login("dreamerDies", false);
        ServerPlayer leaves = TestGame.session().login("dreamerLeaves", false);
        BlockPos morningBed = sleepsWithDirt(morning);
        BlockPos diesBed = sleepsWithDirt(dies);
        BlockPos leavesBed = sleepsWithDirt(leaves);

        // Before morning two dreamers leave in different ways: one is killed and one logs out,
        // while the third stays.
        TestGame.run("/kill dreamerDies");
        TestGame.session().getServer().getPlayerList().remove(leaves);
        // the overworld posts this when its sleepers have slept long enough; it wakes every dreamer
        long now = TestGame.overworld().getDayTime();
        // The new time is the start of the next day, now + 24,000 - now % 24,000; for example
        // 13,000 becomes 24,000.
        NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(TestGame.overworld(), now + 24_000 - now % 24_000, now));

        for (ServerPlayer p : new ServerPlayer[] {morning, dies, leaves}) {
            assertFalse(DreamingManager.isInDreaming(p.getUUID()), p.getName().getString());
            assertEquals(Level.OVERWORLD, p.level().dimension());
            assertEquals(3, dirt(p));
        }
        // Morning wakes the player on the bed's block centre.
        assertEquals(morningBed.getZ() + 0.5, morning.getZ());
        // Dying in the Dreaming must not leave the player dead; they wake alive at their bed.
        assertTrue(dies.isAlive());
        assertEquals(dies.getMaxHealth(), dies.getHealth()); // the health saved when falling asleep
        assertEquals(diesBed.getX() + 0.5, dies.getX());
        // The logged-out dreamer's body and door must also be gone, even though that player is no
        // longer online.
        assertTrue(TestGame.overworld().getEntitiesOfClass(CopiedBodyEntity.class, new AABB(leavesBed).inflate(1)).isEmpty());
        assertTrue(dreaming().getBlockState(leavesBed).isAir());
        TestGame.session().getServer().getPlayerList().remove(morning);
        TestGame.session().getServer().getPlayerList().remove(dies);
    }

    @Test
    void aDreamerWhoDidNotSleepIsNoLongerInTheDreamingAfterDying() {
        ServerPlayer p = TestGame.session().login("dreamerKilled", false);
        // Uses the same counter as the beds, so this spot does not collide with other tests.
        p.teleportTo(TestGame.overworld(), (nextX += 40) + 0.5, 64, 11_000.5, 0, 0);
        DreamingManager.enterDreaming(p, TestGame.overworld()); // not by sleep, as memoria does
        assertEquals(DreamingManager.THE_DREAMING, p.level().dimension());

        TestGame.run("/kill dreamerKilled");

        // Dying ends the dreaming state even for a player who entered without a bed.
        assertFalse(DreamingManager.isInDreaming(p.getUUID()));
        TestGame.session().getServer().getPlayerList().remove(p);
    }

    @Test
    void aSleeperMayUseOnlyItsOwnDoorOthersAnyDoor() {
        ServerPlayer a = TestGame.session().login("dreamerDoorA", false);
        ServerPlayer b = TestGame.session().login("dreamerDoorB", false);
        ServerPlayer c = TestGame.session().login("dreamerDoorC", false);
        BlockPos bedA = sleepsWithDirt(a);
        BlockPos bedB = sleepsWithDirt(b);

        // Sleeper A tries B's door and is refused, staying in the Dreaming.
        String shown = TestGame.run("as dreamerDoorA useon " + bedB.getX() + " 64 " + bedB.getZ());
        assertTrue(shown.contains("You cannot use this door while dreaming through sleep."), shown);
        assertTrue(DreamingManager.isInDreaming(a.getUUID()));

        DreamingManager.enterDreaming(c, TestGame.overworld()); // not by sleep, as memoria does
        // C entered without sleeping, so it may use A's door, and it comes out at A's bed in the
        // overworld.
        TestGame.run("as dreamerDoorC useon " + bedA.getX() + " 64 " + bedA.getZ());
        assertEquals(Level.OVERWORLD, c.level().dimension());
        assertEquals(bedA.getX() + 0.5, c.getX()); // the door's overworld spot, its owner being in the dream
        for (ServerPlayer p : new ServerPlayer[] {a, b, c}) TestGame.session().getServer().getPlayerList().remove(p);
    }

    @Test
    void blocksInTheDreamingAreProtected() {
        ServerPlayer p = TestGame.session().login("dreamerBreaker", false);
        BlockPos bed = sleepsWithDirt(p);
        BlockPos block = bed.offset(3, 0, 0);
        // A stone 3 blocks from the door is placed directly in the Dreaming level with flag 3,
        // which updates neighbours and sends the change to clients.
        dreaming().setBlock(block, Blocks.STONE.defaultBlockState(), 3);

        // A break event posted in the Dreaming must come back cancelled; the same event in the
        // overworld must not.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(dreaming(), block, Blocks.STONE.defaultBlockState(), p)).isCanceled());
        // An explosion of power 3 at the stone must leave the stone in place.
        dreaming().explode(null, block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5, 3f, Level.ExplosionInteraction.TNT);
        assertTrue(dreaming().getBlockState(block).is(Blocks.STONE));
        assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(TestGame.overworld(), block, Blocks.STONE.defaultBlockState(), p)).isCanceled());

        TestGame.run("/mevo race set dreamerBreaker mevo:human_apprentice");
        // Adding the player's race to ALLOWED_RACES lets that player break blocks; the finally
        // removes it so the static set is unchanged for other tests.
        DreamingWhitelist.ALLOWED_RACES.add("mevo:human_apprentice");
        try {
            assertFalse(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(dreaming(), block, Blocks.STONE.defaultBlockState(), p)).isCanceled());
        } finally {
            DreamingWhitelist.ALLOWED_RACES.remove("mevo:human_apprentice");
            TestGame.session().getServer().getPlayerList().remove(p);
        }
    }

    @Test
    void fogZonesSpawnInTheDreamingsLoadedChunks() {
        ServerPlayer p = TestGame.session().login("dreamerFog", false);
        p.teleportTo(dreaming(), 60_000.5, 64, 60_000.5, 0, 0);
        TestGame.tick(1); // the chunks around the player load
        // The search box reaches 48 blocks each way horizontally and 400 vertically, so a zone at
        // any height near the player counts.
        assertFalse(dreaming().getEntitiesOfClass(IllusoryFogZoneEntity.class, new AABB(p.blockPosition()).inflate(48, 400, 48)).isEmpty());
        TestGame.session().getServer().getPlayerList().remove(p);
    }
}
