/*
 * Gives registered passthrough blocks an empty collision shape for selected actors by hooking the
 * start of BlockBehaviour.getCollisionShape. For a position in PassthroughBlockRegistry, it takes
 * the UUID of the entity in the collision context, or null when there is none. It lets the
 * registry decide whether that actor passes through; if not, the vanilla shape is used.
 */
package de.solvibex.mevo.mixin;

import de.solvibex.mevo.world.PassthroughBlockRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.class)
public class BlockCollisionMixin {

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void mevo$passthroughCollision(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext ctx,
            CallbackInfoReturnable<VoxelShape> cir
    ) {
        // Early exit: unregistered positions keep the vanilla shape without inspecting the
        // context.
        if (!PassthroughBlockRegistry.isRegistered(pos)) return;

        // actorId stays null for contexts that are not entity-based or carry no entity, and
        // isPassthrough receives that null as is.
        UUID actorId = null;
        if (ctx instanceof EntityCollisionContext ecc) {
            Entity e = ecc.getEntity();
            if (e != null) actorId = e.getUUID();
        }

        if (PassthroughBlockRegistry.isPassthrough(pos, actorId)) {
            // Setting a return value on this cancellable HEAD injection skips the vanilla body, so
            // this one query sees no collision.
            cir.setReturnValue(Shapes.empty());
        }
    }
}
