/*
 * Runs every arcane ability through the same cast a player makes and checks a per-ability result,
 * plus three tests that pin single rules through AbilityArena. Each row from abilities() supplies
 * an id, a setup run on the fresh player, and a predicate over Cast. abilityGivesItsResult logs in
 * a new player on its own x column and runs the setup. It then puts the ability in selected slot
 * 0, spawns a zombie, captures its health and the nearby entity count, casts, ticks 40 and tests
 * the predicate against that baseline plus the captured chat. Day time is saved before the setup
 * and restored after the cast, so one row's clock change does not reach later rows.
 */
package de.solvibex.mevo.abilities.arcane;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.arcane.aether.DomainCircusAbility;
import de.solvibex.mevo.abilities.arcane.aether.SpiritManager;
import de.solvibex.mevo.abilities.arcane.alchemy.PotioneerAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.SummonCauldronAbility;
import de.solvibex.mevo.abilities.arcane.mystery.DomainDimensionAbility;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ritual.RitualCircleManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each arcane ability used as a player uses it: in the selected slot, through AbilityHandler,
 * with a zombie four blocks ahead; then the game runs 40 ticks and the ability's result is checked.
 */
class ArcaneAbilitiesTest {

    /** What one use left behind. */
    record Cast(ServerPlayer player, Zombie zombie, float zombieHealth, int entities, String shown) {
        /**
         * A killed zombie counts as hurt; otherwise its health must have dropped below the value
         * captured before the cast.
         */
        boolean hurtZombie() { return !zombie.isAlive() || zombie.getHealth() < zombieHealth; }
        /**
         * Recounts the entities within 15 blocks and subtracts the pre-cast count, so the player
         * and the zombie cancel out: 2 before and 3 after a summoned spirit gives 1. Any entity
         * removed during the 40 ticks, such as a killed zombie, lowers the result by one.
         */
        int newEntities() { return nearby(player) - entities; }
        /**
         * Only output lines addressed to this player count. For arcaneUser3 a line must contain "
         * to arcaneUser3] " as well as the text, so messages to other logged-in players do not
         * match.
         */
        boolean shows(String text) { // a message to this player
            String to = " to " + player.getName().getString() + "] ";
            return shown.lines().anyMatch(line -> line.contains(to) && line.contains(text));
        }
    }

    /**
     * One counter shared by all rows of a run; each increment gives a row a new login name and a
     * new x column.
     */
    private static int rows;

    /**
     * The player itself falls inside the box and is counted, and the 15-block growth applies on
     * every side.
     */
    private static int nearby(ServerPlayer p) {
        return p.serverLevel().getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(15), e -> true).size();
    }

    /**
     * The id doubles as the test's display name ({0}). The setup runs after the race is forced and
     * before mana, slot and zombie are prepared.
     */
    private static Arguments row(String id, Consumer<ServerPlayer> setup, Predicate<Cast> result) {
        return Arguments.of(id, setup, result);
    }

    private static Arguments row(String id, Predicate<Cast> result) {
        return row(id, p -> {}, result);
    }

    /**
     * Sets only the main hand; rows that need the off hand set it directly.
     */
    private static void hold(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Searches the main inventory list, which includes the hotbar and so the held stack, but not
     * the off hand or armor.
     */
    private static boolean has(ServerPlayer p, net.minecraft.world.item.Item item) {
        return p.getInventory().items.stream().anyMatch(s -> s.is(item));
    }

    static Stream<Arguments> abilities() {
        Predicate<Cast> hurts = Cast::hurtZombie;
        return Stream.of(
                // Aether
                row("fire_bolt", hurts), row("detonate", hurts), row("flame_wave", hurts), row("ice_bolt", hurts),
                row("ice_sword", hurts), row("electric_bolt", hurts), row("chain_lightning", hurts),
                row("trick_firework", hurts), // perform: ArcaneScreensTest rolls its ball (its pins land at random)
                row("soothe", p -> p.setRemainingFireTicks(200), c -> c.player().getRemainingFireTicks() == 0),
                row("flame_jump", p -> p.serverLevel().setBlockAndUpdate(p.blockPosition().east(), Blocks.FIRE.defaultBlockState()),
                        c -> !c.shows("No flame") && c.player().getY() != 64),
                row("ring_of_fire", c -> { // the player jumps through the ring five blocks ahead
                    // Moving to y 64.2 and clearing the on-ground flag makes the player airborne
                    // at the ring. One more tick lets the ring react before the speed effect is
                    // checked.
                    c.player().teleportTo(c.player().getX(), 64.2, 7005);
                    c.player().setOnGround(false);
                    TestGame.tick(1);
                    return c.player().hasEffect(MobEffects.MOVEMENT_SPEED);
                }),
                row("domain_circus", c -> c.shows("The circus has arrived!") && DomainCircusAbility.hasDomain(c.player().getUUID())),
                row("summon_flame_spirit", c -> SpiritManager.isSummoned(c.player().getUUID(), SpiritManager.SpiritType.FLAME) && c.newEntities() == 1),
                row("summon_ice_spirit", c -> SpiritManager.isSummoned(c.player().getUUID(), SpiritManager.SpiritType.ICE) && c.newEntities() == 1),
                row("summon_lightning_spirit", c -> SpiritManager.isSummoned(c.player().getUUID(), SpiritManager.SpiritType.LIGHTNING) && c.newEntities() >= 1),
                row("circle_of_elements", p -> SpiritManager.summon(p, p.serverLevel(), SpiritManager.SpiritType.FLAME),
                        c -> c.shows("Circle of Elements released!") && SpiritManager.getActiveTypes(c.player().getUUID()).isEmpty()),
                // Mystery
                row("self_point", c -> { // after 15 s the player is back where it marked the point
                    // Moving 20 blocks in x breaks the column grid: for row 5 at x 6320, the moved
                    // x of 6340 leaves 340 % 64 = 20, so the check passes only if the player is
                    // sent back. The 40 ticks already run plus 261 here make 301, one past the 300
                    // ticks of 15 s.
                    c.player().teleportTo(c.player().getX() + 20, 64, 7000);
                    TestGame.tick(261);
                    return c.shows("Chrono point marked") && (c.player().getX() - 6000) % 64 == 0;
                }),
                row("mark_point", c -> { // after 10 s the marked zombie is back where it was marked
                    // The same grid check applies to the zombie, which was spawned on the column's
                    // x. The 40 ticks plus 161 make 201, one past the 200 ticks of 10 s.
                    c.zombie().teleportTo(c.zombie().getX() + 20, 64, 7004);
                    TestGame.tick(161);
                    return c.shows("Marked entity.minecraft.zombie") && (c.zombie().getX() - 6000) % 64 == 0;
                }),
                row("parallel_impact", hurts), row("gravity_ball", hurts), row("space_distortion", hurts),
                row("gravity_distortion", hurts), row("shattered_fragment", hurts),
                row("domain_starry_sky", c -> c.shows("Starry Sky unfolds.")),
                row("starry_magic", p -> p.serverLevel().setDayTime(18000), c -> !c.shows("Requires night") && c.hurtZombie()),
                row("summon_echo", c -> c.shows("Echo placed.") && c.newEntities() == 1),
                row("swap", c -> c.player().getZ() > 7003),
                row("divination_change", p -> EvolutionManager.forceSetRace(p, "mevo:human_scholar"), c -> c.shows("the path ahead")),
                row("divination_danger", c -> c.shows("Blessing granted")),
                row("divination_dodge", c -> c.player().getData(AttachmentRegistry.TOGGLE_STATE.get()).isActive("divination_dodge")),
                row("dimension_mode", c -> c.shows("Dimension Mode: Overworld")),
                row("summon_dimension_gate", c -> c.shows("Already Within Dimension")),
                row("domain_dimension", c -> c.shows("opened") && DomainDimensionAbility.hasDomain(c.player().getUUID())),
                // Alchemy
                row("summon_cauldron", c -> c.player().serverLevel().getBlockState(SummonCauldronAbility.getCauldronPos(c.player().getUUID())).is(Blocks.CAULDRON)),
                row("potioneer", p -> hold(p, PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS)),
                        c -> PotioneerAbility.getSavedPotion(c.player().getUUID()).isPresent()),
                row("refinement", p -> {
                            // Potioneer is used first with a swiftness potion so there is a saved
                            // potion to refine. Emptying the hand afterwards keeps that held
                            // potion from satisfying the inventory check.
                            hold(p, PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS));
                            AbilityHandler.getAbility("potioneer").get().tryUse(p, p.serverLevel());
                            hold(p, ItemStack.EMPTY);
                        }, c -> has(c.player(), Items.POTION)),
                row("enchant_creature", c -> !c.zombie().getActiveEffects().isEmpty()),
                row("enchant_item", p -> {
                            // The sword to enchant goes in the main hand and a book storing
                            // Sharpness 2 in the off hand. The five levels cover the one-level
                            // cost the expected message reports.
                            hold(p, new ItemStack(Items.DIAMOND_SWORD));
                            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                            ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                            // Sharpness is looked up through the player's registry access;
                            // orElseThrow aborts the row if the holder cannot be found.
                            stored.set(p.registryAccess().registry(Registries.ENCHANTMENT).flatMap(r -> r.getHolder(Enchantments.SHARPNESS)).orElseThrow(), 2);
                            book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
                            p.setItemInHand(InteractionHand.OFF_HAND, book);
                            p.giveExperienceLevels(5);
                        }, c -> c.shows("Enchanted! (1 applied, cost 1 level(s))")
                                && c.player().getMainHandItem().getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).size() == 1),
                row("enchant_remove", p -> p.addEffect(new MobEffectInstance(MobEffects.POISON, 400)), c -> !c.player().hasEffect(MobEffects.POISON)),
                row("transmute", p -> hold(p, new ItemStack(Items.COAL)), c -> has(c.player(), Items.IRON_INGOT)),
                row("summon_homunculus", c -> c.shows("A homunculus takes shape.") && c.newEntities() >= 1),
                row("opus_magnum", c -> RitualCircleManager.hasCircle(c.player().getUUID())),
                row("lifeform_vat", c -> c.shows("Lifeform Vat placed.")),
                row("unstable_lifeform", p -> hold(p, DropOfBlood.create(p.getUUID(), "Zombie", "minecraft:zombie")), c -> c.newEntities() >= 1));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("abilities")
    void abilityGivesItsResult(String id, Consumer<ServerPlayer> setup, Predicate<Cast> result) {
        // Pre-increment makes the first row 1, so row n stands at x 6000 + 64n, e.g. row 3 at
        // 6192. With columns 64 blocks apart, one row's 15-block counting box does not reach
        // another row's spawn point.
        int n = ++rows;
        ServerPlayer p = TestGame.session().login("arcaneUser" + n, false);
        double x = 6000 + n * 64;
        p.teleportTo(x, 64, 7000);
        // Yaw 0 faces +z and pitch 0 is level, so the player looks straight at the zombie placed
        // at z 7004.
        p.setYRot(0);
        p.setXRot(0);
        // Forced before the setup so that a row such as divination_change can replace the race.
        EvolutionManager.forceSetRace(p, "mevo:human_wanderer");
        // Saved before the setup so that a row which moves the clock, like starry_magic's night,
        // is undone after its cast.
        long time = p.serverLevel().getDayTime();
        setup.accept(p);
        PlayerMevoData data = p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Mana is raised and filled after the setup, so casts made inside a setup do not leave the
        // tested cast short.
        data.setMaxMana(10000);
        data.fillMana();
        AbilityHandler.grantAbility(p, id);
        AbilityHandler.assignAbilityToSlot(p, id, 0);
        data.setSelectedSlot(0);

        Zombie zombie = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        zombie.moveTo(x, 64, 7004, 0, 0);
        p.serverLevel().addFreshEntity(zombie);
        zombie.setTarget(p); // it hunts the player from the first tick (its own target search starts at random)
        // Health and entity count are captured after the zombie is added, so the zombie is part of
        // the baseline.
        Cast cast = new Cast(p, zombie, zombie.getHealth(), nearby(p), "");
        // Drains earlier output so that the text read after the cast holds only what the cast and
        // the following 40 ticks produced.
        TestGame.session().output();

        AbilityHandler.useSelectedAbility(p);
        TestGame.tick(40);
        p.serverLevel().setDayTime(time);
        // The new Cast keeps the pre-cast health and count from the first one and adds the
        // captured output for shows().
        cast = new Cast(p, zombie, cast.zombieHealth(), cast.entities(), TestGame.session().output());
        assertTrue(result.test(cast), id + " showed: " + cast.shown());
    }

    @Test
    void detonateHurtsAZombieTwoBlocksOffByItsFalloffOnly() {
        AbilityArena a = AbilityArena.of("detonate");
        Zombie zombie = a.spawn(EntityType.ZOMBIE, 2);
        a.use();
        float lost = AbilityArena.lost(zombie);
        // The zombie two blocks off must lose some health, but no more than four times the
        // player's attack damage attribute.
        assertTrue(lost > 0 && lost <= a.player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 4, "lost " + lost);
    }

    @Test
    void electricBoltStopsAtAStoneBlock() {
        AbilityArena a = AbilityArena.of("electric_bolt");
        // The stone sits one block above the feet and three blocks along z, while the zombie is
        // spawned at distance 4.
        a.level.setBlockAndUpdate(a.feet().offset(0, 1, 3), Blocks.STONE.defaultBlockState());
        a.spawn(EntityType.ZOMBIE, 4);
        a.useAndTick(10);
        assertFalse(a.hurt(), "the zombie behind the stone is hurt");
    }

    @Test
    void overworldModeHealsAPlayerTooHungryToHealItself() {
        AbilityArena a = AbilityArena.of("dimension_mode");
        a.use(); // the first mode: Overworld
        a.player.setHealth(10);
        // Food level 10 is below the 18 that vanilla needs for natural regeneration. Any healing
        // over the 120 ticks (6 s) therefore has to come from the mode.
        a.player.getFoodData().setFoodLevel(10);
        TestGame.tick(120);
        assertTrue(a.player.getHealth() > 10, "health " + a.player.getHealth());
    }
}
