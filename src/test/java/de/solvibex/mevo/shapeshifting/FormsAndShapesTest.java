/*
 * Checks shapes and temporary forms of the Dev player, seen from both the server and the client. A
 * race sets a shape on the server player and on the client's copy of that player, and a respawn
 * gives the race's shape again. Using the bat form, the wisp avatar or the bonded beast enters a
 * form, which the return-to-body key or AvatarFormManager.exit then leaves. equipAndUse puts the
 * ability in slot 0 and resets mana and cooldowns before pressing the use key, so a use does not
 * depend on state left by earlier tests. Dev's race is cleared after every test.
 */
package de.solvibex.mevo.shapeshifting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.AbilityArena;
import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.avatar.AvatarFormManager;
import de.solvibex.mevo.abilities.core.form.FormManager;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ClientMevoCache;
import de.solvibex.mevo.race.EvolutionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A race's shape reaches the client; forms and avatars are taken with R and left with G. */
class FormsAndShapesTest {

    @AfterEach
    void clearDev() {
        TestGame.run("/mevo race clear Dev");
    }

    /**
     * Reads the shape from the client level's copy of Dev, found by UUID, so it matches the server
     * only after the shape was synced.
     */
    private static String clientShape() {
        return ((TransformData) Minecraft.getInstance().level.getPlayerByUUID(TestGame.player().getUUID())).getCurrentShape();
    }

    private static void equipAndUse(ServerPlayer p, String ability) {
        Minecraft.getInstance().setScreen(null); // the race is set: the race choice screen is done
        // Slot 0 is assigned and selected, mana filled and cooldowns cleared, so the key press is
        // not blocked by an empty slot, low mana or a cooldown left by earlier tests.
        AbilityHandler.assignAbilityToSlot(p, ability, 0);
        p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).setSelectedSlot(0);
        p.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).fillMana();
        p.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).clearAll();
        // The ability is triggered as a key press through the test console rather than by calling
        // AbilityHandler.useSelectedAbility directly.
        TestGame.run("key key.mevo.use_ability");
    }

    @ParameterizedTest
    @CsvSource({"mevo:bee, minecraft:bee", "mevo:wisp, mevo:wisp"})
    void raceShapeReachesTheClient(String race, String shape) {
        TestGame.run("/mevo race set Dev " + race);
        assertEquals(shape, ((TransformData) TestGame.player()).getCurrentShape());
        assertEquals(shape, clientShape(), "ShapeShiftingSyncPacket set the shape on the client's player");
        TestGame.run("/mevo race clear Dev");
        // Clearing the race must also remove the shape on the client, leaving null.
        assertNull(clientShape());
    }

    @Test
    void raceShapeIsGivenAgainOnRespawn() {
        ServerPlayer p = TestGame.session().login("respawningBee", false);
        // Sets the race directly through EvolutionManager instead of by command.
        EvolutionManager.forceSetRace(p, "mevo:bee");
        p.kill();
        TestGame.run("as respawningBee respawn");
        // The respawned player is looked up by UUID because respawning creates a new ServerPlayer,
        // which assertNotSame confirms.
        ServerPlayer fresh = TestGame.session().getServer().getPlayerList().getPlayer(p.getUUID());
        assertNotSame(p, fresh);
        assertEquals("minecraft:bee", ((TransformData) fresh).getCurrentShape());
    }

    @Test
    void batFormIsTakenWithTheAbilityAndLeftWithG() {
        ServerPlayer dev = TestGame.player();
        TestGame.run("/mevo race set Dev " + AbilityArena.raceWith("form_bat"));
        equipAndUse(dev, "form_bat");
        assertTrue(FormManager.isInForm(dev));
        assertEquals("mevo:bat_form", FormManager.getActiveFormKey(dev));
        TestGame.run("key key.mevo.return_to_body");
        assertFalse(FormManager.isInForm(dev));
    }

    @Test
    void wispAvatarIsTakenWithTheAbilityAndLeftWithG() {
        ServerPlayer dev = TestGame.player();
        TestGame.run("/mevo race set Dev mevo:grimoire");
        equipAndUse(dev, "avatar_wisp");
        assertTrue(AvatarFormManager.isInAvatarForm(dev));
        assertTrue(ClientMevoCache.isInAvatarForm(), "SyncAvatarStatePacket reached the client");
        // While the avatar is active the client shows the wisp shape rather than the grimoire
        // race's own shape.
        assertEquals("mevo:wisp", clientShape());
        TestGame.run("key key.mevo.return_to_body");
        assertFalse(AvatarFormManager.isInAvatarForm(dev));
        assertFalse(ClientMevoCache.isInAvatarForm());
        assertEquals("mevo:grimoire", clientShape(), "back in the race's own shape");
    }

    @Test
    void leavingTheAvatarWithFullManaShowsTheBodysSlotsAgain() {
        ServerPlayer dev = TestGame.player();
        TestGame.run("/mevo race set Dev mevo:grimoire");
        equipAndUse(dev, "avatar_wisp");
        assertTrue(TestGame.run("hud").contains("Mana Shoot"), "the avatar's ability");
        TestGame.run("key key.mevo.return_to_body"); // mana is full: no regeneration sends the data
        String hud = TestGame.run("hud");
        // The HUD must show the body's own slot, Avatar Wisp, again, with no trace of the avatar's
        // Mana Shoot.
        assertTrue(hud.contains("Avatar Wisp") && !hud.contains("Mana Shoot"), hud);
    }

    @Test
    void bondedBeastIsTamedSummonedAndRiddenAsAnAvatar() {
        AbilityArena a = AbilityArena.of("bonded_beast");
        // A bone in the main hand and a spawned wolf prepare the taming attempts.
        a.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
        a.spawn(EntityType.WOLF, 4);
        var creature = a.data().getTamedCreatureData();
        // A single use need not tame, so the ability is used up to 100 times and the loop stops as
        // soon as a creature is held.
        for (int i = 0; i < 100 && !creature.hasCreature(); i++) a.use();
        assertTrue(creature.hasCreature() && creature.isSummoned(), "the wolf was tamed");
        AbilityHandler.cycleSubAbilityForward(a.player, "bonded_beast"); // V: summon / return
        // With summon/return selected, the first use returns the already summoned wolf and the
        // second summons it again, as the result messages show.
        assertTrue(a.use().contains("returned"));
        assertFalse(creature.isSummoned());
        assertTrue(a.use().contains("summoned"));
        AbilityHandler.cycleSubAbilityForward(a.player, "bonded_beast"); // V: avatar
        a.use();
        assertTrue(AvatarFormManager.isInAvatarForm(a.player));
        // As an avatar the player takes the wolf's vanilla shape.
        assertEquals("minecraft:wolf", ((TransformData) a.player).getCurrentShape());
        // Leaves through the manager directly rather than through the key.
        AvatarFormManager.exit(a.player);
        assertFalse(AvatarFormManager.isInAvatarForm(a.player));
    }
}
