// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    public static final MenuType<BrewingStandMenu> BREWING_STAND = Registry.register(BuiltInRegistries.MENU, ResourceLocation.withDefaultNamespace("brewing_stand"),
            new MenuType<BrewingStandMenu>((id, inv) -> new BrewingStandMenu(id, inv, new SimpleContainer(5), new SimpleContainerData(2))));
    private final MenuSupplier<T> constructor;

    /**
     * Takes no feature flag set, while Minecraft's constructor also requires the set of features
     * the menu type depends on.
     */
    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    // The client menu built from the bytes the server wrote (NeoForge's extra data).
    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> f ? f.create(containerId, inventory, extraData) : create(containerId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
