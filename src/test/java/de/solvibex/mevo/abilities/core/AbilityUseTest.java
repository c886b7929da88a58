/*
 * Drives AbilityHandler.useSelectedAbility on apprentices built by caster, who stand on a stone
 * pad and face a villager. The tests check the successful path (damage, poison, mana cost,
 * cooldown and tracker event), five refusals that must leave health, mana and cooldown unchanged,
 * the weapon message and a sword that lets the use through, and offhand equipment that scales the
 * cost. Each test uses its own player name and x offset so players and villagers don't collide. A
 * last check verifies that every ability granted by races or avatars resolves to a registered
 * ability.
 */
package de.solvibex.mevo.abilities.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solvibex.mevo.TestGame;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.race.EvolutionManager;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Using the selected ability (AbilityHandler.useSelectedAbility -> Ability.tryUse) and its refusals. */
class AbilityUseTest {

    /** A fresh apprentice at (x, 101, 4400) on stone, facing +z, with the ability equipped and selected in slot 0. */
    static ServerPlayer caster(String name, int x, String abilityId) {
        ServerLevel level = TestGame.overworld();
        // Reuses a player already logged in under that name, so repeated and parameterized runs
        // act on the same player instead of logging in again.
        ServerPlayer known = TestGame.session().getServer().getPlayerList().getPlayerByName(name);
        ServerPlayer player = known != null ? known : TestGame.session().login(name, false);
        // Lays a 7 by 9 stone pad at y 100 that reaches further along +z than -z, so the caster
        // and the villager 1.5 blocks ahead both stand on solid ground.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 5; dz++)
                level.setBlockAndUpdate(new BlockPos(x + dx, 100, 4400 + dz), Blocks.STONE.defaultBlockState());
        EvolutionManager.forceSetRace(player, "mevo:human_apprentice");
        player.teleportTo(x + 0.5, 101, 4400.5);
        // Yaw 0 faces +z, which is where villagerAhead puts the target.
        player.setYRot(0);
        player.setXRot(0);
        // Full health and an empty main hand undo what an earlier test may have left; the empty
        // hand is also what makes slash refuse for lack of a weapon.
        player.setHealth(player.getMaxHealth());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        AbilityHandler.grantAbility(player, abilityId);
        AbilityHandler.assignAbilityToSlot(player, abilityId, 0);
        data(player).setSelectedSlot(0);
        return player;
    }

    static PlayerMevoData data(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    /**
     * Remaining cooldown ticks, worked out against the level's current game time, so the value
     * shrinks as the world ticks.
     */
    static int cooldown(ServerPlayer player, String abilityId) {
        return player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get())
                .getRemainingCooldown(abilityId, player.level().getGameTime());
    }

    static Villager villagerAhead(ServerPlayer player) {
        Villager v = EntityType.VILLAGER.create(player.serverLevel());
        // Places the villager 1.5 blocks along +z with yaw 180, straight in front of a caster
        // facing +z and looking back at it.
        v.moveTo(player.getX(), player.getY(), player.getZ() + 1.5, 180, 0);
        player.serverLevel().addFreshEntity(v);
        return v;
    }

    @Test
    void useRunsTheSelectedAbilityWithItsPropertyCostCooldownAndEvent() {
        ServerPlayer p = caster("stingUser", 4400, "sting");
        Villager target = villagerAhead(p);
        long now = p.level().getGameTime();

        AbilityHandler.useSelectedAbility(p);

        assertTrue(target.getHealth() < target.getMaxHealth(), "sting hurt the target");
        assertTrue(target.hasEffect(MobEffects.POISON), "the NATURE property poisoned the reported hit");
        // The full pool minus sting's base cost of 30; nothing is held in the offhand here, so no
        // equipment scaling applies.
        assertEquals(data(p).getMaxMana() - 30, data(p).getCurrentMana());
        assertEquals(60, cooldown(p, "sting"));
        // The query is bounded by the game time taken before the use and a 2-block radius around
        // the caster, so only this use can match.
        var seen = AbilityUseTracker.getRecentUseNear(p.position(), TestGame.player(), 2, now);
        assertNotNull(seen, "AbilityUseEvent reached the tracker");
        assertEquals("sting", seen.ability().getId());
        // Discarded so the villager doesn't stay behind and take part in later tests at this spot.
        target.discard();
    }

    @ParameterizedTest(name = "{0}")
    @ValueSource(strings = {"wrong race", "cooldown", "no mana", "missing weapon", "cancelled event"})
    void tryUseRefuses(String refusal) {
        // Each case needs an ability that fails for that one reason alone: infuse by race, slash
        // by the empty hand, and sting for the other three causes.
        String abilityId = switch (refusal) {
            case "wrong race" -> "infuse";          // wisp only
            case "missing weapon" -> "slash";       // sword, axe or trident
            default -> "sting";
        };
        ServerPlayer p = caster("refusedUser", 4420, abilityId);
        // Starts a 10-tick sting cooldown at the current tick, so it is still running when the use
        // is tried.
        if (refusal.equals("cooldown")) p.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get()).setCooldown("sting", p.level().getGameTime(), 10);
        // One short of sting's cost of 30.
        if (refusal.equals("no mana")) data(p).setCurrentMana(29);
        // Filters on this player so the listener cancels no other player's use while it is
        // registered.
        Consumer<AbilityUseEvent> cancel = e -> { if (e.getPlayer() == p) e.setCanceled(true); };
        if (refusal.equals("cancelled event")) NeoForge.EVENT_BUS.addListener(AbilityUseEvent.class, cancel);
        Villager target = villagerAhead(p);
        // Read after setup, so each case is compared with its own starting mana and cooldown,
        // including the cooldown set just above.
        int mana = data(p).getCurrentMana();
        int cd = cooldown(p, abilityId);
        try {
            AbilityHandler.useSelectedAbility(p);
        } finally {
            // Unregistering in finally keeps the cancelling listener from leaking into later tests
            // even when the use throws.
            if (refusal.equals("cancelled event")) NeoForge.EVENT_BUS.unregister(cancel);
        }
        assertEquals(target.getMaxHealth(), target.getHealth(), "not executed");
        assertEquals(mana, data(p).getCurrentMana(), "no mana taken");
        assertEquals(cd, cooldown(p, abilityId), "no cooldown started");
        target.discard();
    }

    @Test
    void missingWeaponTellsWhatIsNeededAndASwordLetsItThrough() {
        ServerPlayer p = caster("weaponUser", 4440, "slash");
        // Draining the output first means the check below sees only the messages of this use.
        TestGame.session().output();
        AbilityHandler.useSelectedAbility(p);
        String shown = TestGame.session().output();
        assertTrue(shown.contains("[action bar to weaponUser] Requires: "), shown);
        // An iron sword in the main hand meets slash's weapon need, and the 60-tick cooldown that
        // starts shows the use went through.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
        AbilityHandler.useSelectedAbility(p);
        assertEquals(60, cooldown(p, "slash"));
    }

    @ParameterizedTest(name = "{0} -> {1} mana")
    @CsvSource({"none, 30", "spell_book, 24", "iron_staff, 36"})
    void equipmentScalesTheManaCost(String held, int cost) {
        ServerPlayer p = caster("manaUser", 4460, "sting");
        if (!held.equals("none")) {
            Item item = switch (held) {
                case "spell_book" -> ModItems.SPELL_BOOK.get();
                default -> ModItems.IRON_STAFF.get();
            };
            p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(item));
        }
        try {
            AbilityHandler.useSelectedAbility(p);
        } finally {
            // Clearing the offhand in finally keeps the item from scaling costs in later runs on
            // the same player.
            p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
        assertEquals(data(p).getMaxMana() - cost, data(p).getCurrentMana());
    }

    @Test
    void everyAbilityTheRacesAndAvatarsGrantIsRegistered() {
        var granted = new java.util.TreeSet<String>();
        // Collects ability ids from every race's starting list and both avatar tables into a
        // sorted set, so duplicates collapse and the failure lists missing ids in order.
        de.solvibex.mevo.race.RaceRegistry.getAllRaces().forEach(r -> granted.addAll(r.getStartingAbilityIds()));
        de.solvibex.mevo.abilities.core.avatar.AvatarRegistry.getAllTamed().values().forEach(e -> granted.addAll(e.avatarAbilities()));
        de.solvibex.mevo.abilities.core.avatar.AvatarRegistry.getAllDirect().values().forEach(e -> granted.addAll(e.avatarAbilities()));
        var missing = granted.stream().filter(id -> AbilityHandler.getAbility(id).isEmpty()).toList();
        assertTrue(missing.isEmpty(), "granted but not registered: " + missing);
        // Compares identity: both ids must resolve, and to two distinct objects.
        assertFalse(AbilityHandler.getAbility("slash").get() == AbilityHandler.getAbility("claw").get(), "claw and slash are two abilities");
    }
}
