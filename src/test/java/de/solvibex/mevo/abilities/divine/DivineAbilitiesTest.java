/*
 * Runs each white, grey and black ability through an AbilityArena, either as a table row (ability
 * id, setup before the use, check on the arena and shown text) or as its own test. The standalone
 * tests cover behaviour a row can't express: toggles synced to the client view, a profile saved to
 * the world folder, a client view turned away, a painting left through a key binding, a villager
 * that must not hurt itself, and battle garment keeping items when turned off. Tests that borrow
 * the session's own player put back its race, position or yaw in finally blocks.
 */
package de.solvibex.mevo.abilities.divine;

import static de.solvibex.mevo.AbilityArena.row;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.AbilityArena.Row;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.divine.grey.BlindSpotAbility;
import de.solvibex.mevo.abilities.divine.grey.PaintingHideAbility;
import de.solvibex.mevo.abilities.divine.grey.PersonalityProfileAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.entity.custom.ConstructProjectileEntity;
import de.solvibex.mevo.entity.custom.FalseFogEntity;
import de.solvibex.mevo.entity.custom.ImbuedPaintingEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Each white, grey and black ability, used by a player whose race has it, gives its result. */
class DivineAbilitiesTest {

    /**
     * Reads the sanity attachment against a cap of three times max health; the placate row and the
     * frenzy check use the same cap.
     */
    private static float sanity(LivingEntity e) {
        return e.getData(AttachmentRegistry.SANITY.get()).getCurrent(e.getMaxHealth() * 3f);
    }

    /**
     * Each row pairs an ability id with setup run on the arena before the use and a predicate on
     * the result; heal appears twice, once for self healing and once for its variant that heals
     * another target.
     */
    static Stream<Row> abilities() {
        return Stream.of(
            // white
            row("lesser_heal", a -> a.player.setHealth(2), r -> r.arena().player.getHealth() > 2),
            row("heal",        a -> a.player.setHealth(2), r -> r.arena().player.getHealth() > 2),
            row("heal",        a -> { a.spawn(EntityType.ZOMBIE, 3).setHealth(5);       // V: heal other
                                      // Cycling heal's sub-ability forward switches it to the
                                      // variant that heals another entity, so the check is the
                                      // zombie rising above 5 health, not the player.
                                      AbilityHandler.cycleSubAbilityForward(a.player, "heal"); },
                r -> r.arena().target.getHealth() > 5),
            row("construct_light_dagger", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("construct_arc_spear",    a -> { a.player.setOnGround(false); a.spawn(EntityType.ZOMBIE, 3); }, // airborne: thrown at once
                r -> r.arena().hurt()),
            row("construct_cleave",       a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("construct_blade_fall",   a -> a.player.setXRot(90),
                r -> r.arena().count(ConstructProjectileEntity.class) > 0),
            row("call_light",  a -> { a.player.setXRot(39); a.spawn(EntityType.ZOMBIE, 2); }, r -> r.arena().hurt()),
            row("solar_halo",  a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("holy_burst",  a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()),
            row("empower",     a -> {}, r -> r.arena().has(MobEffects.DAMAGE_BOOST)),
            row("provoke",     a -> { LivingEntity other = a.spawn(EntityType.VILLAGER, 5); a.spawn(EntityType.ZOMBIE, 3).setTarget(other); },
                r -> r.arena().has(MobEffects.DAMAGE_RESISTANCE) && ((Mob) r.arena().target).getTarget() == r.arena().player),
            row("summon_armor", a -> {}, r -> r.shown().contains("Armored")),
            row("light_shield", a -> {}, r -> r.shown().contains("shielded")),
            // grey
            row("summon_decoy", a -> {}, r -> r.arena().has(MobEffects.INVISIBILITY)),
            row("frenzy",       a -> a.spawn(EntityType.ZOMBIE, 3), r -> sanity(r.arena().target) < r.arena().target.getMaxHealth() * 3f),
            row("placate",      a -> a.player.getData(AttachmentRegistry.SANITY.get()).setCurrent(10, a.player.getMaxHealth() * 3f),
                r -> sanity(r.arena().player) > 10),
            row("vision_sanity", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.shown().contains("Sanity: 100%")),
            row("hypnotize",    a -> a.spawn(EntityType.ZOMBIE, 3).setTarget(a.player),
                r -> r.shown().contains("is hypnotized") && ((Mob) r.arena().target).getTarget() == null),
            row("incite",       a -> a.spawn(EntityType.ZOMBIE, 3),
                r -> r.shown().contains("Incited!") && ((Mob) r.arena().target).getTarget() != r.arena().target),
            row("illusory_chain", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.shown().contains("is bound")),
            row("domain_false_fog", a -> {}, r -> r.arena().count(FalseFogEntity.class) == 5),
            row("create_painting", a -> a.player.getInventory().add(new ItemStack(Items.RED_DYE)),
                r -> r.arena().player.getInventory().countItem(Items.PAINTING) == 1),
            row("painting_imbue", a -> { hold(a, new BrushItem(new Item.Properties())); painting(a.player); },
                r -> r.arena().count(ImbuedPaintingEntity.class) == 1),
            row("painting_bolt", a -> { hold(a, new BrushItem(new Item.Properties())); a.spawn(EntityType.ZOMBIE, 4); },
                r -> r.arena().hurt()),
            // black
            row("shadow_stab", a -> a.spawn(EntityType.ZOMBIE, 3), r -> r.arena().hurt()));
    }

    /** A painting hung 4 blocks in front of the player's eyes. */
    static Painting painting(ServerPlayer player) {
        Painting p = EntityType.PAINTING.create(player.serverLevel());
        // Eye height minus a quarter block and four blocks along +z, which is straight ahead only
        // when yaw and pitch are zero, as the callers set them.
        p.setPos(player.getX(), player.getEyeY() - 0.25, player.getZ() + 4);
        player.serverLevel().addFreshEntity(p);
        return p;
    }

    static void hold(AbilityArena a, Item item) {
        // Replaces whatever the main hand holds; painting_imbue and painting_bolt get a fresh
        // brush this way.
        a.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    @ParameterizedTest
    @MethodSource("abilities")
    void abilityGivesItsResult(Row row) {
        // Every row is checked with 40 except construct_blade_fall, which gets 35.
        row.check(row.ability().equals("construct_blade_fall") ? 35 : 40);
    }

    @Test
    void blindSpotTogglesAndReachesTheClient() {
        AbilityArena a = AbilityArena.of("blind_spot");
        // The session player's UUID stands for the client viewer whose view of the caster is
        // checked.
        UUID dev = TestGame.player().getUUID();
        // Each use is followed by two ticks before the toggle and the client-side visibility are
        // read.
        a.useAndTick(2);
        assertTrue(a.toggled());
        assertTrue(BlindSpotAbility.isInvisibleToClient(a.player.getUUID(), dev), "SyncBlindSpotPacket hid the caster");
        a.useAndTick(2);
        assertFalse(a.toggled());
        assertFalse(BlindSpotAbility.isInvisibleToClient(a.player.getUUID(), dev));
    }

    @Test
    void personalityProfileIsSavedInTheWorldFolder() throws Exception {
        AbilityArena a = AbilityArena.of("personality_profile");
        LivingEntity zombie = a.spawn(EntityType.ZOMBIE, 3);
        String shown = "";
        // Profiling can take several uses, so up to ten are tried, stopping once the message
        // reports the target fully profiled.
        for (int i = 0; i < 10 && !shown.contains("fully profiled"); i++) shown = a.use();
        assertTrue(shown.contains("fully profiled"), shown);
        assertTrue(PersonalityProfileAbility.isProfiled(a.player.getUUID(), zombie.getUUID()));
        // The zombie's UUID in this JSON file under the world root shows the profile was written
        // to disk, not just held in memory.
        Path file = TestGame.session().getServer().getWorldPath(LevelResource.ROOT).resolve("mevo_personality_profiles.json");
        assertTrue(Files.readString(file).contains(zombie.getUUID().toString()));
    }

    @Test
    void hypnotizedClientPlayerIsTurnedAway() {
        // The session player is the one whose client view can be read through
        // Minecraft.getInstance(), so it is made the target.
        ServerPlayer dev = TestGame.player();
        Vec3 home = dev.position();
        AbilityArena a = AbilityArena.of("hypnotize");
        try {
            // Three blocks along +z from the caster, with yaw 180 below to face back toward it.
            dev.teleportTo(a.player.getX(), a.player.getY(), a.player.getZ() + 3);
            dev.setYRot(180);                                   // Dev looks at the caster
            dev.setXRot(0);
            TestGame.tick(1);
            assertTrue(a.use().contains("is hypnotized"));
            boolean turned = false;
            // Polls for up to ten ticks, stopping as soon as the client's previous yaw sits
            // exactly 90 degrees off the server yaw.
            for (int i = 0; i < 10 && !turned; i++) {
                TestGame.tick(1);
                // the handler turns the client's view by 90 degrees (yRot and yRotO; the stand-in copies yRot back from the server)
                turned = Math.abs(Minecraft.getInstance().player.yRotO - dev.getYRot()) == 90f;
            }
            assertTrue(turned, "SyncLookAwayPacket turned the client's view away");
        } finally {
            // Position and yaw are restored even when the test fails, so later tests using the
            // session player start from home.
            dev.teleportTo(home.x, home.y, home.z);
            dev.setYRot(0);
        }
    }

    @Test
    void paintingHideIsLeftWithG() {
        ServerPlayer dev = TestGame.player();
        TestGame.run("/mevo race set Dev " + AbilityArena.raceWith("painting_hide"));
        // Closing the screen lets the key presses below reach the game rather than the race choice
        // screen.
        Minecraft.getInstance().setScreen(null); // the race is set: the race choice screen is done
        try {
            dev.setYRot(0);
            dev.setXRot(0);
            // The painting is placed straight ahead because yaw and pitch were zeroed just above.
            Painting p = painting(dev);
            AbilityHandler.assignAbilityToSlot(dev, "painting_hide", 0);
            dev.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setSelectedSlot(0);
            // Goes through the client key binding rather than calling useSelectedAbility directly.
            String shown = TestGame.run("key key.mevo.use_ability");
            assertTrue(shown.contains("Hidden within painting"), shown);
            assertTrue(PaintingHideAbility.isHiding(dev.getUUID()));
            TestGame.run("key key.mevo.return_to_body");
            assertFalse(PaintingHideAbility.isHiding(dev.getUUID()));
            p.discard();
        } finally {
            // Clearing the race in finally leaves the session player without a race even after a
            // failed assertion.
            TestGame.run("/mevo race clear Dev");
        }
    }

    @Test
    void incitedVillagerDoesNotAttackItself() {
        AbilityArena a = AbilityArena.of("incite");
        ((Mob) a.spawn(EntityType.VILLAGER, 3)).setNoAi(false);
        a.useAndTick(70);
        assertFalse(a.hurt());
    }

    @Test
    void battleGarmentOffKeepsTheItemsOfBothHotbarSlots() {
        AbilityArena a = AbilityArena.of("battle_garment");
        a.player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT));
        a.player.getInventory().setItem(1, new ItemStack(Items.APPLE));
        a.use();
        // Selecting slot 1 before the second use checks that ending the garment keeps the items of
        // both slots, not only the one selected at first.
        a.player.getInventory().selected = 1;
        a.use();
        assertTrue(a.player.getInventory().countItem(Items.IRON_INGOT) == 1 && a.player.getInventory().countItem(Items.APPLE) == 1);
    }

    @Test
    void battleGarmentOffWithAContainerOpenKeepsWhatWasPutInHand() {
        AbilityArena a = AbilityArena.of("battle_garment");
        a.player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT));
        a.use();
        // A brewing stand menu over a plain 5-slot container and 2 data values is opened so the
        // garment ends while a container menu is open.
        a.player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal("stand"); }
            @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new BrewingStandMenu(id, inv, new SimpleContainer(5), new SimpleContainerData(2));
            }
        });
        // The apple is put in hand after the menu opens; it must still be in the inventory after
        // the garment ends and the menu closes.
        hold(a, Items.APPLE);
        a.use();
        a.player.closeContainer();
        assertTrue(a.player.getInventory().countItem(Items.IRON_INGOT) == 1 && a.player.getInventory().countItem(Items.APPLE) == 1);
    }

    @ParameterizedTest
    @ValueSource(strings = {"battle_garment", "fade"})
    void toggleGoesOnAndOff(String ability) {
        AbilityArena.of(ability).assertUseTogglesOnAndOff();
    }
}
