package de.solvibex.mevo.abilities.core.abilityproperties;

/**
 * Elemental/magical properties that can be attached to any ability.
 * When an ability with a property hits a LivingEntity, an additional
 * effect is applied on top of the ability's base effect.
 *
 * Tier-based scaling and resistance is handled in AbilityPropertyApplier.
 */
public enum AbilityProperty {
    /**
     * Every constant except BLEED has a case in AbilityPropertyApplier.apply. A new constant lands
     * in its empty default branch and does nothing until a case is added there.
     */
    BLEED,      // No effect is applied for this property by AbilityPropertyApplier
    ARCANE,     // Drains mana of target (player targets only)
    FIRE,       // Sets target on fire — tier scales duration
    ICE,        // Slowness effect — tier scales amplifier + duration
    LIGHTNING,  // Strong slowness + mining fatigue — tier scales duration
    HOLY,       // Extra damage vs undead, glowing effect
    MIND,       // Damages sanity stat of target
    NATURE,     // Poison effect — tier scales duration + amplifier
    EARTH,      // Slowness + jump effect with amplifier above 127 (makes the target heavier for WIND)
    WIND        // Knockback — blocked if EARTH tier >= wind tier; weakened by jump effect + target tier
}
