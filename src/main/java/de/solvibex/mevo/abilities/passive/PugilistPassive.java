package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Pugilist Passive:
 *   When the Pugilist has no sword, axe, or trident in hand, their bare-handed
 *   attack deals 3 hearts (6 HP base damage) instead of vanilla's 1 HP.
 *
 *   When a sword/axe/trident is held in the main hand, the weapon's own
 *   additive attack-damage bonus is cancelled out.
 *
 * Implemented via ATTACK_DAMAGE AttributeModifier updated every 10 ticks.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class PugilistPassive extends PassiveAbility {

    // Target bare-hand damage floor (3 hearts = 6 HP)
    private static final double BARE_HAND_DAMAGE = 6.0;
    /**
     * One id serves both the positive and the negative modifier, so a single remove clears
     * whichever is present.
     */
    private static final ResourceLocation BARE_HAND_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("mevo", "pugilist_bare_hand");

    public PugilistPassive(Set<String> allowedRaces) {
        super("pugilist_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
        applyModifiers(player);
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        removeModifiers(player);
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // Re-evaluate every 10 ticks so inventory changes (drop, pickup, hotbar swap)
        // are picked up within half a second
        if (level.getGameTime() % 10 == 0) {
            // Between evaluations the last computed modifier stays in effect, so a swap can take
            // up to 10 ticks to show.
            applyModifiers(player);
        }
    }

    // ── Damage modifier logic ─────────────────────────────────────────────────

    private static void applyModifiers(Player player) {
        // Each call starts over: the old modifier is removed, then at most one new one is added
        // under the shared id.
        boolean holdingSword = isHoldingSword(player);

        // Null when the entity lacks the attribute, in which case nothing changes.
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr == null) return;

        // Remove previous modifier (idempotent)
        attackAttr.removeModifier(BARE_HAND_MODIFIER);

        if (!holdingSword) {
            // Calculate how much needs to be added to the base value to reach BARE_HAND_DAMAGE
            double currentBase = attackAttr.getBaseValue(); // typically 1.0 for players
            // Example: base 1.0 gives a modifier of +5.0, for 6.0 before other modifiers. If the
            // base is already 6 or more, no modifier is added.
            double toAdd = BARE_HAND_DAMAGE - currentBase;
            if (toAdd > 0) {
                attackAttr.addPermanentModifier(new AttributeModifier(
                        BARE_HAND_MODIFIER,
                        toAdd,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        } else {
            // When holding a sword/axe/trident: do NOT apply the bare-hand buff.
            // Instead, apply a negative modifier that cancels the held weapon's
            // additive attack-damage bonus.
            double weaponBonus = getWeaponDamageBonus(player);
            // Example: a weapon granting +6 ADD_VALUE in the main hand gets a -6 modifier. Weapons
            // without such a modifier get none.
            if (weaponBonus > 0) {
                attackAttr.addPermanentModifier(new AttributeModifier(
                        BARE_HAND_MODIFIER,
                        -weaponBonus,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }
    }

    private static void removeModifiers(Player player) {
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            attackAttr.removeModifier(BARE_HAND_MODIFIER);
        }
    }

    private static boolean isHoldingSword(Player player) {
        ItemStack main = player.getMainHandItem();
        // Axes and tridents count as weapons too. Only the main hand is checked.
        return main.getItem() instanceof SwordItem
                || main.getItem() instanceof TridentItem
                || main.getItem() instanceof AxeItem;
    }

    /**
     * Sum of the ADD_VALUE attack-damage modifiers the currently held item
     * provides in the main hand. Returns 0 for items with no such modifier.
     */
    private static double getWeaponDamageBonus(Player player) {
        ItemStack main = player.getMainHandItem();
        // A one-element array lets the lambda accumulate into it.
        double[] total = {0};
        main.getAttributeModifiers().forEach(
            EquipmentSlotGroup.MAINHAND,
            (attribute, modifier) -> {
                // Multiplicative operations are left out of the sum.
                if (attribute.is(Attributes.ATTACK_DAMAGE)
                        && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    total[0] += modifier.amount();
                }
            }
        );
        return total[0];
    }

    // ── Extra re-apply trigger besides the periodic tick ─────────────────────

    @SubscribeEvent
    public static void onItemChange(PlayerEvent.ItemCraftedEvent e) {
        // force recalculation on any crafted item
        if (e.getEntity() instanceof ServerPlayer sp) {
            // There is no holder set here, so membership is read from the player's attachment.
            PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            if (data.knowsAbility("pugilist_passive")) {
                applyModifiers(sp);
            }
        }
    }
}
