package de.solvibex.mevo.item;

import net.minecraft.world.item.Item;

/** The Philosopher's Stone, the end of the Opus Magnum; stands in for a soul in the lifeform vat. */
public class PhilosophersStone extends Item {

    public PhilosophersStone() {
        super(new Properties().stacksTo(1));
    }
}
