/*
 * Stores one potion per player and uses it later. Save moves one item from the main hand, or from
 * the offhand if the main hand holds no potion, into a static map keyed by player UUID, replacing
 * any earlier entry. Load throws or drinks a copy of that entry and leaves it in the map, so the
 * same potion can be used again. RefinementAbility reads the entry through getSavedPotion, and
 * clearSavedPotion deletes it.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;

/**
 * Potioneer (5s/20MP) – sub 0: Save (speichert gehaltenen Trank),
 * sub 1: Load (trinkt oder wirft den gespeicherten Trank).
 */
public class PotioneerAbility extends SelectableAbility {

    /**
     * Each value is a single-count copy; an earlier entry is overwritten, not given back.
     */
    private static final Map<UUID, ItemStack> SAVED_POTIONS = new HashMap<>();

    public PotioneerAbility() {
        super("potioneer", 5.0f, 20, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        // The array order matches the castSubAbility switch: index 0 saves and index 1 loads.
        return new String[]{"mevo.ability.potioneer.save", "mevo.ability.potioneer.load"};
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        // Indices other than 0 and 1 do nothing.
        switch (subIndex) {
            case 0 -> save(player, level);
            case 1 -> load(player, level);
        }
    }

    // ── Sub-ability implementations ───────────────────────────────────────────

    private static void save(Player player, ServerLevel level) {
        ItemStack held = player.getMainHandItem();
        if (!isPotion(held)) { held = player.getOffhandItem(); if (!isPotion(held)) {
            player.displayClientMessage(Component.literal("Hold a potion to save it.").withColor(0xFFFF4444), true); return; } }

        // A single-count copy is stored and the held stack shrinks by one. For example, holding 3
        // potions leaves 2 in hand and stores 1.
        ItemStack saved = held.copyWithCount(1);
        SAVED_POTIONS.put(player.getUUID(), saved);
        held.shrink(1);

        String name = saved.getHoverName().getString();
        player.displayClientMessage(Component.literal("Saved: " + name).withColor(0xFF88CCFF), true);
    }

    private static void load(Player player, ServerLevel level) {
        // Server players only, because throwing and drinking need a ServerPlayer.
        if (!(player instanceof ServerPlayer sp)) return;
        ItemStack saved = SAVED_POTIONS.get(player.getUUID());
        if (saved == null || saved.isEmpty()) {
            player.displayClientMessage(Component.literal("No potion saved.").withColor(0xFFFF4444), true); return;
        }
        // Splash and lingering potions are thrown; plain potions are drunk. The entry is not
        // removed in either case.
        if (saved.is(Items.SPLASH_POTION) || saved.is(Items.LINGERING_POTION)) {
            throwPotion(sp, level, saved);
        } else {
            drinkPotion(sp, level, saved);
        }
        String name = saved.getHoverName().getString();
        player.displayClientMessage(Component.literal("Used: " + name).withColor(0xFF88CCFF), true);
    }

    private static void throwPotion(ServerPlayer player, ServerLevel level, ItemStack potion) {
        ThrownPotion thrown = new ThrownPotion(level, player);
        thrown.setItem(potion.copyWithCount(1));

        // Spawn a bit in front of the player so it doesn't hit them
        Vec3 look = player.getLookAngle();
        // The spawn point is half a block along the horizontal look direction, just below eye
        // height.
        thrown.setPos(player.getX() + look.x * 0.5, player.getEyeY() - 0.1, player.getZ() + look.z * 0.5);
        // The throw uses a -20 pitch offset, velocity 0.5 and inaccuracy 1.0.
        thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0f, 0.5f, 1.0f);

        level.addFreshEntity(thrown);
    }

    private static void drinkPotion(ServerPlayer player, ServerLevel level, ItemStack potion) {
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        // A stack without potion contents applies nothing, and the "Used" message in load still
        // appears.
        if (contents == null) return;
        // Each effect is wrapped in a new MobEffectInstance, so the player gets its own instance
        // rather than the stored stack's.
        contents.getAllEffects().forEach(effect ->
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect)));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isPotion(ItemStack stack) {
        return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION);
    }

    public static java.util.Optional<ItemStack> getSavedPotion(UUID playerId) {
        return java.util.Optional.ofNullable(SAVED_POTIONS.get(playerId));
    }

    public static void clearSavedPotion(UUID playerId) { SAVED_POTIONS.remove(playerId); }
}
