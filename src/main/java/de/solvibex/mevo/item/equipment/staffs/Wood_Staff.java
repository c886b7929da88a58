/*
 * Wood-tier staff with mana cost bonus 0.10, damage bonus 0.15 and 2.0 attack damage.
 */
package de.solvibex.mevo.item.equipment.staffs;

public class Wood_Staff extends MagicStaff {
    public Wood_Staff() {
        super(0.10f, 0.15f, 2.0, "Wood");
    }
}
