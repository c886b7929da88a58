/*
 * Diamond-tier wand with damage bonus 0.225 and 2.5 attack damage.
 */
package de.solvibex.mevo.item.equipment.wands;

public class Diamond_Wand extends MagicWand {
    public Diamond_Wand() {
        super(0.225f, 2.5, "Diamond");
    }
}
