/*
 * Once per second, checks whether any painting is within a 10-block cube around the player. If one
 * is, it gives the player a 50% movement speed bonus and regenerates a little sanity. Otherwise it
 * removes the speed bonus. onRemoved strips the bonus, and onGained does nothing.
 */
package de.solvibex.mevo.abilities.passive;

import de.solvibex.mevo.abilities.PassiveAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.SanityComponent;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class PainterPassive extends PassiveAbility {

    /**
     * Half the side length of an axis-aligned search cube, not a radius, so a painting at a cube
     * corner about 17.3 blocks away still counts.
     */
    private static final float RANGE = 10f;
    private static final ResourceLocation SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("mevo", "painter_speed_bonus");
    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final speed, after the other operations, by 1 + 0.50,
     * giving 1.5 times the speed.
     */
    private static final AttributeModifier SPEED_MODIFIER = new AttributeModifier(
            SPEED_ID, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    // Sanity regen applied each second while near a painting
    private static final float REGEN_BONUS = 0.1f;

    public PainterPassive(Set<String> allowedRaces) {
        super("painter_passive", allowedRaces);
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onPassiveTick(ServerPlayer player, ServerLevel level) {
        // All work, including the painting search, runs only when game time is a multiple of 20
        // ticks, so the bonus can lag up to a second behind the player's movement.
        if (level.getGameTime() % 20L != 0) return;

        boolean nearPainting = isNearPainting(player, level);
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;

        if (nearPainting) {
            // Vanilla does not accept a second modifier with an id that is already present, so the
            // modifier is added only when it is missing.
            if (speedAttr.getModifier(SPEED_ID) == null) {
                speedAttr.addPermanentModifier(SPEED_MODIFIER);
            }
            // The sanity cap passed to regen is three times max health; for example, 20 max health
            // gives a cap of 60.
            float maxSanity = player.getMaxHealth() * 3.0f;
            SanityComponent sanity = player.getData(AttachmentRegistry.SANITY.get());
            sanity.regen(REGEN_BONUS, maxSanity);
        } else {
            // Removing a modifier id that isn't present does nothing, so this runs on every check
            // made away from paintings.
            speedAttr.removeModifier(SPEED_ID);
        }
    }

    @Override
    public void onGained(Player player, ServerLevel level) {
    }

    @Override
    public void onRemoved(Player player, ServerLevel level) {
        // Needed because a permanent modifier is saved with the player and would otherwise outlast
        // the passive.
        if (player instanceof ServerPlayer sp) {
            AttributeInstance speedAttr = sp.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speedAttr != null) {
                speedAttr.removeModifier(SPEED_ID);
            }
        }
    }

    private static boolean isNearPainting(Player player, ServerLevel level) {
        return !level.getEntitiesOfClass(Painting.class,
                new AABB(player.getX() - RANGE, player.getY() - RANGE, player.getZ() - RANGE,
                        player.getX() + RANGE, player.getY() + RANGE, player.getZ() + RANGE),
                p -> true).isEmpty();
    }
}
