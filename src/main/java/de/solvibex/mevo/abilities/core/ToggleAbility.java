package de.solvibex.mevo.abilities.core;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.ToggleStateComponent;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * An ability that is either ON or OFF.
 *
 * <p>Abstract methods:
 * <ul>
 *   <li>{@link #onEnabled}  — called once when the ability transitions OFF → ON.</li>
 *   <li>{@link #onDisabled} — called once when the ability transitions ON → OFF.</li>
 *   <li>{@link #onTick}     — called every server tick while the ability is active.</li>
 * </ul>
 *
 * <p>If the player dies while the ability is on, call {@link #forceDisable} from the
 * death event handler to ensure the ability properly turns off and cleans up.
 * If the ability is removed from the loadout, {@link #onRemoved} force-disables it.
 *
 * <p>{@link #execute(Player, ServerLevel)} is final: the base class manages the toggle
 * and delegates to {@link #onEnabled}/{@link #onDisabled}.
 */
public abstract class ToggleAbility extends Ability {

    /**
     * Not charged by tryUse; only the activation cost passes through the base pipeline.
     */
    protected final int manaPerTick;

    /**
     * @param id              unique ability id
     * @param cooldownSecs    cooldown in seconds
     * @param activationManaCost mana consumed on toggle use (0 = free to activate)
     * @param manaPerTick     mana cost per tick while on
     * @param allowedRaces    race ids that may use this ability (empty = all)
     */
    protected ToggleAbility(String id, float cooldownSecs, int activationManaCost,
                            int manaPerTick, Set<String> allowedRaces) {
        // tryUse charges the activation cost and starts the cooldown before execute, so turning
        // the ability off costs the same as turning it on.
        super(id, cooldownSecs, activationManaCost, allowedRaces);
        this.manaPerTick = manaPerTick;
    }

    // ---- State helpers (backed by ToggleStateComponent) ----

    /** Returns true if this ability is currently active for the given player. */
    public boolean isToggled(Player player) {
        return player.getData(AttachmentRegistry.TOGGLE_STATE.get()).isActive(getId());
    }

    /**
     * Package-private: subclasses elsewhere must go through execute or forceDisable.
     */
    void setToggled(Player player, boolean on) {
        ToggleStateComponent state = player.getData(AttachmentRegistry.TOGGLE_STATE.get());
        if (on) state.enable(getId());
        else    state.disable(getId());
    }

    // ---- Execute (handles OFF ↔ ON toggle) ----

    /**
     * Called by {@link Ability#tryUse} after all validation passes.
     * Override {@link #onEnabled}/{@link #onDisabled} instead.
     */
    @Override
    protected final void execute(Player player, ServerLevel serverLevel) {
        // A second use goes through forceDisable, so onDisabled runs exactly once per ON → OFF
        // transition.
        if (isToggled(player)) {
            forceDisable(player, serverLevel);
        } else {
            // State is set before the hook, so onEnabled sees isToggled true. If onEnabled throws,
            // the state stays ON.
            setToggled(player, true);
            onEnabled(player, serverLevel);
        }
    }

    /**
     * Forces this ability off for the given player.
     * Called from:
     * - {@link #execute} when the player presses the key a second time.
     * - {@link #onRemoved} when the ability is taken out of the loadout.
     *
     * Safe to call even if the ability is already off.
     */
    public void forceDisable(Player player, ServerLevel serverLevel) {
        if (isToggled(player)) {
            // Cleared before onDisabled, so a nested forceDisable from inside the hook is a no-op.
            setToggled(player, false);
            onDisabled(player, serverLevel);
        }
    }

    // ---- Subclass hooks ----

    /** Called once when the ability turns ON. Play particles/sounds and apply starting effects here. */
    public abstract void onEnabled(Player player, ServerLevel serverLevel);

    /** Called once when the ability turns OFF. Revert any applied effects here. */
    public abstract void onDisabled(Player player, ServerLevel serverLevel);

    /**
     * Called every server tick while the ability is active.
     * Use this for per-tick effects (e.g. zone logic, damage healing aura).
     */
    public abstract void onTick(Player player, ServerLevel serverLevel);

    // ---- Auto-off on removal from loadout ----

    /** Forces this ability off when it is removed from the player's loadout. */
    @Override
    public void onRemoved(Player player, ServerLevel serverLevel) {
        // Reuses forceDisable, so removing an ability that is already off does nothing.
        forceDisable(player, serverLevel);
    }

    /**
     * Final, so no toggle subclass can report itself as non-selectable.
     */
    @Override
    public final boolean isSelectable() { return true; }

    public int getManaPerTick() { return manaPerTick; }
}
