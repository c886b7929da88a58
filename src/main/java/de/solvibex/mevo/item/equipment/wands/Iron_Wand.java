/*
 * Iron-tier wand with damage bonus 0.15 and 1.5 attack damage.
 */
package de.solvibex.mevo.item.equipment.wands;

public class Iron_Wand extends MagicWand {
    public Iron_Wand() {
        super(0.15f, 1.5, "Iron");
    }
}
