/*
 * Registers the mod's menu types under the "mevo" namespace in a deferred register. Each Supplier
 * resolves to its MenuType only after the register has been attached and registration has run.
 */
package de.solvibex.mevo.menu;

import de.solvibex.mevo.block.lifeformvat.LifeformVatMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "mevo");

    /**
     * IMenuTypeExtension.create hands the network buffer to its factory, so
     * ApothecaryBrewingMenu::new binds to the (int, Inventory, FriendlyByteBuf) constructor used
     * on the client.
     */
    public static final Supplier<MenuType<ApothecaryBrewingMenu>> APOTHECARY_BREWING =
            MENU_TYPES.register("apothecary_brewing", () ->
                    IMenuTypeExtension.create(ApothecaryBrewingMenu::new));

    public static final Supplier<MenuType<LifeformVatMenu>> LIFEFORM_VAT =
            MENU_TYPES.register("lifeform_vat", () ->
                    IMenuTypeExtension.create(LifeformVatMenu::new));
}
