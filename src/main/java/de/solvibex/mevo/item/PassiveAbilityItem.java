package de.solvibex.mevo.item;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base class for passive racial/class ability items.
 *
 * There is no use trigger; effects are driven by the tick and gain/removal callbacks,
 * gated by conditions checked against the holder's PlayerMevoData.
 *
 * Subclasses implement:
 * <ul>
 *   <li>{@link #onPassiveTick} — per-tick passive effect.</li>
 *   <li>{@link #shouldApplyTo} — gate check (e.g. race).</li>
 *   <li>{@link #onPassiveGained} — called when the passive is gained.</li>
 *   <li>{@link #onPassiveRemoved} — called when the passive is removed.</li>
 * </ul>
 */
public abstract class PassiveAbilityItem extends Item {

    protected PassiveAbilityItem() {
        // A passive item never stacks, so each one is a single-item stack.
        super(new Item.Properties().stacksTo(1));
    }

    /**
     * Returns true if this passive should be active for the given player.
     */
    public abstract boolean shouldApplyTo(ServerPlayer player);

    /**
     * Called each server tick while this passive applies.
     */
    public abstract void onPassiveTick(ServerPlayer player, ServerLevel level);

    /**
     * Called when the passive is gained.
     * Override to apply one-time effects (e.g. potion effects, attribute bonuses).
     */
    public void onPassiveGained(ServerPlayer player, ServerLevel level) {}

    /**
     * Called when the passive is removed.
     * Override to reverse one-time effects.
     */
    public void onPassiveRemoved(ServerPlayer player, ServerLevel level) {}

    /**
     * The attachment is read on every call, so the race checks below always see the current race.
     */
    protected PlayerMevoData getMevoData(ServerPlayer player) {
        return player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
    }

    protected String getRaceId(ServerPlayer player) {
        return getMevoData(player).getRaceId();
    }

    protected boolean playerHasRace(ServerPlayer player, String raceId) {
        // The comparison is exact and case-sensitive, and a null race id throws
        // NullPointerException.
        return getMevoData(player).getRaceId().equals(raceId);
    }

    protected boolean playerHasAnyRace(ServerPlayer player, Set<String> raceIds) {
        // Membership is tested with Set.contains, so only exact ids match, and a null set throws.
        return raceIds.contains(getMevoData(player).getRaceId());
    }

    /** Convenience accessor returning a display stack of this item. */
    public ItemStack asDisplayStack() {
        // Each call builds a new stack of count 1.
        return new ItemStack(this);
    }
}
