/*
 * Every block of the vat routes interactions to the root block entity, found through
 * LifeformVatMultiblock.getRootEntity, and to its LifeformVatData. A Drop of Blood on an EMPTY vat
 * takes one item, derives the incubation length from the donor's max health and moves to
 * HAS_BLOOD. A Soul or Philosopher's Stone then takes one item, zeroes the tick counter and moves
 * to HAS_SOUL, after which LifeformVatEventHandler advances it. An empty-hand click opens
 * LifeformVatMenu, and breaking any block destroys the whole structure.
 */
package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.item.PhilosophersStone;
import de.solvibex.mevo.item.SoulItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One of the 12 blocks of the Lifeform Vat. Every block leads to the root's {@link LifeformVatData}.
 *
 * Right-click with a Drop of Blood (empty vat) puts the blood in; then a Soul or the
 * Philosopher's Stone starts the incubation. Any other right-click opens the vat's menu.
 * Breaking one block takes the whole vat down.
 */
public class LifeformVatBlock extends Block implements EntityBlock {

    /** 0 = root, 2 = top of the root column, 1 = the rest. */
    public static final IntegerProperty LAYER = IntegerProperty.create("layer", 0, 2);
    /**
     * Horizontal facing; LifeformVatEventHandler.release reads it at the root to place the
     * released creature two blocks out.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LifeformVatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYER, 1).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYER, FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LifeformVatBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client this returns SUCCESS without touching any data; every state change happens
        // on the server.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp))
            return ItemInteractionResult.SUCCESS;
        LifeformVatBlockEntity root = LifeformVatMultiblock.getRootEntity(serverLevel, pos);
        // A block that no longer leads to a root, or a root without data, falls back to the
        // default interaction, which is useWithoutItem and opens the menu.
        if (root == null || root.getData() == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        LifeformVatData data = root.getData();

        if (stack.getItem() instanceof DropOfBlood && data.phase == LifeformVatData.Phase.EMPTY) {
            // split(1) takes one item out of the held stack and stores it, so a stack of 5 leaves
            // 4 in the hand.
            data.bloodStack = stack.split(1);
            // The length depends on the donor creature's max health, for example 20 for player
            // blood; the formula itself is in LifeformVatData.
            data.requiredTicks = LifeformVatData.computeRequiredTicks(victimMaxHealth(data.bloodStack, serverLevel));
            data.phase = LifeformVatData.Phase.HAS_BLOOD;
            // Marks the root entity dirty so the changed data is saved.
            root.setChanged();
            sp.displayClientMessage(Component.literal("The blood sinks into the vat. Now a soul.")
                    .withStyle(ChatFormatting.DARK_RED), true);
            return ItemInteractionResult.SUCCESS;
        }
        // Either item is accepted only in HAS_BLOOD. In any other phase, or with any other item,
        // the click passes on and opens the menu.
        if ((stack.getItem() instanceof SoulItem || stack.getItem() instanceof PhilosophersStone)
                && data.phase == LifeformVatData.Phase.HAS_BLOOD) {
            data.soulStack = stack.split(1);
            // Starts the counter from zero, which the level tick handler then increments.
            data.incubationTicks = 0;
            data.phase = LifeformVatData.Phase.HAS_SOUL;
            root.setChanged();
            sp.displayClientMessage(Component.literal("The vat begins to incubate.")
                    .withStyle(ChatFormatting.GREEN), true);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer sp))
            return InteractionResult.SUCCESS;
        LifeformVatBlockEntity root = LifeformVatMultiblock.getRootEntity(serverLevel, pos);
        if (root == null) return InteractionResult.PASS;
        LifeformVatData data = root.getData();
        BlockPos rootPos = root.getRootPos();
        // Ownership is fixed when the menu opens; a vat without data has no owner, so nobody gets
        // owner rights.
        boolean owner = data != null && sp.getUUID().equals(data.ownerUUID);

        // The provider builds the server-side menu. The buffer writer builds a second menu only to
        // write the same data, ownership flag and root position into the opening packet for the
        // client.
        sp.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Lifeform Vat");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new LifeformVatMenu(id, inv, data, owner, rootPos);
            }
        }, buf -> new LifeformVatMenu(0, sp.getInventory(), data, owner, rootPos).writeToBuffer(buf));
        return InteractionResult.CONSUME;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Server only: destroy takes down the rest of the structure, then the normal break logic
        // runs for this block.
        if (level instanceof ServerLevel serverLevel) LifeformVatMultiblock.destroy(serverLevel, pos);
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Max health of the creature the blood came from (a player's for player blood). */
    private static float victimMaxHealth(ItemStack blood, ServerLevel level) {
        // tryParse gives null for a malformed id. Player blood, an unparsable id and an
        // unregistered type all fall back to 20, a player's default max health.
        ResourceLocation id = ResourceLocation.tryParse(DropOfBlood.getEntityTypeId(blood));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (DropOfBlood.isPlayerBlood(blood) || type == null) return 20.0f;
        // A temporary entity is created only to read its max health and is never added to the
        // level; a type that is not living also yields 20.
        Entity entity = type.create(level);
        return entity instanceof LivingEntity living ? living.getMaxHealth() : 20.0f;
    }
}
