package de.solvibex.mevo.abilities.core;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Equipment restriction applied to an {@link Ability}.
 *
 * <p>When {@link Ability#requiredWeaponTypes} is non-empty, {@link Ability#tryUse}
 * checks whether the player's main-hand OR offhand item matches any listed type.
 * If not, an action bar message is shown and the ability is not used.
 *
 * <p>Types are combined with OR logic: listing {@code {SWORD, AXE}} allows the
 * ability with either a sword or an axe in either hand.
 */
public enum WeaponType {
    SWORD, AXE, HOE, SHOVEL, TRIDENT, SHIELD, BOW, CROSSBOW, BRUSH;

    /**
     * Returns true if {@code item} matches this weapon type.
     * Uses class-level checks so all vanilla and modded subclasses are handled.
     */
    public boolean matches(Item item) {
        // instanceof also accepts subclasses of each item class. The switch must cover every
        // constant, so a new constant needs a case here to compile.
        return switch (this) {
            case SWORD     -> item instanceof SwordItem;
            case AXE       -> item instanceof AxeItem;
            case HOE       -> item instanceof HoeItem;
            case SHOVEL    -> item instanceof ShovelItem;
            case TRIDENT   -> item instanceof TridentItem;
            case SHIELD    -> item instanceof ShieldItem;
            case BOW       -> item instanceof BowItem;
            case CROSSBOW  -> item instanceof CrossbowItem;
            case BRUSH     -> item instanceof BrushItem;
        };
    }

    /** Display name shown to the player when the restriction is not met. */
    public String displayName() {
        // Plain English literals used directly in the "Requires:" message, with no translation
        // keys.
        return switch (this) {
            case SWORD    -> "Sword";
            case AXE      -> "Axe";
            case HOE      -> "Hoe";
            case SHOVEL   -> "Shovel";
            case TRIDENT  -> "Trident";
            case SHIELD   -> "Shield";
            case BOW      -> "Bow";
            case CROSSBOW -> "Crossbow";
            case BRUSH    -> "Brush";
        };
    }
}
