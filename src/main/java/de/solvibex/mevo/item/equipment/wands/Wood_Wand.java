/*
 * Wood-tier wand with damage bonus 0.075 and 0.5 attack damage.
 */
package de.solvibex.mevo.item.equipment.wands;

public class Wood_Wand extends MagicWand {
    public Wood_Wand() {
        super(0.075f,0.5, "Wood");
    }
}
