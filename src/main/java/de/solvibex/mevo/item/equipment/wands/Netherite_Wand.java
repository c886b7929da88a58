/*
 * Netherite-tier wand with damage bonus 0.30 and 3.5 attack damage.
 */
package de.solvibex.mevo.item.equipment.wands;

public class Netherite_Wand extends MagicWand {
    public Netherite_Wand() {
        super(0.30f,3.5, "Netherite");
    }
}
