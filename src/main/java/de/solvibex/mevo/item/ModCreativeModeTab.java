/*
 * Registers one creative-mode tab in the "mevo" namespace through a deferred register, with the
 * spell book as its icon and twelve mod items listed in a fixed order. The tab and its contents
 * are built lazily: the builder lambda runs only when the registry fills, and the display lambda
 * runs each time the tab contents are rebuilt. register must be called with the mod event bus
 * before registration happens, or the tab is never created.
 */
package de.solvibex.mevo.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeModeTab {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "mevo");

    public static final Supplier<CreativeModeTab> MEVO_TAB =
            CREATIVE_MODE_TABS.register("mevo_tab", () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.SPELL_BOOK.get()))
                    .title(Component.translatable("creativetab.mevo.mevo_tab"))
                    .displayItems((itemDisplayParameters, output) -> {

                        // The order of accept calls is the order of the items in the tab: dagger
                        // and book first, then wands, then staffs, each from wood to netherite.
                        output.accept(ModItems.RITUAL_DAGGER.get());
                        output.accept(ModItems.SPELL_BOOK.get());


                        output.accept(ModItems.WOOD_WAND.get());
                        output.accept(ModItems.IRON_WAND.get());
                        output.accept(ModItems.GOLD_WAND.get());
                        output.accept(ModItems.DIAMOND_WAND.get());
                        output.accept(ModItems.NETHERITE_WAND.get());


                        output.accept(ModItems.WOOD_STAFF.get());
                        output.accept(ModItems.IRON_STAFF.get());
                        output.accept(ModItems.GOLD_STAFF.get());
                        output.accept(ModItems.DIAMOND_STAFF.get());
                        output.accept(ModItems.NETHERITE_STAFF.get());
                    })
                    .build());

    public static void register(IEventBus eventBus) {
        // Attaches the deferred register to the bus so the tab is created when the creative-tab
        // registry event fires.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
