package de.solvibex.mevo.abilities.core;

/**
 * Classifies an ability by category.
 *
 * <p>Tags are declared on {@link Ability} subclasses via {@code abilityTags}.
 * A single ability may carry multiple tags.
 *
 * <p>{@link #displayPrefix} is used to label the category in chat
 * (e.g. {@code "Summon: Aerial Keeper"}). For multi-tag abilities the first tag
 * returned by the ability's tag set determines the displayed prefix.
 */
public enum AbilityTag {

    /**
     * Summons a creature. Active summons are tracked per ability in {@link AbilityTagHandler}.
     * Display prefix: {@code "Summon: <Ability Name>"}
     */
    SUMMON("Summon"),

    /**
     * Tames a creature.
     * Display prefix: {@code "Tamed: <Ability Name>"}
     */
    TAMED("Tamed"),

    /**
     * Player takes on a creature's form.
     * Display prefix: {@code "Form: <Ability Name>"}
     */
    FORM("Form"),

    /**
     * Player takes on a creature's traits. One avatar per player is tracked in {@link AbilityTagHandler}.
     * Display prefix: {@code "Avatar: <Ability Name>"}
     */
    AVATAR("Avatar"),

    /** Manipulation of nature and environment. */
    CONTROL("Control"),

    /** Divination and visions. */
    DIVINATION("Divination"),

    /** Prophecy-type abilities (limited to {@link AbilityTagHandler#MAX_PROPHECIES} active). */
    PROPHECY("Prophecy"),

    /**
     * Area-effect domain ability. One domain per player is tracked in {@link AbilityTagHandler}.
     * Display prefix: {@code "Domain: <Ability Name>"}
     */
    DOMAIN("Domain"),

    /**
     * Remote perception of another entity.
     * Display prefix: {@code "Vision: <Ability Name>"}
     */
    VISION("Vision"),

    /** Curse-related abilities. */
    CURSE("Curse"),

    /**
     * Ritual abilities.
     * Display prefix: {@code "Ritual: <Ability Name>"}
     */
    RITUAL("Ritual");

    /** Short label used as the chat prefix for this sub-type. */
    public final String displayPrefix;

    /**
     * The prefix is a plain literal, not a translation key, so getDisplayName shows it
     * untranslated in every language. Enum order does not pick the prefix; the ability's tag set
     * iteration does.
     */
    AbilityTag(String displayPrefix) {
        this.displayPrefix = displayPrefix;
    }
}
