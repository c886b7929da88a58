/*
 * Runs each physical ability through use(...) and checks its result from a table of Cases.
 * abilityGivesItsResult gives the player the case's item and places an AI-less zombie the given
 * distance ahead. It also clears earlier chat output and records the starting Z. It then uses the
 * ability, waits the case's ticks and hands an Outcome to the expectation, and the zombie is
 * discarded in finally even when an assertion fails. Separate tests cover a weapon ability used
 * without its weapon, choosing a sub-ability, mend healing a player who stands still, and counter.
 */
package de.solvibex.mevo.abilities.physical;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.lost;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.spot;
import static de.solvibex.mevo.AbilityArena.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** The physical abilities, each used with key R's path (AbilityHandler.useSelectedAbility) by a player of a race that has it. */
class PhysicalAbilitiesTest {

    /**
     * Bundles what an expectation may check: the player, the zombie, the chat printed since the
     * ability was used and Z before use.
     */
    record Outcome(ServerPlayer player, Zombie zombie, String shown, double startZ) {}

    /** Ability, race (or a race it is granted to), item in hand, zombie's distance ahead, ticks to wait, expected result. */
    record Case(String id, String race, Item hand, double ahead, int ticks, Consumer<Outcome> expect) {
        @Override public String toString() { return id + " (" + race + ")"; }
    }

    /**
     * A shared check that the zombie lost health. Dash cases chain a forward-movement check onto
     * it with andThen.
     */
    private static final Consumer<Outcome> HURTS = o -> assertTrue(lost(o.zombie()) > 0, "the zombie is hurt");

    private static int arrows(ServerPlayer player) {
        // Counts arrows owned by this player within 64 blocks. Filtering by owner keeps arrows
        // left by earlier cases, each with its own player, out of the count.
        return player.serverLevel().getEntitiesOfClass(Arrow.class, player.getBoundingBox().inflate(64), a -> a.getOwner() == player).size();
    }

    static Stream<Case> cases() {
        return Stream.of(
                new Case("bash", "mevo:human_beginner", null, 2.5, 1, HURTS),
                new Case("slash", "mevo:human_squire", Items.IRON_SWORD, 2, 1, HURTS),
                new Case("claw", "mevo:human_beginner", null, 2, 1, HURTS), // granted (avatars learn it)
                new Case("circle_slash", "mevo:human_squire", Items.IRON_SWORD, 2, 1, HURTS),
                new Case("dash_bash", "mevo:human_squire", null, 3, 10, HURTS.andThen(o -> assertTrue(o.player().getZ() > o.startZ() + 1, "dashed ahead"))),
                new Case("eclipse", "mevo:human_warrior", Items.IRON_SWORD, 1.5, 1, HURTS),
                new Case("crescent_slash", "mevo:human_warrior", Items.IRON_SWORD, 3, 20, HURTS),
                new Case("thrust", "mevo:human_warrior", Items.IRON_SWORD, 2.5, 10, HURTS.andThen(o -> assertTrue(o.player().getZ() > o.startZ() + 1, "thrust ahead"))),
                new Case("qi_blast", "mevo:human_pugilist", null, 2.5, 12, HURTS),
                // arrow abilities fire cosmetic arrows (a zombie far off, so that none is used up on it)
                new Case("power_shot", "mevo:human_archer", Items.BOW, 40, 21, o -> {
                    assertEquals(1, arrows(o.player()), "the charged arrow");
                    assertTrue(o.shown().contains("Charging..."), o.shown());
                }),
                new Case("double_shot", "mevo:human_archer", Items.BOW, 40, 5, o -> assertEquals(2, arrows(o.player()), "two arrows")),
                new Case("arrow_rain", "mevo:human_ranger", Items.BOW, 40, 40, o -> assertEquals(25, arrows(o.player()), "the cone of arrows")),
                new Case("mark", "mevo:human_archer", null, 5, 1, o -> {
                    // The zombie's UUID must be marked, and the chat must show the mark message.
                    assertTrue(MarkAbility.isMarked(o.zombie().getUUID()), "the target is marked");
                    assertTrue(o.shown().contains("Marked: "), o.shown());
                }),
                new Case("mend", "mevo:human_beginner", null, 8, 5, o -> {
                    assertTrue(o.player().hasEffect(MobEffects.REGENERATION));
                    assertTrue(o.shown().contains("Mending... stay still!"), o.shown());
                }),
                new Case("harden", "mevo:bee", null, 8, 1, o -> {
                    assertTrue(o.player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && o.player().hasEffect(MobEffects.REGENERATION));
                    // Armor is compared with its base value, so any added modifier counts as
                    // raised.
                    assertTrue(o.player().getAttributeValue(Attributes.ARMOR) > o.player().getAttribute(Attributes.ARMOR).getBaseValue(), "armor raised");
                }),
                new Case("power_guard", "mevo:human_beginner", null, 8, 1, o -> {
                    assertTrue(o.player().getData(AttachmentRegistry.TOGGLE_STATE.get()).isActive("power_guard"));
                    assertTrue(o.shown().contains("Power Guard active"), o.shown());
                }),
                new Case("inner_circulation", "mevo:human_pugilist", null, 8, 1, o -> {
                    assertTrue(o.player().hasEffect(MobEffects.DAMAGE_RESISTANCE) && o.player().hasEffect(MobEffects.REGENERATION));
                    assertTrue(o.shown().contains("Inner Circulation: Defense"), o.shown());
                }));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cases")
    void abilityGivesItsResult(Case c) {
        // Each case gets its own player, named after the ability id.
        ServerPlayer player = caster("fighter_" + c.id(), c.race(), spot(), 500_000);
        if (c.hand() != null) player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(c.hand()));
        Zombie zombie = mob(EntityType.ZOMBIE, player, c.ahead());
        zombie.setNoAi(true); // stays where the case puts it
        // Z is recorded before use so that dash and thrust cases can measure forward travel.
        double startZ = player.getZ();
        // Clears earlier output so that Outcome.shown holds only what this ability prints.
        TestGame.session().output();
        use(player, c.id());
        TestGame.tick(c.ticks());
        try {
            c.expect().accept(new Outcome(player, zombie, TestGame.session().output(), startZ));
        } finally {
            zombie.discard();
        }
    }

    @Test
    void weaponAbilityRefusesWithoutItsWeaponAndSpendsNothing() {
        ServerPlayer player = caster("fighter_noweapon", "mevo:human_squire", spot(), 500_000);
        int mana = AbilityArena.data(player).getCurrentMana();
        TestGame.session().output();
        // A squire uses slash with empty hands and must be refused with the weapon message, with
        // no mana spent and the ability not put on cooldown.
        use(player, "slash");
        assertTrue(TestGame.session().output().contains("in either hand."));
        assertEquals(mana, AbilityArena.data(player).getCurrentMana());
        assertFalse(AbilityHandler.getAbility("slash").orElseThrow().isOnCooldown(player));
    }

    @Test
    void innerCirculationSubAbilityIsChosenWithTheCycleKey() {
        ServerPlayer player = caster("fighter_innerc", "mevo:human_pugilist", spot(), 500_000);
        // The ability is put in slot 0, then its sub-ability is cycled one step forward. The mode
        // checked after use is offense, with strength and speed.
        AbilityHandler.assignAbilityToSlot(player, "inner_circulation", 0);
        AbilityHandler.cycleSubAbilityForward(player, "inner_circulation"); // key V
        use(player, "inner_circulation");
        assertTrue(player.hasEffect(MobEffects.DAMAGE_BOOST) && player.hasEffect(MobEffects.MOVEMENT_SPEED), "offense mode");
        TestGame.tick(21); // past the cooldown
        use(player, "inner_circulation"); // the same mode again switches it off
        assertFalse(player.hasEffect(MobEffects.DAMAGE_BOOST));
    }

    @Test
    void mendHealsAPlayerWhoStandsStill() {
        ServerPlayer player = caster("fighter_mendheal", "mevo:human_beginner", spot(), 500_000);
        // Health is set to 10. After 40 ticks without moving it must be above 10.
        player.setHealth(10);
        use(player, "mend");
        TestGame.tick(40);
        assertTrue(player.getHealth() > 10, "healed to " + player.getHealth());
    }

    @Test
    void counterCancelsTheNextHitAndStrikesBack() {
        ServerPlayer player = caster("fighter_counter", "mevo:human_pugilist", spot(), 500_000);
        // Counter is used first, then a 4-point zombie hit must leave health unchanged, hurt the
        // zombie and print the counter message.
        Zombie zombie = mob(EntityType.ZOMBIE, player, 1.5);
        use(player, "counter");
        float health = player.getHealth();
        // Clears output so that the later check sees only what the countered hit prints.
        TestGame.session().output();
        player.hurt(player.damageSources().mobAttack(zombie), 4f);
        assertEquals(health, player.getHealth(), "the hit is cancelled");
        assertTrue(lost(zombie) > 0, "the attacker is struck");
        assertTrue(TestGame.session().output().contains("Perfect Counter!"));
        zombie.discard();
    }
}
