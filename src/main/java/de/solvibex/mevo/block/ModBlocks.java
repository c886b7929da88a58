package de.solvibex.mevo.block;

import de.solvibex.mevo.block.lifeformvat.LifeformVatBlock;
import de.solvibex.mevo.world.dreaming.WhiteDoorBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {

    /**
     * Every block here is registered in the "mevo" namespace, so names become e.g.
     * "mevo:lifeform_vat".
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("mevo");

    // Unzerstörbare weiße Tür für den Realm of Dreaming.
    // destroyTime = -1.0 → Survival kann Block nicht abbauen (creative-only).
    // explosionResistance = 3_600_000f → jede TNT/Creeper-Explosion bleibt wirkungslos.
    // lightLevel(7) → schwacher Glow.
    // noOcclusion() → verdeckt benachbarte Flächen nicht.
    public static final DeferredBlock<WhiteDoorBlock> WHITE_DOOR =
            BLOCKS.register("white_door", () -> new WhiteDoorBlock(
                    BlockBehaviour.Properties.of()
                            .strength(-1.0f, 3_600_000.0f)
                            .sound(SoundType.STONE)
                            .lightLevel(s -> 7)
                            .noOcclusion()
            ));

    /**
     * This is a plain Block holder, unlike the typed DeferredBlock fields around it, so get() only
     * yields Block and no subclass methods.
     */
    public static final DeferredHolder<Block, Block> HIVE_BLOCK =
            BLOCKS.register("hive_block", HiveBlock::new);

    // Lifeform Vat – Multiblock-Brutmaschine. Derselbe Block wird von
    // LifeformVatMultiblock an allen 12 Positionen gesetzt.
    public static final DeferredBlock<LifeformVatBlock> LIFEFORM_VAT =
            BLOCKS.register("lifeform_vat", () -> new LifeformVatBlock(
                    BlockBehaviour.Properties.of()
                            .strength(3.0f, 6.0f)
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .lightLevel(s -> 4)
            ));
}
