/*
 * Mixes into Player a per-instance shape key, read and written through TransformData, and a hook
 * that makes the player recompute its size after a change.
 */
package de.solvibex.mevo.mixin;

import de.solvibex.mevo.shapeshifting.DimensionsRefresher;
import de.solvibex.mevo.shapeshifting.TransformData;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every player the shape it is shown as (see ShapeShiftingUtil). */
@Mixin(Player.class)
public class PlayerShapeMixin implements TransformData, DimensionsRefresher {

    @Unique
    private String mevo$currentShape;

    @Override
    public String getCurrentShape() {
        return mevo$currentShape;
    }

    @Override
    public void setCurrentShape(String newShape) {
        mevo$currentShape = newShape;
    }

    /**
     * The cast goes through Object because this class is not a Player subtype at compile time.
     */
    @Override
    public void shape_refreshDimensions() {
        ((Player) (Object) this).refreshDimensions();
    }
}
