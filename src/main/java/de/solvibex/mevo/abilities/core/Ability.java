package de.solvibex.mevo.abilities.core;

import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.abilities.passive.AstrologistPassive;
import de.solvibex.mevo.attachments.AbilityCooldownComponent;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.item.equipment.AbilityEquipmentHelper;
import de.solvibex.mevo.race.RaceRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base for all Mevo abilities.
 *
 * Subclass and implement {@link #execute}. The base class owns:
 * - Cooldown enforcement and registration
 * - Mana cost consumption
 * - Race permission checking (ancestor-chain aware)
 *
 * Use {@link ToggleAbility} for on/off.
 */
public abstract class Ability {

    /**
     * The id keys the cooldown and toggle state and builds the translation keys and the icon path.
     * Changing it changes all of those lookups.
     */
    private final String id;
    protected final int cooldownTicks;
    protected final int manaCost;
    protected final Set<String> allowedRaces;

    /**
     * The damage multiplier applied by the caster's equipped ability gear.
     * Equivalent to {@link AbilityEquipmentHelper#getDamageMultiplier(Player)} but
     * shorter and more readable inside {@code execute()}.
     */
    public static float getEquipmentDamageMultiplier(Player player) {
        return AbilityEquipmentHelper.getDamageMultiplier(player);
    }

    /**
     * Ends a fall-damage guard once the player lands after leaving the ground, or touches water
     * (a landing that fires no fall event). Called every player tick by abilities that set such a guard.
     */
    protected static void clearFallGuardOnLanding(ServerPlayer player, Set<UUID> guarded, Set<UUID> leftGround) {
        // A guard ends only after a tick off the ground followed by a grounded tick. A player who
        // is still standing when the guard is set keeps it until they leave the ground and land,
        // or touch water.
        UUID id = player.getUUID();
        // Unguarded players must not keep a stale left-ground flag. Otherwise a guard set later
        // would end on its very first grounded tick.
        if (!guarded.contains(id)) { leftGround.remove(id); return; }
        if (player.isInWater()) { guarded.remove(id); leftGround.remove(id); }
        else if (!player.onGround()) leftGround.add(id);
        else if (leftGround.remove(id)) guarded.remove(id);
    }

    /**
     * Set to {@code false} on abilities that NPCs must not use.
     *
     * <p>{@link #tryUseAsNPC} returns immediately when this is {@code false}. Defaults to {@code true}.
     */
    public boolean canBeUsedByNPC = true;

    /**
     * Whether {@link #optimalDistance} is the range an NPC caster should keep to its target.
     */
    public boolean hasOptimalDistance = false;
    /**
     * Only meaningful to NPC casters when hasOptimalDistance is true.
     */
    public float optimalDistance = 8.0f;
    protected Set<AbilityProperty> abilityProperties = new HashSet<>();
    /** Tags describing this ability's category and behaviour. Multiple tags are allowed. */
    protected Set<AbilityTag> abilityTags = new HashSet<>();

    /**
     * Weapon types required in either hand (OR logic) for this ability to be used.
     * Empty = no weapon restriction (default for all abilities).
     * Checked in {@link #tryUse} before cooldown/mana consumption.
     */
    public Set<WeaponType> requiredWeaponTypes = Set.of();

    // ---- Thread-local hit reporting ----

    protected static final ThreadLocal<HitReport> PENDING_HIT = new ThreadLocal<>();

    /** Result of a single-target hit, reported by subclasses within execute(). */
    public record HitReport(LivingEntity target, float damage) {}

    /**
     * Report that this ability successfully hit {@code target} for {@code damage} HP.
     * Must be called from within {@link #execute} (or {@link #executeAsNPC}).
     * The base class will route the result to {@link AbilityPropertyApplier} after execute() returns.
     */
    protected void reportHit(LivingEntity target, float damage) {
        // Only the last report per execute survives, because each call overwrites the thread-local
        // slot. Properties are applied to a single target.
        PENDING_HIT.set(new HitReport(target, damage));
    }

    // Last NPC use time in wall-clock milliseconds, keyed by NPC UUID
    private final Map<UUID, Long> NPC_COOLDOWNS = new HashMap<>();

    /**
     * @param id          unique ability id, e.g. "water_ball"
     * @param cooldownSecs cooldown in seconds
     * @param manaCost    mana consumed on use
     * @param allowedRaces races that may use this ability (empty = all races)
     */
    protected Ability(String id, float cooldownSecs, int manaCost, Set<String> allowedRaces) {
        this.id = id;
        // 20 ticks per second, so 2.5 s becomes 50 ticks. Anything under 0.025 s rounds to 0 and
        // disables the cooldown entirely.
        this.cooldownTicks = Math.round(cooldownSecs * 20f);
        this.manaCost = manaCost;
        // Set.copyOf makes the set immutable, so getAllowedRaces can hand it out directly. It
        // throws on a null set or a null element.
        this.allowedRaces = Set.copyOf(allowedRaces);
    }

    // ---- Public trigger: validates everything, then executes ----

    /**
     * Validates all prerequisites (usability, event cancellation, weapon type, mana, cooldown)
     * and executes the ability if all checks pass.
     *
     * <p>The pipeline order is:
     * <ol>
     *   <li>{@link #canUse} — race permission, cooldown and mana.</li>
     *   <li>Post {@link AbilityUseEvent} to NeoForge event bus — listeners may cancel the use.</li>
     *   <li>Weapon type check — {@link #requiredWeaponTypes} OR-logic in either hand.</li>
     *   <li>Mana check and consumption — cost multiplied by equipment and passive skill modifiers
     *       (e.g. the Astrologist passive). Minimum 1 mana if cost &gt; 0.</li>
     *   <li>Cooldown registration — {@link AbilityCooldownComponent}.</li>
     *   <li>{@link #execute} is called.</li>
     *   <li>{@link #applyPendingProperties} resolves {@link #reportHit} calls through
     *       {@link AbilityPropertyApplier}.</li>
     * </ol>
     *
     * @param player     the player triggering the ability
     * @param serverLevel the server level
     */
    public final void tryUse(Player player, ServerLevel serverLevel) {
        if (!canUse(player)) return;

        // Cancellable use event — fires before any server-side state is modified.
        var event = new AbilityUseEvent(player, this);
        // Posted before the weapon and mana checks. Listeners such as AbilityUseTracker therefore
        // also see uses that are rejected further down.
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;

        // Weapon type check — OR logic across main/offhand
        if (!requiredWeaponTypes.isEmpty() && player instanceof ServerPlayer sp) {
            Item main = sp.getMainHandItem().getItem();
            Item off  = sp.getOffhandItem().getItem();
            boolean hasWeapon = requiredWeaponTypes.stream()
                .anyMatch(w -> w.matches(main) || w.matches(off));
            if (!hasWeapon) {
                String needed = requiredWeaponTypes.stream()
                    .map(WeaponType::displayName)
                    .reduce((a, b) -> a + "/" + b).orElse("?");
                player.displayClientMessage(
                    Component.literal(
                        "Requires: " + needed + " in either hand.")
                        .withStyle(ChatFormatting.RED),
                    true);
                return;
            }
        }

        // Mana check — consume if player has enough.
        // Cost is multiplied by equipment and passive skill modifiers before consumption.
        if (manaCost > 0) {
            PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            float manaMult = AbilityEquipmentHelper.getManaCostMultiplier(player);
            if (player instanceof ServerPlayer sp && player.level() instanceof ServerLevel sl) {
                manaMult *= AstrologistPassive.getManaCostMultiplier(sp, sl);
            }
            // The cost is rounded, then floored at 1. Cost 10 at ×0.75 is 7.5, which rounds to 8.
            // At ×0.04 it rounds to 0 and is raised to 1.
            int adjustedCost = Math.max(1, Math.round(manaCost * manaMult));
            // Mana is spent before the cooldown is set and before execute runs. It is not refunded
            // if execute does nothing.
            boolean consumed = data.consumeMana(adjustedCost);
            if (!consumed) {
                player.sendSystemMessage(Component.translatable("mevo.ability.no_mana").withStyle(ChatFormatting.RED));
                return;
            }
        }

        // Cooldown — register before execution
        if (cooldownTicks > 0) {
            AbilityCooldownComponent cooldowns = player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get());
            // Registered before execute, so an execute that returns early still triggers the
            // cooldown. An execute may also overwrite it.
            cooldowns.setCooldown(id, serverLevel.getGameTime(), cooldownTicks);
        }

        // Run the actual ability logic; then apply properties to any hit
        // reported via reportHit().
        PENDING_HIT.remove();
        execute(player, serverLevel);
        applyPendingProperties(player, serverLevel);
    }

    /**
     * Implement the actual ability effect. All prerequisites (cooldown, mana, permission)
     * are guaranteed to be satisfied when this is called.
     */
    protected abstract void execute(Player player, ServerLevel serverLevel);

    // ---- NPC entry point ----

    /**
     * NPC variant: validates {@link #canBeUsedByNPC}, then executes the ability
     * using {@link LivingEntity} as the user instead of {@link Player}.
     * Skips race-permission and mana checks — those are player-specific.
     * Returns immediately if {@link #canBeUsedByNPC} is false.
     */
    public final void tryUseAsNPC(LivingEntity npc, ServerLevel serverLevel) {
        if (!canBeUsedByNPC) return;
        if (cooldownTicks > 0) {
            // One tick is 50 ms, so 30 ticks gives 1500 ms.
            long cooldownMs = cooldownTicks * 50L;
            Long lastUse = NPC_COOLDOWNS.get(npc.getUUID());
            if (lastUse != null && System.currentTimeMillis() - lastUse < cooldownMs) return;
            // The timestamp is stored before casting, so the no-op default executeAsNPC still
            // starts the cooldown.
            NPC_COOLDOWNS.put(npc.getUUID(), System.currentTimeMillis());
        }
        PENDING_HIT.remove();
        executeAsNPC(npc, serverLevel);
        applyPendingPropertiesNPC(npc, serverLevel);
        // Recorded even when executeAsNPC is the no-op default.
        AbilityUseTracker.recordNpcUse(npc, this, serverLevel);
    }

    protected void executeAsNPC(LivingEntity npc, ServerLevel serverLevel) {
        // No-op by default; subclasses override this to support NPC casting.
    }

    /**
     * Applies every ability property to a pending {@link #reportHit} result.
     * Called after {@link #execute} completes.
     */
    private void applyPendingProperties(Player caster, ServerLevel level) {
        // Returns before clearing the slot; tryUse clears it on the next cast.
        if (abilityProperties.isEmpty()) return;
        HitReport hit = PENDING_HIT.get();
        PENDING_HIT.remove();
        if (hit == null) return;
        for (AbilityProperty property : abilityProperties) {
            AbilityPropertyApplier.apply(property, caster, hit.target(), level, hit.damage());
        }
    }

    /**
     * Same as applyPendingProperties, but for a non-player caster.
     */
    private void applyPendingPropertiesNPC(LivingEntity caster, ServerLevel level) {
        if (abilityProperties.isEmpty()) return;
        HitReport hit = PENDING_HIT.get();
        PENDING_HIT.remove();
        if (hit == null) return;
        for (AbilityProperty property : abilityProperties) {
            AbilityPropertyApplier.apply(property, caster, hit.target(), level, hit.damage());
        }
    }

    // ---- Guard conditions ----

    /**
     * Returns true if the player can currently use this ability.
     * Call before showing HUD indicators or enabling UI elements.
     */
    public boolean canUse(Player player) {
        // Order only decides which check short-circuits; all three must pass.
        if (!hasRacePermission(player)) return false;
        if (isOnCooldown(player)) return false;
        if (!hasSufficientMana(player)) return false;
        return true;
    }

    /** Returns true if this player's race (or an ancestor) is in the allowed race list. */
    public boolean hasRacePermission(Player player) {
        if (allowedRaces.isEmpty()) return true; // no restriction

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        String playerRaceId = data.getRaceId();

        for (String allowedRace : allowedRaces) {
            if (RaceRegistry.isDescendantOf(playerRaceId, allowedRace)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnCooldown(Player player) {
        // A cooldown of 0 skips the attachment lookup.
        if (cooldownTicks == 0) return false;
        AbilityCooldownComponent cooldowns = player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get());
        return cooldowns.isOnCooldown(id, player.level().getGameTime());
    }

    /** Returns remaining cooldown in ticks. */
    public int getRemainingCooldown(Player player) {
        AbilityCooldownComponent cooldowns = player.getData(AttachmentRegistry.COOLDOWN_COMPONENT.get());
        // No short-circuit for a zero cooldown; the component decides the result.
        return cooldowns.getRemainingCooldown(id, player.level().getGameTime());
    }

    public boolean hasSufficientMana(Player player) {
        if (manaCost == 0) return true;
        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        // Compares against the unadjusted cost. tryUse recomputes the multiplied cost and makes
        // its own consume check.
        return data.getCurrentMana() >= manaCost;
    }

    // ---- Lifecycle callbacks ----

    /**
     * Called when this ability is added to the player's loadout.
     * No-op by default. Override in abilities that need setup logic.
     */
    public void onGained(Player player, ServerLevel level) {}

    /**
     * Called when this ability is removed from the player's loadout.
     * No-op by default. Override in abilities that need cleanup logic.
     */
    public void onRemoved(Player player, ServerLevel level) {}

    // Meta
    public String getId() { return id; }
    public int getCooldownTicks() { return cooldownTicks; }
    public int getManaCost() { return manaCost; }
    public Set<String> getAllowedRaces() { return allowedRaces; }

    /**
     * Returns true for abilities that can be activated/deactivated by the player.
     * {@link SelectableAbility} and {@link ToggleAbility} return true.
     */
    public boolean isSelectable() { return false; }

    /**
     * Returns the player-facing display name for use in chat messages and keybind feedback.
     *
     * <p>If the ability has any {@link AbilityTag} declared, the display name is
     * prefixed with the first tag's {@link AbilityTag#displayPrefix}:
     * <pre>
     *   Summon: Aerial Keeper
     *   Domain: Ocean Shell
     * </pre>
     *
     * <p>Abilities with no tags return the plain translated name.
     */
    public MutableComponent getDisplayName() {
        if (!abilityTags.isEmpty()) {
            // abilityTags is a HashSet, so the "first" tag follows hash iteration order, not
            // declaration order.
            var primaryTag = abilityTags.iterator().next();
            // Resolved to plain text so the prefix and the name form one literal component.
            String translated = Component.translatable("mevo.ability." + id).getString();
            return Component.literal(primaryTag.displayPrefix + ": " + translated);
        }
        return Component.translatable("mevo.ability." + id);
    }

    /** Returns the set of tags declared for this ability (empty for most). */
    public Set<AbilityTag> getAbilityTags() { return abilityTags; }

    /** Returns true if this ability carries the given tag. */
    public boolean hasTag(AbilityTag tag) { return abilityTags.contains(tag); }

    /** Tooltip description, or {@code null} if no translation key is present. */
    @Nullable
    public Component getDescription() {
        String key = "mevo.ability." + id + ".description";
        MutableComponent c = Component.translatable(key);
        // An untranslated key renders as the key itself, so equality means no description entry
        // exists.
        if (c.getString().equals(key)) return null;
        return c.withStyle(ChatFormatting.DARK_GRAY);
    }

    /** Icon texture for this ability. Convention: {@code textures/abilities/<id>.png}. */
    public ResourceLocation getIconTexture() {
        // Always in the "mevo" namespace, whatever namespace the ability was registered under.
        return ResourceLocation.fromNamespaceAndPath("mevo", "textures/abilities/" + id + ".png");
    }
}
