/*
 * Iron-tier staff with mana cost bonus 0.20, damage bonus 0.30 and 3.0 attack damage.
 */
package de.solvibex.mevo.item.equipment.staffs;

public class Iron_Staff extends MagicStaff {
    public Iron_Staff() {
        super(0.20f, 0.30f, 3.0, "Iron");
    }
}
