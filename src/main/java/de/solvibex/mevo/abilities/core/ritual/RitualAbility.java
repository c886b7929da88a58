package de.solvibex.mevo.abilities.core.ritual;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Abstract base for all ritual abilities.
 *
 * <p>Cast behaviour:
 * <ul>
 *   <li>No ritual circle active → place circle on the ground in front of the player.</li>
 *   <li>Circle already active  → remove circle.</li>
 * </ul>
 *
 * <p>NPCs never place ritual circles ({@link #canBeUsedByNPC} = false).</p>
 */
public abstract class RitualAbility extends SelectableAbility {

    /** Distance in front of the player at which the ritual circle is placed. */
    private static final double PLACE_DISTANCE = 3.0;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public RitualAbility(String id, float cooldown, int manaCost, Set<String> allowedRaces) {
        super(id, cooldown, manaCost, allowedRaces);
        // Tags are replaced rather than added to, so every ritual carries RITUAL only.
        this.canBeUsedByNPC = false;
        this.abilityTags    = Set.of(AbilityTag.RITUAL);
    }

    // -----------------------------------------------------------------------
    // Abstract contract
    // -----------------------------------------------------------------------

    /** Particle colour for this ritual. */
    protected abstract int getParticleColor();

    /** Base meditation duration in seconds, used while no one is meditating. */
    protected abstract int getBaseRequiredSeconds();

    /**
     * Called when the meditation is complete.
     * Each sub-ability overrides this to apply its specific effects.
     *
     * @param circle   the completed circle (read-only access to meditator set).
     * @param level    server level.
     * @param subIndex index of the sub-ability that placed the circle.
     */
    protected abstract void onRitualComplete(RitualCircle circle, ServerLevel level, int subIndex);

    // -----------------------------------------------------------------------
    // Sub-ability cast (place / remove ritual circle)
    // -----------------------------------------------------------------------

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Circles are tracked per player UUID, so non-server players cannot cast.
        if (!(player instanceof ServerPlayer sp)) return;

        // Casting is a toggle per caster. With a circle active, any sub-ability index dismisses it
        // instead of placing a second one.
        if (RitualCircleManager.hasCircle(sp.getUUID())) {
            RitualCircleManager.removeCircle(sp.getUUID(), level.getServer());
            player.displayClientMessage(
                    Component.literal("Ritual circle dismissed.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        placeCircle(sp, level, index);
    }

    private void placeCircle(ServerPlayer player, ServerLevel level, int subIndex) {
        // Place on ground directly in front of the player (parallel to the direction they look).
        Vec3 look = player.getLookAngle();
        // The vertical part is dropped so looking up or down does not change the distance along
        // the ground. Looking straight up or down leaves almost no horizontal part, and normalize
        // then gives a zero vector, so the circle lands at the player's own position.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        // Example: a player at (10, 64, 0) facing +x gets a center at (13, 64, 0).
        Vec3 center = player.position().add(flat.scale(PLACE_DISTANCE));

        // Snap to ground below that point.
        center = snapToGround(center, level);

        // The index is captured so the completion callback knows which sub-ability placed the
        // circle.
        final int capturedSubIndex = subIndex;
        RitualCircleManager.placeCircle(
                player, level, center, getParticleColor(), getId(), getBaseRequiredSeconds(),
                (circle, lvl) -> onRitualComplete(circle, lvl, capturedSubIndex)
        );

        player.displayClientMessage(
                Component.literal("Ritual circle placed. Meditate to begin.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /** Snaps the position down onto the nearest non-air block. */
    private static Vec3 snapToGround(Vec3 pos, ServerLevel level) {
        // Scan downward up to 5 blocks.
        for (int dy = 0; dy <= 5; dy++) {
            // dy runs from 0 to 5, so six block positions are checked, from the point's own block
            // down to five below.
            BlockPos bp = BlockPos.containing(pos.x, pos.y - dy, pos.z);
            if (!level.getBlockState(bp).isAir()) {
                // This returns the top surface of the first solid block found. Example: at y 64
                // over a block at 63, dy 0 is air, dy 1 hits and the result is y 64.
                return new Vec3(pos.x, pos.y - dy + 1, pos.z);
            }
        }
        // The original position is returned only when all six checked blocks are air, for example
        // over a drop deeper than five blocks.
        return pos; // fallback: keep the original position
    }

    // -----------------------------------------------------------------------
    // NPC — rituals are not used by NPCs
    // -----------------------------------------------------------------------

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // Rituals are player-only. No-op.
    }
}
