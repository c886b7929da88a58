/*
 * Registers the block entity type for the lifeform vat in the "mevo" namespace and binds
 * LifeformVatBlockEntity's constructor to the LIFEFORM_VAT block.
 */
package de.solvibex.mevo.block;

import de.solvibex.mevo.block.lifeformvat.LifeformVatBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mevo");

    /**
     * The supplier runs during registration, after blocks exist, so ModBlocks.LIFEFORM_VAT.get()
     * resolves. Null means no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LifeformVatBlockEntity>> LIFEFORM_VAT =
            BLOCK_ENTITY_TYPES.register("lifeform_vat",
                    () -> BlockEntityType.Builder.of(LifeformVatBlockEntity::new,
                            ModBlocks.LIFEFORM_VAT.get()).build(null));
}
