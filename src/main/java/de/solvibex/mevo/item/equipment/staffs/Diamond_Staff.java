/*
 * Diamond-tier staff with mana cost bonus 0.30, damage bonus 0.45 and 4.0 attack damage.
 */
package de.solvibex.mevo.item.equipment.staffs;

public class Diamond_Staff extends MagicStaff {
    public Diamond_Staff() {
        super(0.30f, 0.45f, 4.0, "Diamond");
    }
}
