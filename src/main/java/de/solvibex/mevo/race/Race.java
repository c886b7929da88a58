/*
 * Holds one race's fixed definition: its point, mana pool and regeneration settings, starting
 * abilities, colour and base attribute values, plus derived display name and icon location. Values
 * are gathered in the nested Builder, which rejects points outside 1–7, and copied into the race
 * by build. The evolution paths list is the one part that changes after construction; it is filled
 * through the package-private addEvolutionPath and exposed read-only.
 */
package de.solvibex.mevo.race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Race {

    private final String id;
    /**
     * Always within 1–7, enforced by the builder; NpcRaceProfile shifts 100 right by point - 1 to
     * get its default spawn weight.
     */
    private final int point;
    private final int maxMana;
    private final int manaRegenTickInterval;
    private final int manaRegenAmount;
    private final List<String> startingAbilityIds;
    private final int color;
    private final double maxHealth;
    private final double attackDamage;
    private final double armor;
    private final double movementSpeed;

    /**
     * Mutable and filled after construction, unlike every other field.
     */
    private final List<EvolutionPath> evolutionPaths = new ArrayList<>();

    private Race(Builder builder) {
        this.id = builder.id;
        this.point = builder.point;
        this.maxMana = builder.maxMana;
        this.manaRegenTickInterval = builder.manaRegenTickInterval;
        this.manaRegenAmount = builder.manaRegenAmount;
        // Unmodifiable copy, so abilities added to the builder later do not leak into this race.
        this.startingAbilityIds = List.copyOf(builder.startingAbilityIds);
        this.color = builder.color;
        this.maxHealth = builder.maxHealth;
        this.attackDamage = builder.attackDamage;
        this.armor = builder.armor;
        this.movementSpeed = builder.movementSpeed;
    }

    public String getId() { return id; }
    public int getPoint() { return point; }
    public int getMaxMana() { return maxMana; }
    public int getManaRegenTickInterval() { return manaRegenTickInterval; }
    public int getManaRegenAmount() { return manaRegenAmount; }
    public List<String> getStartingAbilityIds() { return startingAbilityIds; }
    public int getColor() { return color; }
    public double getMaxHealth() { return maxHealth; }
    public double getAttackDamage() { return attackDamage; }
    public double getArmor() { return armor; }
    public double getMovementSpeed() { return movementSpeed; }
    /**
     * An unmodifiable view, so callers see paths added later but cannot add their own.
     */
    public List<EvolutionPath> getEvolutionPaths() { return Collections.unmodifiableList(evolutionPaths); }

    /**
     * Package-private so that only code in this package can attach paths.
     */
    void addEvolutionPath(EvolutionPath path) { evolutionPaths.add(path); }

    public Component getDisplayName() {
        // Drops everything up to the first colon: "mevo:human_mage" becomes "human_mage" and the
        // key "mevo.race.human_mage"; an id without a colon is used whole.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return Component.translatable("mevo.race." + path);
    }

    public ResourceLocation getIconTexture() {
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // The namespace is always "mevo", whatever namespace the id had: "other:foo" resolves to
        // mevo:textures/races/foo.png.
        return ResourceLocation.fromNamespaceAndPath("mevo", "textures/races/" + path + ".png");
    }

    public static class Builder {
        private final String id;
        private final int point;
        /**
         * Defaults apply to any value the caller leaves unset: mana 100, regeneration interval 20
         * with amount 2, health 20.0, attack damage 2.0.
         */
        private int maxMana = 100;
        private int manaRegenTickInterval = 20;
        private int manaRegenAmount = 2;
        private final List<String> startingAbilityIds = new ArrayList<>();
        /**
         * ARGB, so this default is fully opaque white.
         */
        private int color = 0xFFFFFFFF;
        private double maxHealth = 20.0;
        private double attackDamage = 2.0;
        private double armor = 0.0;
        private double movementSpeed = 0.0;

        public Builder(String id, int point) {
            // Only the point is validated; the other setters store whatever they are given.
            if (point < 1 || point > 7) {
                throw new IllegalArgumentException("Race point must be 1–7, got: " + point);
            }
            this.id = id;
            this.point = point;
        }

        public Builder maxMana(int maxMana) { this.maxMana = maxMana; return this; }
        public Builder manaRegen(int tickInterval, int amount) {
            this.manaRegenTickInterval = tickInterval;
            this.manaRegenAmount = amount;
            return this;
        }
        public Builder startingAbilities(String... ids) {
            // Appends, so repeated calls accumulate and duplicates are kept.
            for (String id : ids) this.startingAbilityIds.add(id);
            return this;
        }
        public Builder color(int argbColor) { this.color = argbColor; return this; }
        public Builder maxHealth(double maxHealth) { this.maxHealth = maxHealth; return this; }
        public Builder attackDamage(double attackDamage) { this.attackDamage = attackDamage; return this; }
        public Builder armor(double armor) { this.armor = armor; return this; }
        public Builder movementSpeed(double movementSpeed) { this.movementSpeed = movementSpeed; return this; }

        public Race build() { return new Race(this); }
    }
}
