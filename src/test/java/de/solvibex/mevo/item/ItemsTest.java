/*
 * Exercises the ritual dagger, held magic gear, the creative tab and item registration, with
 * players logged in through TestGame. Each test builds its own scene from two helpers: player
 * reuses or logs in a named player, lays a stone floor under it and faces it along +z, and mob
 * spawns a mob without AI a given distance ahead, facing back. The assertions then read drops,
 * inventory, health, mana and attributes. The tests use separate x coordinates near 9000 so their
 * scenes stay apart in the shared overworld.
 */
package de.solvibex.mevo.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.block.ModBlocks;
import de.solvibex.mevo.item.equipment.SpellBook;
import de.solvibex.mevo.item.equipment.staffs.MagicStaff;
import de.solvibex.mevo.item.equipment.wands.MagicWand;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The ritual dagger, the magic equipment and the mod's items and blocks. */
class ItemsTest {

    /**
     * Reuses a player already online under this name and logs one in only otherwise, so each
     * parameterized run can call this without a second login.
     */
    private static ServerPlayer player(String name, int x, int z) {
        ServerLevel level = TestGame.overworld();
        ServerPlayer known = TestGame.session().getServer().getPlayerList().getPlayerByName(name);
        ServerPlayer player = known != null ? known : TestGame.session().login(name, false);
        // Lays a 9 by 11 stone floor at y 100, from x-4 to x+4 and from z-4 to z+6, reaching
        // further along +z where the mob helper puts mobs.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 6; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, z + dz), Blocks.STONE.defaultBlockState());
        // The +0.5 centres the player on the block, standing on the floor at y 101.
        player.teleportTo(x + 0.5, 101, z + 0.5);
        // Yaw 0 faces +z and pitch 0 is level, so the player looks straight at a mob placed ahead
        // by the mob helper.
        player.setYRot(0);
        player.setXRot(0);
        player.setYHeadRot(0);
        // Starts from full health, so the dagger's self-bleed can be measured as an exact loss.
        player.setHealth(player.getMaxHealth());
        return player;
    }

    private static Mob mob(EntityType<? extends Mob> type, ServerPlayer near, double ahead) {
        Mob mob = type.create(TestGame.overworld());
        // Puts the mob `ahead` blocks along +z with yaw 180, facing back toward the player; with
        // no AI it stays there for the hit.
        mob.moveTo(near.getX(), near.getY(), near.getZ() + ahead, 180, 0);
        mob.setNoAi(true);
        TestGame.overworld().addFreshEntity(mob);
        return mob;
    }

    private static Item item(String id) {
        // Looks the item up by its path in the mod's "mevo" namespace, so callers pass ids such as
        // "iron_staff".
        return BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mevo", id));
    }

    @Test
    void ritualDaggerHitDropsTheMobsBloodOncePerCooldown() {
        ServerPlayer player = player("daggerWielder", 9100, 9000);
        Mob villager = mob(EntityType.VILLAGER, player, 1.5);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RITUAL_DAGGER.get()));
        TestGame.run("as daggerWielder attack " + villager.getId());
        // Counts the blood items on the ground within 2 blocks of the villager's box after the
        // first hit.
        List<ItemEntity> drops = TestGame.overworld().getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(2),
                e -> e.getItem().getItem() instanceof DropOfBlood);
        assertEquals(1, drops.size());
        ItemStack blood = drops.get(0).getItem();
        // Blood from a mob records the mob's type id and its UUID, and is not marked as player
        // blood.
        assertEquals("minecraft:villager", DropOfBlood.getEntityTypeId(blood));
        assertEquals(villager.getUUID(), DropOfBlood.getVictimUUID(blood));
        assertFalse(DropOfBlood.isPlayerBlood(blood));

        // The second hit comes 12 ticks later, well inside the once-per-minute drop window.
        TestGame.tick(12);
        TestGame.run("as daggerWielder attack " + villager.getId());
        int onGround = TestGame.overworld().getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(3),
                e -> e.getItem().getItem() instanceof DropOfBlood).size();
        assertTrue(villager.getHealth() < villager.getMaxHealth() - 1, "hit twice");
        // The single drop may still lie on the ground or may already have been picked up, so both
        // places are summed; a second drop would make the sum 2.
        assertEquals(1, onGround + bloodIn(player).getCount(), "one drop per mob and minute");
        villager.discard();
        drops.forEach(ItemEntity::discard);
    }

    @Test
    void ritualDaggerRightClickBleedsThePlayerForTheirBlood() {
        ServerPlayer player = player("bloodDrawer", 9120, 9000);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RITUAL_DAGGER.get()));
        float health = player.getHealth();
        // Using the dagger on the player itself costs 2 health and gives a drop carrying the
        // player's UUID and name.
        TestGame.run("as bloodDrawer use");
        assertEquals(health - 2.0f, player.getHealth(), 0.001);
        ItemStack blood = bloodIn(player);
        assertTrue(DropOfBlood.isPlayerBlood(blood));
        assertEquals(player.getUUID(), DropOfBlood.getVictimUUID(blood));
        assertEquals("bloodDrawer", DropOfBlood.getVictimName(blood));
        assertFalse(DropOfBlood.getEntityTypeId(blood).isEmpty(), "player blood records a type id too");

        // An immediate second use is refused with the cooldown message, and the player still holds
        // one drop.
        String again = TestGame.run("as bloodDrawer use");
        assertTrue(again.contains("Your blood cannot be drawn yet."), again);
        assertEquals(1, bloodIn(player).getCount());

        ServerPlayer weak = player("weakDrawer", 9140, 9000);
        weak.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RITUAL_DAGGER.get()));
        // At 2.5 health the draw is refused and the health stays unchanged.
        weak.setHealth(2.5f);
        assertTrue(TestGame.run("as weakDrawer use").contains("You are too weak to draw blood."));
        assertEquals(2.5f, weak.getHealth(), 0.001);
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums the counts of every stack of this item across all inventory slots, and returns 0
        // when there is none.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    private static ItemStack bloodIn(ServerPlayer player) {
        // Returns the first blood stack, or ItemStack.EMPTY whose count is 0, so the sum above
        // still works when the drop was not picked up.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).getItem() instanceof DropOfBlood) return player.getInventory().getItem(i);
        return ItemStack.EMPTY;
    }

    /** Infectious bite costs 30 mana and deals 1.5 damage; held gear changes both. */
    @ParameterizedTest
    @CsvSource({
            ",, 30, 1.5",
            "spell_book,, 24, 1.5",
            "iron_staff,, 36, 1.95",
            "iron_wand, spell_book, 24, 1.725",
            "wood_staff, netherite_staff, 42, 2.4",
            "netherite_wand, netherite_staff, 42, 2.85",
    })
    void heldEquipmentChangesManaCostAndAbilityDamage(String main, String off, int manaSpent, float damage) {
        // Empty CSV fields arrive as null. The name takes the first three letters of each item
        // given, so the row "iron_wand, spell_book" gives "gearirospe" and the bare row gives
        // "gear".
        String name = "gear" + (main == null ? "" : main.substring(0, 3)) + (off == null ? "" : off.substring(0, 3));
        // Spreads the rows along x by the name's hash: abs(hash % 50) lies in 0..49, so x ranges
        // from 9200 to 9690 in steps of 10.
        ServerPlayer player = player(name, 9200 + Math.abs(name.hashCode() % 50) * 10, 9000);
        EvolutionManager.forceSetRace(player, "mevo:human_apprentice");
        player.setItemInHand(InteractionHand.MAIN_HAND, main == null ? ItemStack.EMPTY : new ItemStack(item(main)));
        player.setItemInHand(InteractionHand.OFF_HAND, off == null ? ItemStack.EMPTY : new ItemStack(item(off)));
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Mana is set to 100 so the cost can be read as 100 minus what remains; for the iron_staff
        // row, 36 spent and 1.95 damage are 1.2 and 1.3 times the bare-handed 30 and 1.5.
        data.setCurrentMana(100);
        Mob villager = mob(EntityType.VILLAGER, player, 1.5);

        AbilityHandler.grantAbility(player, "infectious_bite");
        AbilityHandler.assignAbilityToSlot(player, "infectious_bite", 0);
        data.setSelectedSlot(0);
        // The bite is used from slot 0 on the villager 1.5 blocks ahead; its damage is read as
        // maximum minus current health.
        AbilityHandler.useSelectedAbility(player);

        assertEquals(100 - manaSpent, data.getCurrentMana());
        assertEquals(damage, villager.getMaxHealth() - villager.getHealth(), 0.001);
        villager.discard();
    }

    @ParameterizedTest
    @ValueSource(strings = {"iron_staff", "iron_wand"})
    void staffOrWandInHandSetsAttackSpeedToAQuarter(String id) {
        ServerPlayer player = player("spd_" + id, 9800, 9000);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(id)));
        // Lets one tick pass with the item held before the attribute is read.
        TestGame.tick(1);
        assertEquals(0.25, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        // Empties the hand again, since both values share the same spot at x 9800.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void equipmentHasTooltipsAndIsInTheCreativeTab() {
        List<Item> tab = new ArrayList<>();
        // Collects the items the mod's tab displays, for the membership checks below.
        ModCreativeModeTab.MEVO_TAB.get().getDisplayItems(new CreativeModeTab.ItemDisplayParameters(true, null)).forEach(s -> tab.add(s.getItem()));
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            Item item = holder.get();
            // Only staffs, wands and spell books are checked here; the dagger's tab entry is
            // asserted after the loop.
            if (!(item instanceof MagicStaff || item instanceof MagicWand || item instanceof SpellBook)) continue;
            assertTrue(tab.contains(item), holder.getId() + " is not in the creative tab");
            List<Component> lines = new ArrayList<>();
            item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            // The first tooltip line's text must be the description key, for example
            // "item.mevo.iron_staff.description".
            assertEquals("item.mevo." + holder.getId().getPath() + ".description", lines.get(0).getString());
        }
        assertTrue(tab.contains(ModItems.RITUAL_DAGGER.get()));
    }

    @Test
    void everyItemCanBeGivenAndTheHiveBlockPlaced() {
        ServerPlayer player = player("itemTaker", 9300, 9000);
        player.getInventory().clearContent();
        for (DeferredHolder<Item, ? extends Item> holder : ModItems.ITEMS.getEntries()) {
            String out = TestGame.run("/give itemTaker " + holder.getId());
            // The give output is checked for the success translation key rather than for
            // translated text.
            assertTrue(out.contains("commands.give.success"), holder.getId() + ": " + out);
            assertTrue(count(player, holder.get()) > 0, holder.getId().toString());
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("hive_block")));
        // Uses the hive block on the stone floor at 9300 100 9002, inside the floor laid for this
        // player, so the block appears one up at y 101.
        TestGame.run("as itemTaker useon 9300 100 9002");
        assertTrue(TestGame.overworld().getBlockState(new BlockPos(9300, 101, 9002)).is(ModBlocks.HIVE_BLOCK.get()));
    }
}
