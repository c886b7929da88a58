/*
 * Gold-tier wand with damage bonus 0.15 and 1.5 attack damage.
 */
package de.solvibex.mevo.item.equipment.wands;

public class Gold_Wand extends MagicWand {
    public Gold_Wand() {
        super(0.15f, 1.5, "Gold");
    }
}
