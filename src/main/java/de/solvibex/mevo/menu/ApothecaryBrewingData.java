/*
 * Two int slots that a menu can sync, backed by plain fields. The typed getters and setters reach
 * the same fields as index-based access.
 */
package de.solvibex.mevo.menu;

import net.minecraft.world.inventory.ContainerData;

/**
 * Holds brew-time and fuel data for the Apothecary Brewing Stand.
 * Index 0 = brew time (ticks elapsed), index 1 = fuel amount.
 */
public class ApothecaryBrewingData implements ContainerData {

    private int brewTime = 0;
    private int fuelAmount = 0;

    @Override
    public int get(int index) {
        return switch (index) {
            case 0 -> brewTime;
            case 1 -> fuelAmount;
            // Indices other than 0 and 1 read as 0, and set() ignores them, so out-of-range access
            // never throws.
            default -> 0;
        };
    }

    @Override
    public void set(int index, int value) {
        switch (index) {
            case 0 -> brewTime = value;
            case 1 -> fuelAmount = value;
        }
    }

    @Override
    public int getCount() { return 2; }

    public int getBrewTime()   { return brewTime; }
    public int getFuelAmount() { return fuelAmount; }

    public void setBrewTime(int t)   { this.brewTime = t; }
    public void setFuelAmount(int f) { this.fuelAmount = f; }
}
