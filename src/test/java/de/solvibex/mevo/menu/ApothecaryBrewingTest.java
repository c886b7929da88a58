/*
 * Logs in a player with the apothecary race, places a cauldron beside it and uses the cauldron,
 * which must open the ApothecaryBrewingMenu. It then shift-clicks two water bottles and a nether
 * wart into the stand and ticks long enough to brew. Both bottles are expected back in the first
 * two inventory slots as awkward potions.
 */
package de.solvibex.mevo.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.solvibex.mevo.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The apothecary's brewing stand: bottles and an ingredient shift-clicked into the cauldron's menu brew, and the potions come back. */
class ApothecaryBrewingTest {

    @Test
    void waterBottlesAndNetherWartBrewIntoAwkwardPotions() {
        ServerPlayer brewer = TestGame.session().login("standBrewer", false);
        TestGame.run("/mevo race set standBrewer mevo:human_apothecary");
        brewer.teleportTo(4800.5, 64, 4800.5);
        BlockPos cauldron = new BlockPos(4801, 64, 4800);
        brewer.serverLevel().setBlockAndUpdate(cauldron, Blocks.CAULDRON.defaultBlockState());
        // Water bottles do not stack, so the two bottles fill the first two slots and the wart
        // takes the third, the three slots shift-clicked below.
        TestGame.run("/give standBrewer minecraft:potion[potion_contents={potion:\"minecraft:water\"}] 2", "/give standBrewer minecraft:nether_wart",
                "as standBrewer useon 4801 64 4800");
        assertInstanceOf(ApothecaryBrewingMenu.class, brewer.containerMenu);

        TestGame.run("as standBrewer shiftclick 32", "as standBrewer shiftclick 33", "as standBrewer shiftclick 34"); // the hotbar's first slots into the stand
        // Gives the brew 400 ticks before the result is checked.
        TestGame.tick(400);

        for (int slot = 0; slot < 2; slot++)
            assertEquals(Potions.AWKWARD, brewer.getInventory().getItem(slot).getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion().orElseThrow());
    }
}
