package de.solvibex.mevo.menu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * Server-side menu for the Apothecary Brewing Stand.
 *
 * Extends {@link BrewingStandMenu} to reuse its slot layout and quickMove logic.
 */
public class ApothecaryBrewingMenu extends BrewingStandMenu {

    /**
     * Client-side constructor called by the {@code IMenuTypeExtension} factory.
     * The {@link FriendlyByteBuf} is ignored — the container is empty on the client;
     * synced slot contents are filled via the normal Minecraft item sync protocol.
     */
    public ApothecaryBrewingMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        // The sizes 5 and 2 must match the server container and ApothecaryBrewingData.getCount(),
        // or slot and data sync go out of step.
        this(containerId, playerInv, new SimpleContainer(5),
                new SimpleContainerData(2));
    }

    /**
     * Server-side constructor used when opening the menu from {@link ApothecaryBrewingManager}.
     */
    public ApothecaryBrewingMenu(int containerId, Inventory playerInv, Container container, ContainerData data) {
        super(containerId, playerInv, container, data);
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true. The menu stays open until the player closes it, with no block to check
        // distance against.
        return true;
    }
}
