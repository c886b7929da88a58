/*
 * Checks race evolution: players are logged in under fresh names and forced into a starting race,
 * then given levels, items, advancements, kills or an infusion. The tests assert the new race, its
 * abilities, stats and shape, and the costs consumed. Evolution is reached here through the
 * periodic check while ticking, a direct checkEvolution call, advancement grants, and use of the
 * infuse ability. requirementRules checks the isSatisfied of each requirement type on its own, as
 * the player's state moves past each threshold.
 */
package de.solvibex.mevo.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.race.evolution.AnyOfRequirement;
import de.solvibex.mevo.race.evolution.EvolutionRequirement;
import de.solvibex.mevo.race.evolution.InfuseRequirement;
import de.solvibex.mevo.race.evolution.ItemRequirement;
import de.solvibex.mevo.race.evolution.KillRequirement;
import de.solvibex.mevo.race.evolution.LevelRequirement;
import de.solvibex.mevo.race.evolution.MainHandRequirement;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** A path's requirements are met and EvolutionManager.checkEvolution evolves the player. */
class EvolutionTest {

    /**
     * Gives each login a unique name, evolver1, evolver2 and so on, so the tests never share a
     * player.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private static ServerPlayer playerOfRace(String raceId) {
        ServerPlayer player = TestGame.session().login("evolver" + NEXT.incrementAndGet(), false);
        EvolutionManager.forceSetRace(player, raceId);
        TestGame.session().output();
        return player;
    }

    private static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    @Test
    void levelAndMainHandItemEvolveOnThePeriodicCheck() {
        ServerPlayer player = playerOfRace("mevo:human_apprentice");
        // 16 levels: the evolution takes 15, which leaves the 1 asserted below.
        player.giveExperienceLevels(16);
        // The selected hotbar slot is the main hand, so the book counts as held.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.BOOK));
        // Ticks 40 so the periodic evolution check runs at least once.
        TestGame.tick(40);

        assertEquals("mevo:human_scholar", data(player).getRaceId());
        assertTrue(TestGame.session().output().contains("mevo.evolution.evolved_into mevo.race.human_scholar"));
        assertFalse(data(player).knowsAbility("weak_blink"), "lost");
        assertTrue(data(player).knowsAbility("blink") && data(player).knowsAbility("mana_shoot"), "gained and kept");
        assertEquals(1, player.experienceLevel, "15 levels consumed");
        assertEquals(250, data(player).getMaxMana());
        assertEquals(20.0, player.getMaxHealth(), 1e-6);
        assertEquals(3.5, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void requiredItemsAreConsumed() {
        ServerPlayer player = playerOfRace("mevo:sprite");
        player.giveExperienceLevels(30);
        // Three golden apples in slot 5: evolving takes one and all 30 levels.
        player.getInventory().setItem(5, new ItemStack(Items.GOLDEN_APPLE, 3));
        EvolutionManager.checkEvolution(player);

        assertEquals("mevo:pixie", data(player).getRaceId());
        assertEquals(2, player.getInventory().getItem(5).getCount());
        assertEquals(0, player.experienceLevel);
        // The player is also a TransformData, whose current shape becomes the vex after evolving.
        assertEquals("minecraft:vex", ((TransformData) player).getCurrentShape());
    }

    @Test
    void earningTheLastAdvancementEvolves() {
        ServerPlayer player = playerOfRace("mevo:human_traveler");
        player.giveExperienceLevels(60);
        String name = player.getName().getString();

        TestGame.run("/advancement grant " + name + " only minecraft:end/root");
        // With only the end advancement granted, the race stays the same.
        assertEquals("mevo:human_traveler", data(player).getRaceId(), "the nether is still missing");
        // Granting the nether advancement completes the pair and the player evolves at once.
        TestGame.run("/advancement grant " + name + " only minecraft:nether/root");

        assertEquals("mevo:human_wanderer", data(player).getRaceId());
        assertTrue(data(player).knowsAbility("wanderer_passive"));
    }

    @Test
    void infusionWithAFireItemEvolvesAWisp() {
        ServerPlayer player = playerOfRace("mevo:wisp");
        player.giveExperienceLevels(15);
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.BLAZE_ROD));
        AbilityHandler.assignAbilityToSlot(player, "infuse", 0);
        data(player).setSelectedSlot(0);

        // Uses infuse from slot 0 while holding a blaze rod, the fire item.
        AbilityHandler.useSelectedAbility(player);

        assertEquals("mevo:lesser_fire_elemental", data(player).getRaceId());
        assertFalse(data(player).knowsAbility("infuse"));
        assertTrue(data(player).knowsAbility("fire_bolt"));
        // The "infuse:fire" progress counter is back to 0 after the evolution.
        assertEquals(0, data(player).getEvoProgress("infuse:fire"), "progress reset");
        assertEquals("mevo:lesser_fire_elemental", ((TransformData) player).getCurrentShape());
    }

    @Test
    void infusionLookingAtGrassEvolvesAWispIntoASprite() {
        ServerPlayer player = AbilityArena.caster("grassWisp", "mevo:wisp", AbilityArena.spot(), 500_100);
        player.giveExperienceLevels(15);
        // Places a grass block one up and two along +z from the player's block, for the infuse to
        // find.
        player.level().setBlockAndUpdate(player.blockPosition().offset(0, 1, 2), Blocks.GRASS_BLOCK.defaultBlockState());

        AbilityArena.use(player, "infuse");

        assertEquals("mevo:sprite", data(player).getRaceId());
    }

    @Test
    void aKillIsCountedByTypeAndAny() {
        ServerPlayer player = playerOfRace("mevo:zombie");
        Zombie zombie = EntityType.ZOMBIE.create(TestGame.overworld());
        zombie.moveTo(3001, 64, 3001, 0, 0);
        TestGame.overworld().addFreshEntity(zombie);
        // At 1 health a single hit kills the zombie.
        zombie.setHealth(1f);

        TestGame.run("as " + player.getName().getString() + " attack " + zombie.getId());

        assertTrue(zombie.isDeadOrDying());
        // One kill raises both counters, the one for the zombie type and "kills:any".
        assertEquals(1, data(player).getEvoProgress("kills:minecraft:zombie"));
        assertEquals(1, data(player).getEvoProgress("kills:any"));
    }

    @Test
    void requirementRules() {
        ServerPlayer player = playerOfRace("mevo:human_beginner");
        PlayerMevoData data = data(player);
        EvolutionRequirement level = new LevelRequirement(5);
        EvolutionRequirement hand = new MainHandRequirement("minecraft:iron_axe", "minecraft:bone");
        EvolutionRequirement items = new ItemRequirement("bone", 5);
        EvolutionRequirement zombieKills = new KillRequirement("minecraft:zombie", 2);
        // A null entity type counts kills of any type.
        EvolutionRequirement anyKills = new KillRequirement(null, 3);
        EvolutionRequirement infuse = new InfuseRequirement("water");
        EvolutionRequirement anyOf = new AnyOfRequirement(level, hand);

        // A fresh beginner meets none of the requirements, not even the any-of pair.
        assertFalse(level.isSatisfied(player, data) || hand.isSatisfied(player, data) || items.isSatisfied(player, data)
                || zombieKills.isSatisfied(player, data) || anyKills.isSatisfied(player, data)
                || infuse.isSatisfied(player, data) || anyOf.isSatisfied(player, data));

        player.giveExperienceLevels(5);
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.BONE, 2));
        // Two bones in the hand and two in slot 7 make 4 of the 5 needed.
        player.getInventory().setItem(7, new ItemStack(Items.BONE, 2));
        data.incrementEvoProgress("kills:minecraft:zombie");
        data.incrementEvoProgress("kills:any");
        data.incrementEvoProgress("kills:any");
        // Progress under fire does not meet the water infusion.
        data.setEvoProgress("infuse:fire", 1);
        assertTrue(level.isSatisfied(player, data), "level reached");
        assertTrue(hand.isSatisfied(player, data), "one of the listed items held");
        assertFalse(items.isSatisfied(player, data), "4 of 5 bones");
        assertFalse(zombieKills.isSatisfied(player, data), "1 of 2 zombies");
        assertFalse(anyKills.isSatisfied(player, data), "2 of 3 kills");
        assertFalse(infuse.isSatisfied(player, data), "another element");

        // One bone in slot 8 brings the total over the stacks to 5.
        player.getInventory().setItem(8, new ItemStack(Items.BONE));
        data.incrementEvoProgress("kills:minecraft:zombie");
        data.incrementEvoProgress("kills:any");
        data.setEvoProgress("infuse:water", 1);
        // Takes one level back: 5 drops to 4, below the required 5.
        player.giveExperienceLevels(-1);
        assertTrue(items.isSatisfied(player, data), "counted over stacks");
        assertTrue(zombieKills.isSatisfied(player, data) && anyKills.isSatisfied(player, data));
        assertTrue(infuse.isSatisfied(player, data));
        assertFalse(level.isSatisfied(player, data), "below the level again");
        // The any-of pair holds through the held bone even though the level fails.
        assertTrue(anyOf.isSatisfied(player, data), "one of them is enough");
    }
}
