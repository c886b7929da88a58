/*
 * Turns a toggle into a temporary outfit. Enabling copies the six equipment slots into a snapshot,
 * fills them with tagged, unbreakable golden gear and adds Resistance. Disabling clears every
 * tagged piece and puts the snapshot back. State shared between the instance callbacks and the
 * static event handlers is held in UUID-keyed collections: SAVED_EQUIPMENT lives from enable to
 * disable, ACTIVE_PLAYERS gates every handler, and STASHED_GARMENT lives from a container open to
 * its close. Garment pieces are recognised only by the custom-data flag that tagGarment writes and
 * isGarment reads.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityHandler;
import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

/**
 * Battle garment toggle ability.
 *
 * <p>While enabled the player wears unbreakable, enchanted golden gear with a
 * sword and shield and gets resistance. {@link #onTick} drains 1 mana every
 * 2 ticks; when mana runs out the ability is force-disabled, which fires
 * {@link #onDisabled}, strips the gear and restores the previous equipment.
 *
 * <p>If the player opens any container other than their own inventory, the
 * garment pieces are moved into a stash and removed from the inventory; on
 * container close the stash is put back into its slots.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class BattleGarmentAbility extends ToggleAbility {

    /**
     * The order of these slots is the index order of both the saved and the stashed arrays. The
     * snapshot in onEnabled lists the slots literally in the same order, so reordering one without
     * the other restores items into the wrong slots.
     */
    private static final EquipmentSlot[] MANAGED_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
    };

    /** Server-side saved equipment per UUID, indexed parallel to {@link #MANAGED_SLOTS}. */
    private static final Map<UUID, ItemStack[]> SAVED_EQUIPMENT = new HashMap<>();

    /** Stash buffer for the duration of a non-inventory container session. */
    private static final Map<UUID, ItemStack[]> STASHED_GARMENT = new HashMap<>();

    /** Currently-toggled-on players (used to short-circuit event handlers). */
    private static final Set<UUID> ACTIVE_PLAYERS = new HashSet<>();

    public BattleGarmentAbility() {
        // The id must match the string onTick passes to AbilityHandler.getAbility; otherwise
        // running out of mana never turns the ability off.
        super("battle_garment", 2.0f,
                0, 0, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public void onEnabled(Player player, ServerLevel world) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        int raceLevel = serverPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // Example: a race point of 0 gives enchantLvl max(1, 0) = 1 and resistAmp max(0, -1 / 2 =
        // 0) = 0. A race point of 5 gives enchantLvl 2 and resistAmp 2, which is Resistance III.
        int enchantLvl = Math.max(1, raceLevel / 2);
        int resistAmp = Math.max(0, (raceLevel - 1) / 2);

        /* Snapshot existing equipment so we can restore on disable. */
        ItemStack[] saved = new ItemStack[]{
                serverPlayer.getItemBySlot(EquipmentSlot.HEAD).copy(),
                serverPlayer.getItemBySlot(EquipmentSlot.CHEST).copy(),
                serverPlayer.getItemBySlot(EquipmentSlot.LEGS).copy(),
                serverPlayer.getItemBySlot(EquipmentSlot.FEET).copy(),
                serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND).copy(),
                serverPlayer.getItemBySlot(EquipmentSlot.OFFHAND).copy()
        };
        // The snapshot is stored before any slot is overwritten, so it holds the player's own
        // items. It is consumed by the remove call in onDisabled.
        SAVED_EQUIPMENT.put(serverPlayer.getUUID(), saved);
        ACTIVE_PLAYERS.add(serverPlayer.getUUID());

        // setItemSlot replaces without dropping anything, so the previous items now exist only as
        // the copies in the snapshot.
        serverPlayer.setItemSlot(EquipmentSlot.HEAD, makeArmor(Items.GOLDEN_HELMET, enchantLvl, world));
        serverPlayer.setItemSlot(EquipmentSlot.CHEST, makeArmor(Items.GOLDEN_CHESTPLATE, enchantLvl, world));
        serverPlayer.setItemSlot(EquipmentSlot.LEGS, makeArmor(Items.GOLDEN_LEGGINGS, enchantLvl, world));
        serverPlayer.setItemSlot(EquipmentSlot.FEET, makeArmor(Items.GOLDEN_BOOTS, enchantLvl, world));
        serverPlayer.setItemSlot(EquipmentSlot.MAINHAND, makeSword(enchantLvl, world));
        serverPlayer.setItemSlot(EquipmentSlot.OFFHAND, makeShield(world));

        // The Integer.MAX_VALUE duration keeps the effect until onDisabled removes it. The three
        // false flags mark it non-ambient and hide both its particles and its icon.
        serverPlayer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, resistAmp, false, false, false));

        world.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                SoundEvents.ARMOR_EQUIP_GOLD, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    @Override
    public void onDisabled(Player player, ServerLevel world) {
        UUID uuid = player.getUUID();
        ACTIVE_PLAYERS.remove(uuid);

        /* If a container is open with the garment stashed, drop the stash:
         * it holds only garment pieces, which are torn down here anyway.
         * PlayerContainerEvent.Close will fire afterwards and find nothing to do. */
        STASHED_GARMENT.remove(uuid);

        /* Remove garment from any equipment slot it's in. */
        for (EquipmentSlot slot : MANAGED_SLOTS) {
            ItemStack current = player.getItemBySlot(slot);
            // Only tagged pieces are cleared here, before the restore. That way placeAside below
            // never pushes a garment piece into the inventory as a displaced item.
            if (isGarment(current)) {
                player.setItemSlot(slot, ItemStack.EMPTY);
            }
        }

        /* Restore the snapshot, if any. */
        ItemStack[] saved = SAVED_EQUIPMENT.remove(uuid);
        if (saved != null) {
            for (int i = 0; i < MANAGED_SLOTS.length; i++) {
                // Whatever now sits in the slot, such as something the player equipped while the
                // garment was active, is read before the overwrite. It is then handed to
                // placeAside, so it goes into the inventory or is dropped instead of being lost.
                ItemStack displaced = player.getItemBySlot(MANAGED_SLOTS[i]);
                player.setItemSlot(MANAGED_SLOTS[i], saved[i].isEmpty() ? ItemStack.EMPTY : saved[i]);
                placeAside(player, displaced);
            }
        }

        /* Sweep the main inventory in case garment items ended up there. */
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Indices 0 to 35 cover the hotbar and main storage. Armor and offhand were handled by the
        // slot loops above.
        for (int slot = 0; slot < 36; slot++) {
            if (isGarment(inv.getItem(slot))) {
                inv.setItem(slot, ItemStack.EMPTY);
            }
        }

        // Ends the unlimited effect started in onEnabled.
        player.removeEffect(MobEffects.DAMAGE_RESISTANCE);

        // A quieter, lower-pitched variant of the equip sound from onEnabled.
        world.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_GOLD, SoundSource.PLAYERS, 0.6f, 0.8f);
    }

    @Override
    public void onTick(Player player, ServerLevel world) {
        /* Mana drain: 1 mana every 2 ticks. When consumeMana fails the
         * ability is switched off. */
        if (world.getGameTime() % 2 != 0) return;

        // Because only even game times reach this point, 1 mana per check means 10 mana per second
        // at the standard 20 ticks per second.
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.consumeMana(1)) {
            // The disable goes through the instance registered under the id from the constructor.
            // If nothing is registered or it is another type, no disable happens and the check
            // repeats on the next even tick.
            Ability self = AbilityHandler
                    .getAbility("battle_garment").orElse(null);
            if (self instanceof BattleGarmentAbility bga) {
                bga.forceDisable(player, world);
            }
        }
    }

    @Override
    protected void executeAsNPC(net.minecraft.world.entity.LivingEntity npc, ServerLevel world) {}

    /* ── Container events ────────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        // Players without the ability toggled on are ignored, which includes anyone already
        // disabled.
        if (!ACTIVE_PLAYERS.contains(uuid)) return;
        // A second open before a close would otherwise overwrite the stash with an all-empty
        // array, because the slots were already cleared.
        if (STASHED_GARMENT.containsKey(uuid)) return; // already stashed
        if (event.getContainer() == player.inventoryMenu) return; // player inventory is fine

        // The stash is parallel to MANAGED_SLOTS. Slots that held no garment get ItemStack.EMPTY,
        // which onContainerClose skips.
        ItemStack[] stash = new ItemStack[MANAGED_SLOTS.length];
        for (int i = 0; i < MANAGED_SLOTS.length; i++) {
            ItemStack current = player.getItemBySlot(MANAGED_SLOTS[i]);
            if (isGarment(current)) {
                stash[i] = current.copy();
                player.setItemSlot(MANAGED_SLOTS[i], ItemStack.EMPTY);
            } else {
                stash[i] = ItemStack.EMPTY;
            }
        }

        /* Belt-and-suspenders: scrub the main inventory in case any
         * garment items snuck through. */
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int slot = 0; slot < 36; slot++) {
            if (isGarment(inv.getItem(slot))) {
                inv.setItem(slot, ItemStack.EMPTY);
            }
        }

        // The stash is stored only after the slots and inventory have been cleared, so the garment
        // exists only here until the close.
        STASHED_GARMENT.put(uuid, stash);
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        // After onDisabled this check fails, and the stash has already been dropped there.
        if (!ACTIVE_PLAYERS.contains(uuid)) return;

        // Removing the stash consumes it, so a second close event finds null and returns.
        ItemStack[] stash = STASHED_GARMENT.remove(uuid);
        if (stash == null) return;

        /* Put the stashed garment pieces back into their slots. */
        for (int i = 0; i < MANAGED_SLOTS.length; i++) {
            if (stash[i].isEmpty()) continue;
            // An item the player placed into the slot while the container was open is moved aside
            // rather than overwritten.
            ItemStack displaced = player.getItemBySlot(MANAGED_SLOTS[i]);
            player.setItemSlot(MANAGED_SLOTS[i], stash[i]);
            placeAside(player, displaced);
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        UUID uuid = event.getPlayer().getUUID();
        if (!ACTIVE_PLAYERS.contains(uuid)) return;
        // Cancelling the toss and discarding the spawned item entity destroys a thrown garment
        // piece instead of leaving it in the world.
        if (!isGarment(event.getEntity().getItem())) return;
        event.setCanceled(true);
        event.getEntity().discard();
    }

    /* ── Garment construction ────────────────────────────────────────────── */

    private static ItemStack makeArmor(net.minecraft.world.item.Item item,
                                       int enchantLvl,
                                       ServerLevel world) {
        ItemStack stack = new ItemStack(item);
        // The tag is written before anything else, so every constructed piece passes isGarment.
        tagGarment(stack);
        // The false argument hides the Unbreakable tooltip line.
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));

        Optional<net.minecraft.core.Registry<Enchantment>> enchReg = world.registryAccess().registry(Registries.ENCHANTMENT);
        // Protection is capped at 4; for example, an enchantLvl of 6 from a race point of 12 still
        // gives Protection IV.
        int protLevel = Math.min(4, enchantLvl);
        // If the enchantment registry or an entry is absent, the Optional chain skips it and the
        // item stays unenchanted.
        enchReg.flatMap(r -> r.getHolder(Enchantments.PROTECTION))
                .ifPresent(h -> stack.enchant(h, protLevel));
        // Curse of Binding at level 1 keeps the armor piece from being taken off its slot by
        // normal means.
        enchReg.flatMap(r -> r.getHolder(Enchantments.BINDING_CURSE))
                .ifPresent(h -> stack.enchant(h, 1));
        return stack;
    }

    private static ItemStack makeSword(int enchantLvl, ServerLevel world) {
        ItemStack stack = new ItemStack(Items.GOLDEN_SWORD);
        tagGarment(stack);
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        // Smite is capped at 5, so only race points of 12 or more reach the cap, with enchantLvl 6
        // clamped to 5.
        int smiteLevel = Math.min(5, enchantLvl);
        world.registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(r -> r.getHolder(Enchantments.SMITE))
                .ifPresent(h -> stack.enchant(h, smiteLevel));
        return stack;
    }

    private static ItemStack makeShield(ServerLevel world) {
        ItemStack stack = new ItemStack(Items.SHIELD);
        tagGarment(stack);
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        // Receives the same level-1 Binding curse as the armor, and no other enchantment.
        world.registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(r -> r.getHolder(Enchantments.BINDING_CURSE))
                .ifPresent(h -> stack.enchant(h, 1));
        return stack;
    }

    private static void tagGarment(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("mevo_battle_garment", true);
        // This replaces the stack's whole custom data with a tag holding only this flag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isGarment(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        // getBoolean yields false when the key is missing, so custom data from other sources is
        // not mistaken for garment.
        return data.copyTag().getBoolean("mevo_battle_garment");
    }

    private static void placeAside(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Inventory.add reports false when it cannot store the whole stack. The stack is then
        // dropped at the player's position.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
