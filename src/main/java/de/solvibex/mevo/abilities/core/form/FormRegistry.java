package de.solvibex.mevo.abilities.core.form;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Central registry for human-like Forms (e.g. Morph).
 *
 * <p>A Form differs from a Shape in one key way: it replaces the player's equipped
 * ability slots with the form's own abilities, and replaces all LINE
 * passives for the duration of the form. Shapes do neither — they only change
 * the visual body.</p>
 *
 * <p>Each Form maps to a vanilla shape key (e.g. "minecraft:bat") so that the
 * existing shape-shifting system can drive the visual representation without
 * needing a new mod-specific shape entry.</p>
 */
public class FormRegistry {

    /**
     * A null shapeKey makes FormManager.enter reset the shape instead of shifting. Active
     * abilities beyond the tenth are never equipped.
     */
    public record FormEntry(
            String       formKey,          // e.g. "mevo:bat_form"
            List<String> activeAbilities,  // replaces all equipped slots on entry, starting at slot 0
            List<String> passiveAbilities, // replaces all LINE passives on entry
            String       shapeKey          // optional visual shape to apply (may be null)
    ) {}

    /**
     * Insertion order is kept so getAll iterates forms in registration order.
     */
    private static final Map<String, FormEntry> REGISTRY = new LinkedHashMap<>();

    static {
        // ---- Forms ----
        register(new FormEntry(
                "mevo:bat_form",
                List.of("form_bat"),
                List.of("flight_passive", "beast_creature_passive"), // Line: Flight + Beast Form
                "minecraft:bat"
        ));
    }

    public static void register(FormEntry entry) {
        // The map is keyed by the entry's own formKey, and registering the same key again replaces
        // the earlier form.
        REGISTRY.put(entry.formKey(), entry);
    }

    public static Optional<FormEntry> get(String formKey) {
        return Optional.ofNullable(REGISTRY.get(formKey));
    }

    /**
     * This is a read-only view of the live registry, not a copy.
     */
    public static Map<String, FormEntry> getAll() {
        return Collections.unmodifiableMap(REGISTRY);
    }
}
