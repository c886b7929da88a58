/*
 * Drives the arcane abilities' client screens through the one client player, Dev. TestGame.run
 * sends keys, typing, clicks and ticks and returns the printed output, including the screen open
 * and close markers. dev() sets Dev's race by chat command, closes the race screen, places Dev,
 * and puts one ability in selected slot 0 with full mana. reset() runs after every test and
 * restores health, closes any screen, clears the race and wipes Dev's waypoints, since all tests
 * reuse the same player. Other players are logged in separately when a test needs a target or a
 * caster.
 */
package de.solvibex.mevo.abilities.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.arcane.mystery.gate.GateManager;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.entity.custom.CopiedBodyEntity;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The arcane abilities' screens, driven by Dev's keys, typing and clicks from the packet that opens the screen. */
class ArcaneScreensTest {

    /** Dev of the given race at (x, 64, z), with the ability in the selected slot and full mana. */
    private static ServerPlayer dev(String race, String ability, double x, double z) {
        // Ticking 21 passes the 20-tick mark, so the race screen has opened before it is closed
        // below.
        TestGame.run("/mevo race set Dev " + race, "tick 21");
        Minecraft.getInstance().setScreen(null); // the race choice shown 20 ticks after login
        ServerPlayer dev = TestGame.player();
        dev.teleportTo(x, 64, z);
        dev.setYRot(0);
        dev.setXRot(0);
        AbilityHandler.grantAbility(dev, ability);
        AbilityHandler.assignAbilityToSlot(dev, ability, 0);
        PlayerMevoData data = dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        data.setSelectedSlot(0);
        data.fillMana();
        return dev;
    }

    @AfterEach
    void reset() {
        TestGame.player().setHealth(TestGame.player().getMaxHealth());
        Minecraft.getInstance().setScreen(null);
        TestGame.run("/mevo race clear Dev");
        WaypointStore.get(TestGame.player().getUUID()).clear();
    }

    @Test
    void gateCoordinatesScreenOpensAGateThatCarriesThePlayer() {
        ServerPlayer dev = dev("mevo:human_traveler", "summon_gate", 6000, 6000);
        assertTrue(TestGame.run("key key.mevo.use_ability").contains("[screen] Gate: Coordinates"));
        // The three fields take x 6100, y 70 and z 6000 in order, with tab between them, 100
        // blocks from Dev and so within a traveler's range. Enter submits and closes the screen.
        String out = TestGame.run("type 6100", "key tab", "type 70", "key tab", "type 6000", "key enter");
        assertTrue(out.contains("Gate opened!") && out.contains("[screen closed]"), out);

        List<GateManager.Gate> gates = GateManager.getGates("minecraft:overworld");
        // The newest overworld gate is the one just opened. Stepping in and ticking once must land
        // Dev exactly on the typed coordinates.
        Vec3 gate = gates.get(gates.size() - 1).pos();
        dev.teleportTo(gate.x, gate.y, gate.z);
        TestGame.tick(1);
        assertEquals(new Vec3(6100, 70, 6000), dev.position());
    }

    @Test
    void waypointIsStoredThenTheListOpensAGateAndDeletes() {
        ServerPlayer dev = dev("mevo:human_traveler", "summon_gate", 6200, 6000);
        // One forward cycle selects the save-point sub-ability; the 1/3 count matches the
        // traveler's limit of three.
        String saved = TestGame.run("key key.mevo.cycle_sub_next", "key key.mevo.use_ability");
        assertTrue(saved.contains("Waypoint saved (1/3)"), saved);
        assertEquals(6200, WaypointStore.get(dev.getUUID()).get(0).x());

        // A wait of 61 ticks and a mana refill come before each further use of the ability in this
        // test.
        TestGame.tick(61);
        dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).fillMana();
        // A second forward cycle reaches the waypoint list, and the screen command prints the open
        // screen so its title and Point 1 can be checked.
        String list = TestGame.run("key key.mevo.cycle_sub_next", "key key.mevo.use_ability", "screen");
        assertTrue(list.contains("[screen] Waypoints") && list.contains("Point 1"), list);
        assertTrue(TestGame.run("click Teleport").contains("Gate to Point 1 opened!"));

        TestGame.tick(61);
        dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).fillMana();
        // The list sub-ability stays selected, so one key press reopens the list for Delete.
        TestGame.run("key key.mevo.use_ability", "click Delete");
        assertTrue(WaypointStore.get(dev.getUUID()).isEmpty());
    }

    @Test
    void divinationScreenSendsTheTypedNameAndAnswersInChat() {
        ServerPlayer target = TestGame.session().login("seeker", false);
        // The target stands 100 blocks east of where dev() puts Dev, the distance the answer must
        // report.
        target.teleportTo(6400 + 100, 64, 6000);
        dev("mevo:human_seer", "divination_player", 6400, 6000);
        assertTrue(TestGame.run("key key.mevo.use_ability").contains("[screen] Divination"));
        String out = TestGame.run("type seeker", "key enter");
        assertTrue(out.contains("You sense seeker 100 blocks to the East."), out);
    }

    @Test
    void performBallRollsUntilTheJumpKeyEndsIt() {
        ServerPlayer dev = dev("mevo:human_performer", "perform", 6600, 6000);
        // One tick after the key, the client cache must show the roll and the server player must
        // be allowed to fly; the jump key then has to end both.
        TestGame.run("key key.mevo.use_ability", "tick 1");
        assertTrue(ClientMevoCache.isRolling() && dev.getAbilities().mayfly);
        TestGame.run("key key.jump", "tick 1");
        assertFalse(ClientMevoCache.isRolling() || dev.getAbilities().mayfly);
    }

    @Test
    void starrySkyCloudIsPassedThroughAndNotOutlinedThenRestored() {
        ServerPlayer dev = dev("mevo:human_astrologist", "domain_starry_sky", 6800, 6000);
        // Eight blocks above Dev's feet, where the cloud block is checked.
        BlockPos above = new BlockPos(6800, 72, 6000);
        assertTrue(TestGame.run("key key.mevo.use_ability").contains("Starry Sky unfolds."));
        ServerLevel level = dev.serverLevel();
        assertTrue(level.getBlockState(above).is(Blocks.BLACK_CONCRETE));
        // The cloud block is black concrete with no collision shape for Dev.
        assertTrue(level.getBlockState(above).getCollisionShape(level, above, CollisionContext.of(dev)).isEmpty());

        // Dev stands under the cloud looking straight up. After a tick, pick recomputes the
        // client's hit target, which must be null.
        dev.teleportTo(6800.5, 68, 6000.5);
        dev.setXRot(-90);
        TestGame.tick(1);
        Minecraft.getInstance().gameRenderer.pick(1.0F);
        assertNull(Minecraft.getInstance().hitResult, "the cloud is not outlined");

        TestGame.tick(61);
        dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).fillMana();
        // Using the ability again ends the domain, and the cloud spot must turn to air.
        assertTrue(TestGame.run("key key.mevo.use_ability").contains("Starry Sky faded."));
        assertTrue(level.getBlockState(above).isAir());
        // Stone placed at the same spot must collide again, so the pass-through belonged to the
        // cloud; the block is then reset to air.
        level.setBlockAndUpdate(above, Blocks.STONE.defaultBlockState());
        assertFalse(level.getBlockState(above).getCollisionShape(level, above, CollisionContext.of(dev)).isEmpty());
        level.setBlockAndUpdate(above, Blocks.AIR.defaultBlockState());
    }

    @Test
    void parallelImpactWithAnEchoSuppressesThePlayerHitWhileItsCopiesStand() {
        // Dev stands 5 blocks along +z from the caster, who faces +z. Dev's summon_gate opens a
        // screen on the use key when Dev is free, as the first test shows.
        ServerPlayer dev = dev("mevo:human_traveler", "summon_gate", 7000, 6005);
        ServerPlayer caster = TestGame.session().login("impactCaster", false);
        caster.teleportTo(7000, 64, 6000);
        caster.setYRot(0);
        caster.setXRot(0);
        EvolutionManager.forceSetRace(caster, "mevo:human_apprentice"); // a weak hit: 3 damage
        caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setMaxMana(1000);
        // The echo is cast first and then the impact, each from slot 0 with refilled mana.
        for (String id : new String[]{"summon_echo", "parallel_impact"}) {
            caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).fillMana();
            AbilityHandler.grantAbility(caster, id);
            AbilityHandler.assignAbilityToSlot(caster, id, 0);
            caster.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setSelectedSlot(0);
            AbilityHandler.useSelectedAbility(caster);
        }
        TestGame.tick(1);
        // Copies are counted within 10 blocks of Dev and only when their owner string is Dev's
        // UUID.
        List<CopiedBodyEntity> copies = dev.serverLevel().getEntitiesOfClass(CopiedBodyEntity.class, dev.getBoundingBox().inflate(10),
                e -> e.getOwnerUUIDStr().equals(dev.getUUID().toString()));
        // Three copies stand, the client shows Dev suppressed, and the use key must open no
        // screen.
        assertEquals(3, copies.size());
        assertTrue(ClientMevoCache.isSuppressed());
        assertFalse(TestGame.run("key key.mevo.use_ability").contains("[screen]"), "a suppressed player casts nothing");

        TestGame.tick(60); // the echo's 3 s end: back into one of the copies
        assertFalse(ClientMevoCache.isSuppressed() || dev.isNoGravity());
        // Once the suppression ends, all three copies must be removed.
        assertTrue(copies.stream().allMatch(CopiedBodyEntity::isRemoved));
    }
}
