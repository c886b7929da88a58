/*
 * Checks one rule of each race passive on a live server. cases() builds one Case per passive,
 * holding the passive id, a race and a check that drives the player and asserts. passiveRule
 * creates a fresh caster of that race named after the passive, grants the passive, ticks once and
 * then runs the check. All cases share the TestGame world, so checks that change day time, biome
 * or weather restore them in a finally block, and most spawned mobs are discarded at the end of
 * their check. lostTo turns a hit into a number of health points lost, so that a reduction by a
 * passive can be compared exactly.
 */
package de.solvibex.mevo.abilities.passive;

import static de.solvibex.mevo.AbilityArena.caster;
import static de.solvibex.mevo.AbilityArena.data;
import static de.solvibex.mevo.AbilityArena.mob;
import static de.solvibex.mevo.AbilityArena.spot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.passive.blessings.EarthResistanceTracker;
import de.solvibex.mevo.item.SoulItem;

import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import de.solvibex.mevo.menu.ApothecaryBrewingMenu;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** The passives' rules (immunities, blessings, weaknesses, triggers), each for a player of a race that has the passive. */
class PassiveRulesTest {

    /** Passive, race that has it (the passive is granted on top when the race lacks it), set-up and expected result. */
    record Case(String passive, String race, Consumer<ServerPlayer> run) {
        /**
         * Gives the parameterized test its display name through the {0} pattern on passiveRule,
         * for example "priest_passive (mevo:human_priest)".
         */
        @Override public String toString() { return passive + " (" + race + ")"; }
    }

    /**
     * Returns health before the hit minus health after it. A 4-point hit halved gives 2, a hit
     * that is cancelled or swallowed by invulnerability gives 0, and a hit that heals gives a
     * negative number.
     */
    private static float lostTo(ServerPlayer player, Runnable hit) {
        float before = player.getHealth();
        hit.run();
        return before - player.getHealth();
    }

    /**
     * Each check runs after passiveRule has granted the passive and ticked once; checks that need
     * more time tick TestGame themselves.
     */
    static Stream<Case> cases() {
        return Stream.of(
                // immunities and resistances
                new Case("spiritual_creature_passive", "mevo:wisp", p -> {
                    // The zombie only supplies the attacking entity for the melee damage source
                    // below.
                    Zombie zombie = mob(EntityType.ZOMBIE, p, 2);
                    // 4 points of melee must cost 2 health, within 0.01, so the passive halves mob
                    // attacks.
                    assertEquals(2f, lostTo(p, () -> p.hurt(p.damageSources().mobAttack(zombie), 4f)), 0.01f, "melee halved");
                    // The first hit left the player invulnerable for 20 ticks with a remembered
                    // hit; without this reset the magic hit would be refused or cut to its excess
                    // over that remembered amount, and the check for full magic damage would fail.
                    p.invulnerableTime = 0;
                    assertEquals(4f, lostTo(p, () -> p.hurt(p.damageSources().magic(), 4f)), 0.01f, "magic is not");
                    zombie.discard();
                }),
                new Case("wanderer_passive", "mevo:human_wanderer", p ->
                        assertEquals(0f, lostTo(p, () -> p.hurt(p.damageSources().fellOutOfWorld(), 4f)), "no void damage")),
                new Case("fire_blessed_passive", "mevo:lesser_fire_elemental", p -> {
                    // Five seconds of fire; one tick later the passive must have put it out and
                    // granted Fire Resistance.
                    p.igniteForSeconds(5);
                    TestGame.tick(1);
                    assertFalse(p.isOnFire(), "fire put out");
                    assertTrue(p.hasEffect(MobEffects.FIRE_RESISTANCE));
                }),
                new Case("undead_creature_passive", "mevo:zombie", p -> {
                    // Food is set low; one tick later it must be back at the full 20.
                    p.getFoodData().setFoodLevel(5);
                    TestGame.tick(1);
                    assertEquals(20, p.getFoodData().getFoodLevel(), "never hungry");
                    p.setHealth(10f); // hurt, so that a heal would show
                    // Instant Health lasting one tick at amplifier 0; the two ticks that follow
                    // let the effect act, and on an undead player it must bring health below 10.
                    p.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 0));
                    TestGame.tick(2);
                    assertTrue(p.getHealth() < 10f, "instant health hurts the undead");
                    p.setHealth(10f);
                    // Clears the invulnerability left by the effect's damage, so the potion's
                    // damage is not refused as a repeated hit.
                    p.invulnerableTime = 0;
                    p.setItemInHand(InteractionHand.MAIN_HAND, PotionContents.createItemStack(Items.POTION, Potions.HEALING));
                    // Starts using the held potion through the test command; drinking takes 32
                    // ticks before the potion is applied, which the 32 ticks after it cover.
                    TestGame.run("as " + p.getName().getString() + " use");
                    TestGame.tick(32);
                    assertTrue(p.getHealth() < 10f, "so does a Healing potion drunk");
                    float before = p.getHealth();
                    // Same reset again, because the drunk potion's damage set the invulnerability
                    // anew.
                    p.invulnerableTime = 0;
                    // A Healing splash potion three blocks above the player, moving down one block
                    // per tick; five ticks let it land and burst over the player.
                    ThrownPotion splash = new ThrownPotion(p.level(), p.getX(), p.getY() + 3, p.getZ());
                    splash.setItem(PotionContents.createItemStack(Items.SPLASH_POTION, Potions.HEALING));
                    splash.setDeltaMovement(0, -1, 0);
                    p.level().addFreshEntity(splash);
                    TestGame.tick(5);
                    assertTrue(p.getHealth() < before, "or splashed");
                }),
                new Case("philosopher_passive", "mevo:human_philosopher", p -> {
                    // 1000 magic damage is lethal at any normal maximum health; the passive must
                    // keep the player alive at half of the maximum, for example 10 of 20.
                    p.hurt(p.damageSources().magic(), 1000f);
                    assertTrue(p.isAlive(), "the stone saves a lethal hit once");
                    assertEquals(p.getMaxHealth() * 0.5f, p.getHealth(), 0.01f);
                }),
                new Case("pugilist_passive", "mevo:human_pugilist", p -> {
                    // Removes the passive first so that the attack damage can be read without it,
                    // then grants it back.
                    AbilityHandler.removeAbility(p, "pugilist_passive");
                    double without = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
                    AbilityHandler.grantAbility(p, "pugilist_passive");
                    // The base is read after the grant. The expected value adds 6 minus that base
                    // to the value without the passive, so with a base of 1 and no other modifiers
                    // it is 1 + 6 - 1 = 6.
                    double base = p.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue();
                    assertEquals(without + 6.0 - base, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 0.01, "bare hands: base raised to 6");
                }),
                new Case("priest_passive", "mevo:human_priest", p -> {
                    Zombie zombie = mob(EntityType.ZOMBIE, p, 2);
                    // A single point of player attack damage on a zombie must be enough to set it
                    // on fire.
                    zombie.hurt(p.damageSources().playerAttack(p), 1f);
                    assertTrue(zombie.isOnFire(), "the undead burn");
                    zombie.discard();
                }),
                new Case("bee_passive", "mevo:bee", p -> {
                    Bee bee = mob(EntityType.BEE, p, 3);
                    Zombie zombie = mob(EntityType.ZOMBIE, p, 2);
                    // The zombie hurts the player, and the bee's target is checked at once without
                    // a tick, so it must be set while the damage is handled.
                    p.hurt(p.damageSources().mobAttack(zombie), 1f);
                    assertEquals(zombie, bee.getTarget(), "bees defend the player");
                    bee.discard();
                    zombie.discard();
                }),
                new Case("painter_passive", "mevo:human_painter", p -> {
                    // A painting three blocks east of the player and one block up.
                    Painting painting = EntityType.PAINTING.create(p.serverLevel());
                    painting.moveTo(p.getX() + 3, p.getY() + 1, p.getZ());
                    p.serverLevel().addFreshEntity(painting);
                    // Speed is read before any tick with the painting present and must be 1.5
                    // times that after 21 ticks, for example 0.1 becomes 0.15.
                    double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
                    TestGame.tick(21);
                    assertEquals(speed * 1.5, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6, "faster near a painting");
                    painting.discard();
                }),
                new Case("soul_extractor_passive", "mevo:human_enchanter", p -> {
                    // A second player of another race stands two blocks east and is killed by a
                    // 1000-point attack credited to the tested player.
                    ServerPlayer victim = caster("passive_victim", "mevo:human_beginner", spot(), 500_500);
                    victim.teleportTo(p.getX() + 2, p.getY(), p.getZ());
                    victim.hurt(p.damageSources().playerAttack(p), 1000f);
                    // Exactly one SoulItem must lie within 3 blocks of the victim's box; none or
                    // two both fail.
                    assertTrue(p.serverLevel().getEntitiesOfClass(ItemEntity.class, victim.getBoundingBox().inflate(3),
                            e -> e.getItem().getItem() instanceof SoulItem).size() == 1, "the victim's soul drops");
                    // Brings the victim back to life so that the shared session does not keep a
                    // dead player.
                    TestGame.run("as passive_victim respawn");
                }),
                new Case("pollen_lover_passive", "mevo:bee", p -> {
                    BlockPos flower = p.blockPosition().offset(1, 0, 0);
                    // An unregistered FlowerBlock instance serves as the flower, one block east at
                    // the height of the player's feet.
                    p.serverLevel().setBlockAndUpdate(flower, new FlowerBlock(BlockBehaviour.Properties.of()).defaultBlockState());
                    // Uses the flower through the test command and keeps the printed output, which
                    // must hold the pollen message.
                    String shown = TestGame.run("as " + p.getName().getString() + " useon " + flower.getX() + " " + flower.getY() + " " + flower.getZ());
                    assertTrue(shown.contains("You absorb the pollen..."), shown);
                    assertTrue(p.hasEffect(MobEffects.REGENERATION) && p.hasEffect(MobEffects.SATURATION));
                }),
                new Case("apothecary_passive", "mevo:human_apothecary", p -> {
                    BlockPos cauldron = p.blockPosition().offset(1, 0, 0);
                    // A cauldron one block east, which is then used through the same command.
                    p.serverLevel().setBlockAndUpdate(cauldron, Blocks.CAULDRON.defaultBlockState());
                    TestGame.run("as " + p.getName().getString() + " useon " + cauldron.getX() + " " + cauldron.getY() + " " + cauldron.getZ());
                    assertTrue(p.containerMenu instanceof ApothecaryBrewingMenu, "a cauldron opens the brewing menu");
                    // Closes the menu so that the open container does not carry over.
                    p.closeContainer();
                }),
                new Case("memoria_passive", "mevo:human_beginner", p -> { // granted (no race has it)
                    // Reads and drops the output gathered so far, so that the next read holds only
                    // what the lethal hit printed.
                    TestGame.session().output();
                    p.hurt(p.damageSources().magic(), 1000f);
                    String shown = TestGame.session().output();
                    assertTrue(p.isAlive(), "death is turned away");
                    assertTrue(shown.contains("Memoria draws you into The Dreaming..."), shown);
                }),
                new Case("astrologist_passive", "mevo:human_astrologist", p -> {
                    // The current day time is saved and restored in finally, because all cases
                    // share this level.
                    long time = p.serverLevel().getDayTime();
                    try {
                        p.serverLevel().setDayTime(18000); // under the night sky
                        int mana = data(p).getCurrentMana();
                        // mana_shoot costs 10 here; at night the passive takes a fifth off, so
                        // exactly 8 must be spent.
                        AbilityArena.use(p, "mana_shoot");
                        assertEquals(8, mana - data(p).getCurrentMana(), "a fifth off the cost of 10");
                    } finally {
                        p.serverLevel().setDayTime(time);
                    }
                }),
                // blessings
                new Case("water_blessed_passive", "mevo:lesser_water_elemental", p -> assertTrue(p.hasEffect(MobEffects.WATER_BREATHING))),
                new Case("earth_blessed_passive", "mevo:lesser_earth_elemental", p ->
                        assertEquals(data(p).getRacePoint(), EarthResistanceTracker.getResistanceTier(p.getUUID()), "resists wind up to its tier")),
                new Case("wind_blessed_passive", "mevo:lesser_wind_elemental", p -> {
                    // Ten blocks up, with 8 ticks of falling for the passive to react.
                    p.teleportTo(p.getX(), p.getY() + 10, p.getZ());
                    p.setOnGround(false); // off the ground, as the client reports after the teleport
                    TestGame.tick(8);
                    assertTrue(p.hasEffect(MobEffects.SLOW_FALLING), "falls slowly");
                }),
                new Case("nature_blessed_passive", "mevo:sprite", p -> {
                    // On the stone below the player there must be no Regeneration; after the block
                    // under the feet is replaced with grass, Regeneration must come within one
                    // tick.
                    TestGame.tick(1);
                    assertFalse(p.hasEffect(MobEffects.REGENERATION), "not on stone");
                    p.serverLevel().setBlockAndUpdate(p.blockPosition().below(), Blocks.GRASS_BLOCK.defaultBlockState());
                    TestGame.tick(1);
                    assertTrue(p.hasEffect(MobEffects.REGENERATION), "regenerates on grass");
                }),
                // weaknesses
                new Case("mana_weakness_passive", "mevo:mana_wyrm", p -> {
                    // Mana at a tenth of the maximum, for example 10 of 100. After one tick
                    // Weakness and Slowness with amplifier 1 (level II) must apply, and refilling
                    // must lift Weakness on the next tick.
                    data(p).setCurrentMana(data(p).getMaxMana() / 10);
                    TestGame.tick(1);
                    assertTrue(p.hasEffect(MobEffects.WEAKNESS));
                    assertEquals(1, p.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier(), "slower the emptier");
                    data(p).fillMana();
                    TestGame.tick(1);
                    assertFalse(p.hasEffect(MobEffects.WEAKNESS));
                }),
                new Case("wind_weakness_passive", "mevo:lesser_earth_elemental", p -> {
                    // Thirty blocks up and marked airborne; 21 ticks are just over the one second
                    // the check expects before Weakness.
                    p.teleportTo(p.getX(), p.getY() + 30, p.getZ());
                    p.setOnGround(false);
                    TestGame.tick(21);
                    assertTrue(p.hasEffect(MobEffects.WEAKNESS), "weak after a second in the air");
                }),
                new Case("earth_weakness_passive", "mevo:lesser_wind_elemental", p -> {
                    // A spot at height 40 with stone under the feet and stone five blocks above,
                    // so that the player stands below a roof.
                    BlockPos low = new BlockPos(p.blockPosition().getX(), 40, p.blockPosition().getZ());
                    p.serverLevel().setBlockAndUpdate(low.below(), Blocks.STONE.defaultBlockState());
                    p.serverLevel().setBlockAndUpdate(low.above(5), Blocks.STONE.defaultBlockState());
                    p.teleportTo(low.getX() + 0.5, low.getY(), low.getZ() + 0.5);
                    TestGame.tick(1);
                    assertTrue(p.hasEffect(MobEffects.WEAKNESS), "weak underground");
                }),
                new Case("fire_weakness_passive", "mevo:lesser_water_elemental", p -> {
                    // The biome at the player is saved and restored in finally, and a direct Biome
                    // with temperature 2.0 replaces it meanwhile.
                    Holder<Biome> biome = p.serverLevel().getBiome(p.blockPosition());
                    p.serverLevel().setBiome(Holder.direct(new Biome(2.0f))); // a hot biome (a desert's temperature)
                    try {
                        float before = p.getHealth();
                        // Three seconds (60 ticks) in the heat must cost some health.
                        TestGame.tick(60);
                        assertTrue(p.getHealth() < before, "burnt by the heat");
                    } finally {
                        p.serverLevel().setBiome(biome);
                    }
                }),
                new Case("water_weakness_passive", "mevo:lesser_fire_elemental", p -> {
                    // Starts rain with clear time 0, weather time 6000, raining and no thunder;
                    // finally switches back to clear weather for 6000 ticks.
                    p.serverLevel().setWeatherParameters(0, 6000, true, false);
                    try {
                        float before = p.getHealth();
                        // Ten ticks of rain must cost some health.
                        TestGame.tick(10);
                        assertTrue(p.getHealth() < before, "hurt by the rain");
                    } finally {
                        p.serverLevel().setWeatherParameters(6000, 0, false, false);
                    }
                }));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cases")
    void passiveRule(Case c) {
        // Each case gets its own player, named after the passive with the suffix dropped, for
        // example passive_fire_blessed.
        ServerPlayer player = caster("passive_" + c.passive().replace("_passive", ""), c.race(), spot(), 500_500);
        // Granted even when the race already has it, so a passive that no race has, such as
        // memoria_passive, is still present.
        AbilityHandler.grantAbility(player, c.passive());
        // One tick lets tick-driven passives act before the check.
        TestGame.tick(1);
        c.run().accept(player);
    }
}
