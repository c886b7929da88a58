/*
 * Checks two ritual flows end to end through the ability handler and command lines. The
 * parameterized test places an Opus Magnum circle, puts a meditator of a given race on its center,
 * and reads the circle's meditator count, progress and required ticks after 10 ticks. The second
 * test walks the whole Opus Magnum: a summoned cauldron, the ritual, and three souls on the outer
 * circles. Meditation follows until the Trium resonates, then four ingredients in order until one
 * Philosopher's Stone lies near the cauldron.
 */
package de.solvibex.mevo.abilities.arcane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.arcane.alchemy.OpusMagnumAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.SummonCauldronAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.opusmagnum.OpusMagnumRitualState;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ritual.RitualCircle;
import de.solvibex.mevo.abilities.core.ritual.RitualCircleManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.race.EvolutionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Rituals: the circle's progress under meditating players, and the Opus Magnum through to the Philosopher's Stone. */
class ArcaneRitualTest {

    /**
     * Each call logs in a new named player facing +z and forces the given race.
     */
    private static ServerPlayer player(String name, String race, double x, double z) {
        ServerPlayer p = TestGame.session().login(name, false);
        p.teleportTo(x, 64, z);
        p.setYRot(0);
        EvolutionManager.forceSetRace(p, race);
        return p;
    }

    /** Uses the ability from the selected slot, as the use-ability key does. */
    private static String use(ServerPlayer p, String id) {
        // Mana is raised and filled and the ability placed in selected slot 0 before use. Output
        // is drained first, so the returned text belongs to this use alone.
        PlayerMevoData data = p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        data.setMaxMana(10000);
        data.fillMana();
        AbilityHandler.grantAbility(p, id);
        AbilityHandler.assignAbilityToSlot(p, id, 0);
        data.setSelectedSlot(0);
        TestGame.session().output();
        AbilityHandler.useSelectedAbility(p);
        return TestGame.session().output();
    }

    /**
     * Runs a command line as that player with the given item in the main hand and returns the
     * command's output; here it carries the useon clicks on the cauldron.
     */
    private static String as(ServerPlayer p, Item held, String line) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        return TestGame.run("as " + p.getName().getString() + " " + line);
    }

    @ParameterizedTest(name = "meditator {0}: {1} ticks")
    @CsvSource({"mevo:human_magician, 600", "mevo:human_wanderer, 300", "mevo:human_apprentice, 0"})
    void ritualProgressesWhileAQualifiedPlayerMeditatesInside(String race, int required) {
        // Both the name and x come from required, so each row gets its own caster and circle, at x
        // 9600, 9300 and 9000.
        ServerPlayer caster = player("ritualCaster" + required, "mevo:human_enchanter", 9000 + required, 9300);
        assertTrue(use(caster, "opus_magnum").contains("Opus Magnum ritual placed"));
        RitualCircle circle = RitualCircleManager.getCircle(caster.getUUID()).orElseThrow();

        // The meditator is placed on the circle's center, offset half a block in x.
        ServerPlayer meditator = player("ritualMeditator" + required, race, circle.center.x + 0.5, circle.center.z);
        use(meditator, "meditate");
        TestGame.tick(10);
        // A qualifying race adds one meditator and 10 progress ticks in 10 ticks, one per tick.
        // The apprentice row, marked by required 0, is not counted, leaves progress at 0 and has
        // its required ticks left unchecked.
        assertEquals(required == 0 ? 0 : 1, circle.getMeditatorCount());
        assertEquals(required == 0 ? 0 : 10, circle.getProgressTicks());
        if (required > 0) assertEquals(required, circle.getRequiredTicks());
        use(meditator, "meditate");
    }

    @Test
    void opusMagnumWithThreeSoulsAndTheTriumGivesThePhilosophersStone() {
        ServerPlayer p = player("opusMaker", "mevo:human_enchanter", 9600, 9600);
        assertTrue(use(p, "summon_cauldron").contains("Cauldron summoned."));
        BlockPos cauldron = SummonCauldronAbility.getCauldronPos(p.getUUID());
        assertTrue(use(p, "opus_magnum").contains("Opus Magnum ritual placed"));
        OpusMagnumRitualState state = OpusMagnumAbility.STATES.get(p.getUUID());
        // The cauldron exists before the ritual is placed, and the state is expected to be in
        // cauldron mode.
        assertTrue(state.cauldronMode);

        SoulItem.SoulType[] souls = {SoulItem.SoulType.AGGRESSIVE, SoulItem.SoulType.NEUTRAL, SoulItem.SoulType.PASSIVE};
        // Each soul type goes to outer circle position i and is placed by a plain use while held;
        // after all three the Trium must be ready.
        for (int i = 0; i < 3; i++) {
            Vec3 circle = state.outerCirclePos(i);
            p.teleportTo(circle.x, 64, circle.z);
            p.setItemInHand(InteractionHand.MAIN_HAND, SoulItem.create(souls[i], null, null, null));
            assertTrue(TestGame.run("as opusMaker use").contains("Soul placed."));
        }
        assertTrue(state.isTriumReady());

        // One block east of the cauldron block's center and at its height, for the meditation
        // beside it.
        p.teleportTo(cauldron.getX() + 1.5, cauldron.getY(), cauldron.getZ() + 0.5);
        use(p, "meditate");
        TestGame.tick(400); // tier 4 meditating alone: 20 s
        assertTrue(TestGame.session().output().contains("The Trium resonates!"));
        use(p, "meditate");

        // Every ingredient is used on the cauldron block through this one useon line.
        String at = "useon " + cauldron.getX() + " " + cauldron.getY() + " " + cauldron.getZ();
        // Iron first is rejected. The accepted order is coal, iron, redstone, then gold, each
        // answered by its stage name.
        assertTrue(as(p, Items.IRON_INGOT, at).contains("Incorrect Reaction!"));
        assertTrue(as(p, Items.COAL, at).contains("Melanosis"));
        assertTrue(as(p, Items.IRON_INGOT, at).contains("Leucosis"));
        assertTrue(as(p, Items.REDSTONE, at).contains("Iosis"));
        assertTrue(as(p, Items.GOLD_INGOT, at).contains("Xanthosis"));
        // After 61 more ticks, exactly one Philosopher's Stone item must lie within 3 blocks of
        // the cauldron block.
        TestGame.tick(61);
        assertEquals(1, p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(cauldron).inflate(3),
                e -> e.getItem().is(ModItems.PHILOSOPHERS_STONE.get())).size());
    }
}
