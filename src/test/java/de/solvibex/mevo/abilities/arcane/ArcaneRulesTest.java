/*
 * Tests the numeric rules behind gates, waypoints, divination and apothecary brewing by calling
 * ability classes and the handler directly on players logged in by name, each at its own
 * coordinates. Races stand for tiers: traveler and wanderer differ in gate range, cross-dimension
 * access and waypoint count, while seer, scryer and apprentice differ in what divination reveals.
 * Each check drains chat output first and then looks for the exact message the rule produces.
 * Brewing is followed tick by tick to the moment the potion lands in the inventory.
 */
package de.solvibex.mevo.abilities.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.arcane.mystery.DivinationPlayerAbility;
import de.solvibex.mevo.abilities.arcane.mystery.SummonGateAbility;
import de.solvibex.mevo.abilities.arcane.mystery.gate.GateManager;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointData;
import de.solvibex.mevo.abilities.arcane.mystery.gate.WaypointStore;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.menu.ApothecaryBrewingManager;
import de.solvibex.mevo.menu.ApothecaryBrewingMenu;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules the arcane abilities rest on: gate range and cross-dimension tier, waypoint limit, divination power, brewing. */
class ArcaneRulesTest {

    private static ServerPlayer player(String name, String race, double x, double z) {
        ServerPlayer p = TestGame.session().login(name, false);
        p.teleportTo(x, 64, z);
        p.setYRot(0);
        p.setXRot(0);
        EvolutionManager.forceSetRace(p, race);
        return p;
    }

    @ParameterizedTest(name = "{0} to {1} blocks")
    @CsvSource({
            "mevo:human_traveler, 1000, Gate opened!",
            "mevo:human_traveler, 1001, 'Too far! Max range: 1000 blocks.'",
            "mevo:human_wanderer, 2000, Gate opened!",
            "mevo:human_wanderer, 2001, 'Too far! Max range: 2000 blocks.'"})
    void gateRangeGrowsWithTier(String race, int distance, String shown) {
        // The player stands at z 12000 + d and the target is z 12000 + 2d, so the gap is exactly
        // d. A traveler at 1001 stands at 13001, aims at 14002 and is refused at the 1000 limit;
        // the distance in the name keeps each login unique.
        ServerPlayer p = player("gateOpener" + race.length() + distance, race, 12000, 12000 + distance);
        TestGame.session().output();
        // Called directly, with no slot or mana set up, so the range check is reached without a
        // cast.
        SummonGateAbility.openGateToCoords(p, p.serverLevel(), 12000, 64, 12000 + 2 * distance);
        assertTrue(TestGame.session().output().contains(shown));
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"mevo:human_traveler, false", "mevo:human_wanderer, true"})
    void crossDimensionGatesNeedTierFive(String race, boolean opens) {
        // The wanderer row stands 100 blocks further along z so that the two rows' players do not
        // share a spot.
        ServerPlayer p = player("crossGate" + opens, race, 12500, 12000 + (opens ? 100 : 0));
        // The gate list is read before opening. The refused row compares its size with a fresh
        // read, and the opening row expects the new gate as the last element of this same list.
        List<GateManager.Gate> gates = GateManager.getGates("minecraft:overworld");
        int before = gates.size();
        TestGame.session().output();
        // The waypoint lies in another dimension, mevo:the_dreaming, at (5, 80, 5).
        SummonGateAbility.openGateToWaypoint(p, p.serverLevel(), new WaypointData("Dream", 5, 80, 5, "mevo:the_dreaming"));
        String shown = TestGame.session().output();
        if (!opens) {
            assertTrue(shown.contains("Cross-dimension gates require Tier 5."), shown);
            assertEquals(before, GateManager.getGates("minecraft:overworld").size());
            return;
        }
        assertTrue(shown.contains("Gate to Dream opened!"), shown);
        Vec3 gate = gates.get(gates.size() - 1).pos();
        // Stepping into the gate and ticking once must carry the player to that dimension and that
        // exact position.
        p.teleportTo(gate.x, gate.y, gate.z);
        TestGame.tick(1);
        assertEquals("mevo:the_dreaming", p.level().dimension().location().toString());
        assertEquals(new Vec3(5, 80, 5), p.position());
    }

    @ParameterizedTest(name = "{0}: {1} waypoints")
    @CsvSource({"mevo:human_traveler, 3", "mevo:human_wanderer, 5"})
    void waypointLimitGrowsWithTier(String race, int max) {
        ServerPlayer p = player("waypointMaker" + max, race, 13000 + max * 10, 12000);
        PlayerMevoData data = p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        AbilityHandler.assignAbilityToSlot(p, "summon_gate", 0);
        data.setSelectedSlot(0);
        AbilityHandler.cycleSubAbilityForward(p, "summon_gate"); // sub 1: create point
        String last = "";
        // There are max + 1 attempts: the first max ones save, and the last meets the limit.
        // Clearing cooldowns and refilling mana each time keeps cooldown and mana from stopping a
        // save.
        for (int i = 0; i <= max; i++) {
            p.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
            data.fillMana();
            TestGame.session().output();
            AbilityHandler.useSelectedAbility(p);
            last = TestGame.session().output();
        }
        // Exactly max waypoints are stored, e.g. 3 for a traveler, whose last message reads 3/3.
        assertEquals(max, WaypointStore.get(p.getUUID()).size());
        assertTrue(last.contains("Max waypoints reached (" + max + "/" + max + ")"), last);
    }

    @ParameterizedTest(name = "{0} divines {1}")
    @CsvSource({
            "mevo:human_seer, mevo:human_scryer, 'You sense divined1 40 blocks to the East.'",
            "mevo:human_seer, mevo:human_seer, 'You sense divined2 to the East.'",
            "mevo:human_apprentice, mevo:human_seer, 'Your attempt to divine failed.'"})
    void divinationPowerDecidesWhatIsSensed(String divinerRace, String targetRace, String answer) {
        // The answer text picks the row number (divined1, divined2, else 3), which names the
        // target and spaces the rows 50 blocks apart in z.
        String n = answer.contains("divined1") ? "1" : answer.contains("divined2") ? "2" : "3";
        ServerPlayer diviner = player("diviner" + n, divinerRace, 14000, 12000 + Integer.parseInt(n) * 50);
        // The target stands 40 blocks east (+x) of the diviner. A seer divining a scryer learns
        // distance and direction, a seer divining a seer learns direction only, and an apprentice
        // fails.
        player("divined" + n, targetRace, 14040, 12000 + Integer.parseInt(n) * 50);
        TestGame.session().output();
        DivinationPlayerAbility.performDivination(diviner, diviner.serverLevel(), "divined" + n);
        assertTrue(TestGame.session().output().contains(answer));
    }

    @Test
    void apothecaryBrewsOnACauldronOverServerTicks() {
        ServerPlayer p = player("brewer", "mevo:human_apothecary", 15000, 12000);
        // The cauldron stands two blocks along +z, the direction the player faces.
        BlockPos cauldron = new BlockPos(15000, 64, 12002);
        p.serverLevel().setBlockAndUpdate(cauldron, Blocks.CAULDRON.defaultBlockState());
        TestGame.run("as brewer useon 15000 64 12002");
        assertInstanceOf(ApothecaryBrewingMenu.class, p.containerMenu);

        SimpleContainer stand = ApothecaryBrewingManager.getContainer(p.getUUID());
        // A water potion goes in the first output slot and nether wart in the ingredient slot.
        stand.setItem(ApothecaryBrewingManager.SLOT_OUTPUT_0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        stand.setItem(ApothecaryBrewingManager.SLOT_INGREDIENT, new ItemStack(Items.NETHER_WART));
        // After 399 ticks the inventory is still empty and the 400th tick delivers the brew,
        // pinning the brew time at 400 ticks (20 s). The result must be an awkward potion moved
        // out of the output slot into the inventory.
        TestGame.tick(399);
        assertTrue(p.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        TestGame.tick(1);
        ItemStack brewed = p.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        assertTrue(brewed.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS).is(Potions.AWKWARD));
        assertTrue(stand.getItem(ApothecaryBrewingManager.SLOT_OUTPUT_0).isEmpty());
    }
}
