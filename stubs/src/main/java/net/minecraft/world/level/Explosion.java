// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator calculator;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, source);
        this.calculator = calculator != null ? calculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    public Entity getDirectSourceEntity() { return source; }

    /**
     * Unlike Minecraft, which gives the igniter or shooter behind the blast, this returns the
     * direct source.
     */
    public Entity getIndirectSourceEntity() { return source; }

    public DamageSource getDamageSource() { return damageSource; }

    public List<BlockPos> getToBlow() { return toBlow; }

    // Blocks whose resistance the blast overcomes at their distance; then the entities in reach get hurt and pushed.
    public void explode() {
        // Unlike Minecraft's randomly weakened rays, blocks are chosen by a fixed sphere test.
        // TRIGGER_BLOCK and KEEP leave all blocks alone.
        if (blockInteraction == BlockInteraction.DESTROY || blockInteraction == BlockInteraction.DESTROY_WITH_DECAY) {
            int r = Mth.ceil(radius);
            for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
                BlockState state = level.getBlockState(pos);
                double dist = Math.sqrt(pos.getCenter().distanceToSqr(x, y, z));
                float resistance = state.getBlock().getExplosionResistance();
                if (!state.isAir() && dist <= radius && (resistance + 0.3F) * 0.3F < radius * 1.3F - dist * 0.75F) toBlow.add(pos.immutable());
            }
        }
        double reach = radius * 2.0;
        List<Entity> entities = level.getEntities(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (Entity e : entities) {
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (dist > 1.0) continue;
            Vec3 push = new Vec3(e.getX() - x, e.getEyeY() - y, e.getZ() - z);
            if (push.length() == 0.0) continue;
            double impact = 1.0 - dist;
            // Unlike Minecraft, damage and push ignore how much of the entity the blast can see
            // past blocks.
            if (calculator.shouldDamageEntity(this, e)) e.hurt(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            e.setDeltaMovement(e.getDeltaMovement().add(push.normalize().scale(impact)));
        }
    }

    /**
     * spawnParticles is ignored, and blocks are removed without dropping items, unlike Minecraft.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) level.removeBlock(pos, false);
        if (fire) for (BlockPos pos : toBlow)
            if (level.random.nextInt(3) == 0 && BaseFireBlock.canBePlacedAt(level, pos, net.minecraft.core.Direction.UP))
                level.setBlock(pos, BaseFireBlock.getState(level, pos), 3);
    }
}
