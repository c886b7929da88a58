/*
 * Opens a passage to the dimension chosen by the caster's DimensionModeAbility mode. The caster's
 * position is converted to destination coordinates with Nether scaling and height limits. Without
 * an active DomainDimensionAbility domain, GateManager spawns a gate two blocks ahead that points
 * at those coordinates. With a domain, players and living entities around the caster are moved
 * straight there onto a stone platform, and the domain is then dismissed.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.arcane.mystery.DimensionModeAbility.Mode;
import de.solvibex.mevo.abilities.arcane.mystery.gate.GateManager;
import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SummonDimensionGateAbility extends SelectableAbility {

    /**
     * Horizontal half-width of the box swept when a domain collapses; vertically the box spans
     * from 5 below to 20 above the caster.
     */
    private static final double DOMAIN_RADIUS = 15.0;

    public SummonDimensionGateAbility() {
        super("summon_dimension_gate", 15.0f, 100, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;
        Mode mode = DimensionModeAbility.getMode(sp.getUUID());
        ResourceKey<Level> destDim = getDimension(mode);

        // A cast toward the dimension the caster already stands in is refused.
        if (level.dimension() == destDim) {
            sp.displayClientMessage(Component.literal("Gate Disrupted — Already Within Dimension.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // getLevel returns null when the server has no level for that key.
        ServerLevel destLevel = sp.getServer().getLevel(destDim);
        if (destLevel == null) {
            sp.displayClientMessage(Component.literal("Destination dimension not found.").withStyle(ChatFormatting.RED), true);
            return;
        }

        Vec3 dest = convertCoords(sp.position(), level, destLevel);

        if (DomainDimensionAbility.hasDomain(sp.getUUID())) {
            // Domain mode: teleport all entities in the domain cube
            teleportDomainContents(sp, level, destLevel, dest, mode);
            DomainDimensionAbility.dismiss(sp.getUUID(), "Domain collapsed into the gate.");
        } else {
            // The gate appears two blocks along the full look vector, so looking up or down raises
            // or lowers it.
            Vec3 gatePos = sp.position().add(sp.getLookAngle().normalize().scale(2.0));
            GateManager.Destination destination = new GateManager.Destination(
                    dest.x, dest.y, dest.z, destDim.location().toString()
            );
            GateManager.spawnGate(sp, level, gatePos, destination);
            sp.displayClientMessage(Component.literal("Dimension gate opened!").withStyle(modeColor(mode)), true);
        }
    }

    private static void teleportDomainContents(ServerPlayer caster, ServerLevel from,
                                              ServerLevel to, Vec3 dest, Mode mode) {
        Vec3 center = caster.position();
        AABB area = new AABB(
                center.x - DOMAIN_RADIUS, center.y - 5, center.z - DOMAIN_RADIUS,
                center.x + DOMAIN_RADIUS, center.y + 20, center.z + DOMAIN_RADIUS
        );
        // Passing null as the excluded entity includes the caster, who travels too; items and
        // other non-living entities are collected but skipped below.
        List<Entity> entities = from.getEntities((Entity) null, area, e -> e.isAlive());

        // Place platform for safe landing
        placePlatform(to, BlockPos.containing(dest));

        // The platform is built before anyone moves; every arrival is put at the same spot, one
        // block above dest.
        for (Entity e : entities) {
            if (e instanceof ServerPlayer sp) {
                sp.teleportTo(to, dest.x, dest.y + 1.0, dest.z, java.util.Set.of(), sp.getYRot(), sp.getXRot());
            } else if (e instanceof LivingEntity) {
                e.teleportTo(to, dest.x, dest.y + 1.0, dest.z, java.util.Set.of(), e.getYRot(), e.getXRot());
            }
        }

        caster.displayClientMessage(
                Component.literal("Domain collapsed — all entities transported!").withStyle(modeColor(mode)), true
        );
    }

    /**
     * Example: overworld (800, 200, -160) into the Nether gives (100, y, -20) before y is clamped;
     * leaving the Nether multiplies x and z by 8, and trips between the End and the overworld keep
     * them unchanged.
     */
    private static Vec3 convertCoords(Vec3 pos, ServerLevel from, ServerLevel to) {
        boolean fromNether = from.dimension() == Level.NETHER;
        boolean toNether = to.dimension() == Level.NETHER;
        double x = pos.x, z = pos.z;
        if (!fromNether && toNether) { x /= 8.0; z /= 8.0; }
        if (fromNether && !toNether) { x *= 8.0; z *= 8.0; }
        // The End always uses height 65, whatever the source height.
        double y = (to.dimension() == Level.END) ? 65.0 : pos.y;
        if (toNether) {
            int minY = to.getMinBuildHeight();
            // Top usable block is the lower of the build ceiling and minY plus logical height,
            // minus one; with minY 0, logical height 128 and build height 256 this is 127, so y is
            // clamped to 5 through 117.
            int maxY = Math.min(to.getMaxBuildHeight(), minY + to.getLogicalHeight()) - 1;
            y = Mth.clamp(y, minY + 5, maxY - 10);
        }
        return new Vec3(x, y, z);
    }

    private static void placePlatform(ServerLevel level, BlockPos center) {
        // Radius 1 gives a 3x3 layer one block below center; only air is replaced, so existing
        // blocks stay.
        int platformSize = 1;
        for (int dx = -platformSize; dx <= platformSize; dx++) {
            for (int dz = -platformSize; dz <= platformSize; dz++) {
                BlockPos bp = center.offset(dx, -1, dz);
                if (level.getBlockState(bp).isAir()) {
                    // Flag 3 triggers neighbour updates and sends the change to clients.
                    level.setBlock(bp, Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
    }

    private static ResourceKey<Level> getDimension(Mode mode) {
        return switch (mode) {
            case OVERWORLD -> Level.OVERWORLD;
            case NETHER -> Level.NETHER;
            case END -> Level.END;
        };
    }

    private static net.minecraft.ChatFormatting modeColor(Mode m) {
        return switch (m) {
            case OVERWORLD -> net.minecraft.ChatFormatting.GREEN;
            case NETHER -> net.minecraft.ChatFormatting.RED;
            case END -> net.minecraft.ChatFormatting.DARK_PURPLE;
        };
    }

    /**
     * canBeUsedByNPC is false, and the NPC path does nothing.
     */
    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }
}
