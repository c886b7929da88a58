/*
 * Runs the death, life and mortality abilities through AbilityArena. Each row of abilities() names
 * an ability, prepares the arena and states what must hold afterwards, and Row.check carries it
 * out. The other tests cover abilities that toggle, binding and summoning a tamed creature, and
 * the infectious bite, whose kill raises a zombie on the caster's team within a 5-second window
 * after each bite.
 */
package de.solvibex.mevo.abilities.spiritual;

import static de.solvibex.mevo.AbilityArena.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.AbilityArena.Row;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.passive.MonsterCreaturePassive;

import java.util.stream.Stream;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Each death, life and mortality ability, used by a player whose race has it, gives its result. */
class SpiritualAbilitiesTest {

    /**
     * Most rows spawn a zombie three blocks off and expect it hurt; the rest check an effect, a
     * block change or the printed text.
     */
    static Stream<Row> abilities() {
        return Stream.of(
            row("rock_bullet",     a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("leaf_blade",      a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("poison_burst",    a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("wind_bullet",     a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("wind_blade",      a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("burst",           a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("skull_throw",     a -> a.spawn(EntityType.VILLAGER, 3), r -> r.arena().hurt()),
            row("infectious_bite", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("acid_arrow",      a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("wind_blast",      a -> { a.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new BowItem(new Item.Properties())));
                                          // wind_blast is used with a bow in the main hand, which
                                          // this row sets before spawning the target.
                                          a.spawn(EntityType.ZOMBIE, 3); }, r -> r.arena().hurt()),
            row("chilling_grasp",  a -> {}, r -> r.arena().has(MobEffects.DAMAGE_BOOST)),
            row("corrosive_claws", a -> {}, r -> r.shown().contains("primed")),
            row("mine",            a -> a.player.setXRot(90), r -> r.arena().level.getBlockState(r.arena().start.below()).isAir()),
            row("growth",          a -> a.level.setBlockAndUpdate(a.feet().east(), Blocks.SUGAR_CANE.defaultBlockState()),
                r -> r.arena().level.getBlockState(r.arena().feet().east().above()).is(Blocks.SUGAR_CANE)),
            row("weather_ritual",  a -> {}, r -> r.shown().contains("Ritual circle placed")),
            row("command_bonded_beast", a -> {}, r -> r.shown().contains("No bonded beast is summoned")));
    }

    @ParameterizedTest
    @MethodSource("abilities")
    void abilityGivesItsResult(Row row) {
        row.check(40);
    }

    @ParameterizedTest
    @ValueSource(strings = {"hide", "undead_disguise", "aura_rot"})
    void toggleGoesOnAndOff(String ability) {
        AbilityArena.of(ability).assertUseTogglesOnAndOff();
    }

    @Test
    void boundUndeadIsBoundThenCommanded() {
        AbilityArena a = AbilityArena.of("bound_undead");
        a.spawn(EntityType.ZOMBIE, 4);
        var creature = a.data().getTamedCreatureData();
        // Binding may fail on any one use, so the ability is used up to 100 times and stops as
        // soon as a creature is held.
        for (int i = 0; i < 100 && !creature.hasCreature(); i++) a.use();
        assertTrue(creature.hasCreature(), "the zombie was bound");
        // The command ability goes into slot 0, which the following use is expected to trigger.
        AbilityHandler.assignAbilityToSlot(a.player, "command_bound_undead", 0);
        assertTrue(a.use().contains("will defend"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"bound_undead", "bonded_beast"})
    void creatureThatDiedIsSummonedAgain(String ability) {
        AbilityArena a = AbilityArena.of(ability);
        a.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE)); // a wolf is tamed with a bone
        // A zombie for bound_undead and a wolf for bonded_beast; the bone in hand only matters for
        // the wolf.
        EntityType<? extends LivingEntity> type = ability.equals("bound_undead") ? EntityType.ZOMBIE : EntityType.WOLF;
        LivingEntity bound = a.spawn(type, 4);
        var creature = a.data().getTamedCreatureData();
        // Same bounded loop of up to 100 uses until the creature is held.
        for (int i = 0; i < 100 && !creature.hasCreature(); i++) a.use();
        bound.kill();
        AbilityHandler.cycleSubAbilityForward(a.player, ability); // V: summon / return
        String shown = a.use();
        // After the death, the summon sub-ability must report the creature summoned.
        assertTrue(shown.contains("summoned"), shown);
    }

    @Test
    void aKillingBiteRaisesAZombieOnTheCastersTeam() {
        AbilityArena a = AbilityArena.of("infectious_bite");
        a.spawn(EntityType.VILLAGER, 2).setHealth(1f); // the bite itself kills
        a.useAndTick(2);
        // get(0) throws when no zombie rose within 4 blocks.
        Zombie risen = a.level.getEntitiesOfClass(Zombie.class, new AABB(a.feet()).inflate(4)).get(0);
        PlayerTeam team = a.player.getTeam();
        assertEquals(MonsterCreaturePassive.TEAM_NAME, team.getName(), "the caster stays on its team");
        assertTrue(risen.isAlliedTo(a.player));
        risen.kill();
        // Once killed, the risen zombie's scoreboard name must be gone from the caster's team.
        assertFalse(team.getPlayers().contains(risen.getScoreboardName()), "a dead zombie leaves the team");
    }

    @Test
    void aSecondBiteKeepsItsWholeWindow() {
        AbilityArena a = AbilityArena.of("infectious_bite");
        LivingEntity villager = a.spawn(EntityType.VILLAGER, 2);
        // Timeline: a bite at tick 0, 40 ticks, a second bite, 70 ticks. The kill at tick 110 is
        // past the first window (which ends at 100) but inside the second (which ends at 140), so
        // exactly one zombie must rise.
        a.useAndTick(40);
        a.useAndTick(70); // the first bite's 5 s are over, the second's are not
        villager.kill();
        TestGame.tick(2);
        assertEquals(1, a.level.getEntitiesOfClass(Zombie.class, new AABB(a.feet()).inflate(4)).size());
    }
}
