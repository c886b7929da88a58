// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    public abstract List<T> getPossibleValues();

    /**
     * Lowercases toString here, while Minecraft lets each property type name its values.
     */
    public String getName(T value) { return value.toString().toLowerCase(java.util.Locale.ROOT); }

    @Override
    public String toString() { return name; }
}
