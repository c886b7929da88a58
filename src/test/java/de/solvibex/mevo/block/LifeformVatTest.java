/*
 * Tests the lifeform vat multiblock through game commands and real ticks. placeVat lays a stone
 * floor, makes a named player a philosopher and has that player use the lifeform_vat ability,
 * returning the root two blocks south of the player. data() reaches the vat's shared
 * LifeformVatData from any of its blocks, and rightClick routes a held stack through a test
 * command and returns what is left of it. The vat moves through EMPTY, HAS_BLOOD, HAS_SOUL and
 * READY, and each test uses its own player name and x coordinate so their vats never share blocks.
 */
package de.solvibex.mevo.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.block.lifeformvat.LifeformVatBlock;
import de.solvibex.mevo.block.lifeformvat.LifeformVatData;
import de.solvibex.mevo.block.lifeformvat.LifeformVatMultiblock;
import de.solvibex.mevo.block.lifeformvat.LifeformVatRegistry;
import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.network.packets.toServer.LifeformVatActionPacket;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.UUID;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The lifeform vat - placed by its ability, filled by right-clicks, incubated on ticks, released from its screen. */
class LifeformVatTest {

    /** A philosopher at (x, 101, z) on a stone floor, facing south, who places a vat; returns the vat's root. */
    private static BlockPos placeVat(String owner, int x, int z) {
        ServerLevel level = TestGame.overworld();
        // Reuses a player already logged in under that name, so calling placeVat twice for one
        // owner does not start a second login.
        ServerPlayer known = TestGame.session().getServer().getPlayerList().getPlayerByName(owner);
        ServerPlayer player = known != null ? known : TestGame.session().login(owner, false);
        // Stone at y 100 from x-4 to x+4 and z-4 to z+8, 9 by 13 blocks, lies under both the
        // player and the vat placed south of it.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 8; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, z + dz), Blocks.STONE.defaultBlockState());
        EvolutionManager.forceSetRace(player, "mevo:human_philosopher");
        // Yaw 0 with level pitch faces south, where the vat goes; a player at (9500, 101, 9000)
        // gets the root at (9500, 101, 9002).
        player.teleportTo(x + 0.5, 101, z + 0.5);
        player.setYRot(0);
        player.setXRot(0);
        player.setYHeadRot(0);
        AbilityHandler.grantAbility(player, "lifeform_vat");
        AbilityHandler.assignAbilityToSlot(player, "lifeform_vat", 0);
        // The ability is put in slot 0 and that slot selected, because useSelectedAbility fires
        // the selected slot.
        player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setSelectedSlot(0);
        AbilityHandler.useSelectedAbility(player);
        return new BlockPos(x, 101, z + 2);
    }

    private static LifeformVatData data(BlockPos root) {
        // Resolves the root block entity for the given position; the first test shows a member
        // block leads to the same data.
        return LifeformVatMultiblock.getRootEntity(TestGame.overworld(), root).getData();
    }

    private static ServerPlayer player(String name) {
        return TestGame.session().getServer().getPlayerList().getPlayerByName(name);
    }

    private static ItemStack blood(String typeId) {
        // The victim UUID is fresh on each call, so only the creature type id matters to the vat.
        return DropOfBlood.create(UUID.randomUUID(), "Victim", typeId);
    }

    /** Right-clicks the vat block with the stack in the main hand; returns what is left of the stack. */
    private static ItemStack rightClick(String who, BlockPos pos, ItemStack stack) {
        player(who).setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The stack is placed in the server player's hand before the command and read back after
        // it, which shows how much the click took.
        TestGame.run("as " + who + " useon " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        return player(who).getMainHandItem();
    }

    @Test
    void abilityPlacesTheTwelveBlockVatAndBreakingOneBlockTakesItDown() {
        ServerLevel level = TestGame.overworld();
        BlockPos root = placeVat("vatPlacer", 9500, 9000);
        // Counts how many of the vat's twelve positions actually hold a vat block.
        assertEquals(12, LifeformVatMultiblock.allPositions(root).stream().filter(p -> level.getBlockState(p).is(ModBlocks.LIFEFORM_VAT.get())).count());
        assertEquals(0, level.getBlockState(root).getValue(LifeformVatBlock.LAYER));
        // The root is layer 0 and the block two above it layer 2, so the vat stands three layers
        // tall.
        assertEquals(2, level.getBlockState(root.above(2)).getValue(LifeformVatBlock.LAYER));
        // The placer looks south, so the vat faces north, back toward it.
        assertEquals(Direction.NORTH, level.getBlockState(root).getValue(LifeformVatBlock.FACING), "faces the placer");
        assertTrue(LifeformVatRegistry.getAllRoots(level).contains(root));
        // root.offset(1, 2, 1) is a top-layer member away from the root, yet its data is the
        // root's.
        assertEquals(LifeformVatData.Phase.EMPTY, data(root.offset(1, 2, 1)).phase, "every block leads to the root's data");

        // Breaking one member at root + (1, 1, 1) must clear every position and drop the root from
        // the registry.
        TestGame.run("as vatPlacer break " + (root.getX() + 1) + " " + (root.getY() + 1) + " " + (root.getZ() + 1));
        assertTrue(LifeformVatMultiblock.allPositions(root).stream().allMatch(p -> level.getBlockState(p).isAir()));
        assertFalse(LifeformVatRegistry.getAllRoots(level).contains(root));
    }

    @Test
    @SuppressWarnings("unchecked")
    void eachRightClickDoesWhatItsPhaseAllows() {
        BlockPos root = placeVat("vatFiller", 9520, 9000);
        // Every click in this test goes to a member block, not the root, so the phase changes
        // prove member clicks reach the root's data.
        BlockPos member = root.offset(1, 1, 0);
        LifeformVatData data = data(root);
        // A passive soul with no further details; it is refused here until blood is in.
        ItemStack soul = SoulItem.create(SoulItem.SoulType.PASSIVE, null, null, null);

        assertEquals(1, rightClick("vatFiller", member, soul).getCount(), "no soul before the blood");
        assertEquals(LifeformVatData.Phase.EMPTY, data.phase);

        // Two drops in one stack let the test see exactly one taken per click.
        ItemStack bloods = blood("minecraft:bat").copyWithCount(2);
        assertEquals(1, rightClick("vatFiller", member, bloods).getCount(), "one drop goes in");
        assertEquals(LifeformVatData.Phase.HAS_BLOOD, data.phase);
        // A vat that already has blood refuses more, so the stack stays at 1.
        assertEquals(1, rightClick("vatFiller", member, bloods).getCount(), "no second blood");

        assertEquals(0, rightClick("vatFiller", member, soul).getCount(), "the soul goes in");
        assertEquals(LifeformVatData.Phase.HAS_SOUL, data.phase);
        // With blood and soul in, even a philosopher's stone is refused.
        assertEquals(1, rightClick("vatFiller", member, new ItemStack(ModItems.PHILOSOPHERS_STONE.get())).getCount(), "full: nothing more goes in");

        // Builds every block entity renderer and takes the vat's, then renders the filled root
        // once; the test only needs rendering not to throw.
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) BlockEntityRenderers
                .createEntityRenderers(new BlockEntityRendererProvider.Context()).get(ModBlockEntities.LIFEFORM_VAT.get());
        renderer.render(TestGame.overworld().getBlockEntity(root), 0, new PoseStack(), type -> new VertexConsumer() {}, 0xF000F0, 0);

        // Incubation advances one per server tick: 5 ticks give 5.
        TestGame.tick(5);
        assertEquals(5, data.incubationTicks, "incubates on server ticks");
        // Jumping to one tick short of the requirement lets a single tick reach READY without
        // waiting out the whole incubation.
        data.incubationTicks = data.requiredTicks - 1;
        TestGame.tick(1);
        assertEquals(LifeformVatData.Phase.READY, data.phase);
        TestGame.tick(1);
        // A further tick after READY leaves the count at requiredTicks instead of running past it.
        assertEquals(data.requiredTicks, data.incubationTicks, "stops once ready");
    }

    /** The incubation lasts max(600, the creature's max health x 600) ticks; player blood counts as 20 health. */
    @ParameterizedTest
    @CsvSource({"minecraft:bat, 3600", "minecraft:zombie, 12000", "minecraft:player, 12000", "mevo:no_such_creature, 12000"})
    void incubationTimeComesFromTheBloodsCreature(String typeId, int ticks) {
        // The owner name comes from the type id's hash so each row logs in its own player; the
        // remainder may be negative, which only changes the name.
        String owner = "incubator" + typeId.hashCode() % 1000;
        // floorMod keeps the column index between 0 and 39, so vats sit at x 9600 to 9990 in steps
        // of 10, wider than the 9-block floor.
        BlockPos root = placeVat(owner, 9600 + Math.floorMod(typeId.hashCode(), 40) * 10, 9100);
        // Player blood is made with the two-argument create, which carries a name but no creature
        // type id.
        ItemStack blood = typeId.equals("minecraft:player") ? DropOfBlood.create(UUID.randomUUID(), "Steve") : blood(typeId);
        rightClick(owner, root, blood);
        // For the bat row, 3600 is 6 health x 600; the zombie row's 12000 is 20 x 600, and player
        // blood and the unknown id expect the same 12000.
        assertEquals(ticks, data(root).requiredTicks);
    }

    @Test
    void onlyTheOwnerReleasesFromTheVatsScreen() {
        ServerLevel level = TestGame.overworld();
        // The test client's own player, a stranger to vatOwner's vat.
        ServerPlayer dev = TestGame.player();
        BlockPos root = placeVat("vatOwner", 9540, 9000);
        rightClick("vatOwner", root, blood("minecraft:bat"));
        rightClick("vatOwner", root, new ItemStack(ModItems.PHILOSOPHERS_STONE.get()));
        LifeformVatData data = data(root);
        // Dev's held stack is saved and the hand emptied so its clicks on the vat open the screen
        // rather than offer an item; the finally block puts the stack back.
        ItemStack held = dev.getMainHandItem();
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        String at = root.getX() + " " + root.getY() + " " + root.getZ();
        try {
            String screen = TestGame.run("useon " + at, "screen");
            // The screen lists the creature, the soul and incubation at 0%; the whole text is
            // printed if a part is missing.
            assertTrue(screen.contains("Creature: Bat") && screen.contains("Soul: Philosopher's Stone") && screen.contains("Incubation: 0%"), screen);
            // A non-owner's screen has no Remove button to click.
            assertTrue(TestGame.run("click Remove").contains("No button"), "a stranger gets no buttons");
            // Closes the screen so the packets below are sent with no screen open.
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
            // A REMOVE packet sent straight to the server skips the screen, so the server's owner
            // check must still refuse it and leave the vat standing.
            PacketDistributor.sendToServer(new LifeformVatActionPacket(LifeformVatActionPacket.Action.REMOVE, root));
            assertTrue(TestGame.session().output().contains("Only the owner of this vat can do that."));
            assertTrue(level.getBlockState(root).is(ModBlocks.LIFEFORM_VAT.get()));

            // Dev becomes the owner by changing the data directly, so the next refusal can only
            // come from the phase.
            data.ownerUUID = dev.getUUID();
            PacketDistributor.sendToServer(new LifeformVatActionPacket(LifeformVatActionPacket.Action.RELEASE, root));
            assertTrue(TestGame.session().output().contains("The lifeform is not ready yet."));
            data.incubationTicks = data.requiredTicks - 1;
            TestGame.tick(1);

            // Opens the screen and presses Release in one run, collecting both outputs.
            String out = TestGame.run("useon " + at, "screen", "click Release");
            assertTrue(out.contains("Incubation: Ready") && out.contains("The lifeform leaves the vat."), out);
            // The vat faces north, so the released creature is expected two blocks north of the
            // root.
            BlockPos spawn = root.relative(Direction.NORTH, 2);
            // Exactly one bat must be within one block of that spot.
            assertEquals(1, level.getEntitiesOfClass(Bat.class, new AABB(spawn).inflate(1)).size(), "the bat leaves the vat in front of it");
            assertEquals(LifeformVatData.Phase.EMPTY, data.phase);

            // Remove pressed by the owner dissolves the vat and clears all twelve blocks.
            out = TestGame.run("useon " + at, "click Remove");
            assertTrue(out.contains("The Lifeform Vat dissolves."), out);
            assertTrue(LifeformVatMultiblock.allPositions(root).stream().allMatch(p -> level.getBlockState(p).isAir()));
            // Removes the released bat so it does not linger in the shared world for later tests.
            level.getEntitiesOfClass(Bat.class, new AABB(spawn).inflate(1)).forEach(b -> b.discard());
        } finally {
            dev.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }
}
