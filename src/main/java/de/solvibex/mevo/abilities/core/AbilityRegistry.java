package de.solvibex.mevo.abilities.core;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegistryBuilder;

/**
 * Central registry for all ability definitions.
 *
 * All spell classes are registered in AbilityRegistry.ABILITIES and looked up at
 * runtime by string ID via getAbility(String).
 */
public class AbilityRegistry {

    /**
     * The registry is identified as "mevo:ability". ABILITIES targets the same key, so its entries
     * land in ABILITY_REGISTRY.
     */
    public static final ResourceKey<Registry<Ability>> ABILITY_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mevo", "ability"));

    public static final Registry<Ability> ABILITY_REGISTRY =
            new RegistryBuilder<>(ABILITY_REGISTRY_KEY).create();

    public static final DeferredRegister<Ability> ABILITIES =
            DeferredRegister.create(ABILITY_REGISTRY_KEY, "mevo");

    /**
     * Looks up an {@link Ability} implementation by its registry ID string.
     *
     * <p>The input is matched against {@link #ABILITY_REGISTRY} using a full
     * {@code ResourceLocation} (e.g. {@code "mevo:water_ball"}). A bare ID without
     * a namespace is automatically prefixed with {@code "mevo:"}.
     *
     * <p>An empty or {@code null} input returns {@link Optional#empty()} without
     * performing a registry lookup.
     *
     * <p>Usage example:
     * <pre>
     *   AbilityRegistry.getAbility("water_ball")
     *       .ifPresent(a -> a.tryUse(player, sl));
     * </pre>
     *
     * @param abilityId the registry path or full loc string (e.g. {@code "water_ball"}
     *                  or {@code "mevo:water_ball"})
     * @return an {@link Optional} containing the {@link Ability}, or empty if not found
     */
    public static Optional<Ability> getAbility(String abilityId) {
        if (abilityId == null || abilityId.isEmpty()) {
            return Optional.empty();
        }
        // Input that contains a colon is parsed as is, so another namespace is kept. tryParse
        // returns null for characters that are invalid in a ResourceLocation, such as uppercase
        // "Water_Ball".
        ResourceLocation loc = ResourceLocation.tryParse(abilityId.contains(":") ? abilityId : "mevo:" + abilityId);
        if (loc == null) return Optional.empty();
        // Registry.get returns null for an unknown location, and ofNullable turns that into an
        // empty Optional.
        return Optional.ofNullable(ABILITY_REGISTRY.get(loc));
    }

    /**
     * Looks up an ability by ID, throwing if it is not registered.
     *
     * @param abilityId the registry path or full loc string
     * @return the {@link Ability} (never {@code null})
     * @throws IllegalArgumentException if no ability with the given ID is registered
     */
    public static Ability getAbilityOrThrow(String abilityId) {
        // An empty, null or unparsable id also ends up here, because getAbility returns empty for
        // all of them.
        return getAbility(abilityId).orElseThrow(() ->
                new IllegalArgumentException("No ability registered with id: " + abilityId));
    }

}
