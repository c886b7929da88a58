/*
 * Netherite-tier staff with mana cost bonus 0.40, damage bonus 0.60 and 5.0 attack damage.
 */
package de.solvibex.mevo.item.equipment.staffs;

public class Netherite_Staff extends MagicStaff {
    public Netherite_Staff() {
        super(0.40f, 0.60f, 5.0, "Netherite");
    }
}
