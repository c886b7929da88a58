package de.solvibex.mevo.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block of bee hive, as the bee races build it. */
public class HiveBlock extends Block {

    public HiveBlock() {
        super(BlockBehaviour.Properties.of().strength(0.6f).sound(SoundType.WOOD));
    }
}
