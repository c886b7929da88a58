/*
 * Places a Lifeform Vat multiblock on the ground two blocks ahead of the player, facing them, and
 * passes the player's UUID and scoreboard name to the structure. execute picks the spot, snaps it
 * down to the ground and checks the space with LifeformVatMultiblock.canPlace. It then places the
 * structure and registers its root with LifeformVatRegistry, in that order.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.block.lifeformvat.LifeformVatMultiblock;
import de.solvibex.mevo.block.lifeformvat.LifeformVatRegistry;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LifeformVatAbility extends Ability {

    public LifeformVatAbility() {
        super("lifeform_vat", 60f, 0, Set.of());
        canBeUsedByNPC = false;
        abilityTags    = Set.of(AbilityTag.SUMMON);
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // Target the spot two blocks in front of the player
        Vec3 look = player.getLookAngle();
        // Dropping the vertical part keeps the two-block offset horizontal whatever the pitch.
        // Looking straight down leaves a near-zero vector that normalises to zero, so the vat then
        // targets the player's own position.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize();
        Vec3 base = player.position().add(flat.scale(2));

        // Find the ground level (first non-air block with air above, up to 5 blocks down)
        BlockPos root = BlockPos.containing(base.x, base.y, base.z);
        root = snapToGround(root, level);

        // Space is checked before anything is placed, so a failed check leaves the world
        // unchanged.
        if (!LifeformVatMultiblock.canPlace(level, root)) {
            player.displayClientMessage(
                Component.literal("Not enough space to place the Lifeform Vat.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Place facing the player
        Direction facing = sp.getDirection().getOpposite();
        // The facing is the opposite of the player's horizontal direction, so the structure faces
        // back toward the caster.
        LifeformVatMultiblock.place(level, root, sp.getUUID(), sp.getScoreboardName(), facing);
        // Registration follows placement, so only roots where the structure was actually placed
        // are recorded.
        LifeformVatRegistry.register(level, root);

        player.displayClientMessage(
            Component.literal("Lifeform Vat placed. Right-click with blood to begin.")
                .withStyle(ChatFormatting.GREEN), true);
    }

    private static BlockPos snapToGround(BlockPos pos, ServerLevel level) {
        // Checks the start block and up to five blocks below it, six in all, and returns the air
        // block above the first non-air block that has air over it. For example, if the start and
        // the block below it are air and the block two below is stone, it returns the block one
        // below the start.
        for (int dy = 0; dy <= 5; dy++) {
            BlockPos check = pos.below(dy);
            if (!level.getBlockState(check).isAir()
                    && level.getBlockState(check.above()).isAir()) {
                return check.above();
            }
        }
        // With no match, e.g. over a deep drop or inside solid blocks, the unchanged start is
        // returned and canPlace decides.
        return pos;
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* not usable */ }
}
