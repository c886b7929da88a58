/*
 * Holds a read-only snapshot of vat status for the GUI and has no inventory slots. The server
 * constructor derives display strings and flags from a LifeformVatData, or uses fixed fallbacks
 * when the data is null. writeToBuffer serialises these fields, and the client constructor reads
 * them back in the same order. All fields are final and are never refreshed, so the values shown
 * stay as they were when the menu opened.
 */
package de.solvibex.mevo.block.lifeformvat;

import de.solvibex.mevo.item.DropOfBlood;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.menu.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * AbstractContainerMenu der Lifeform Vat.
 *
 * Der Vat hat KEINE Inventar-Slots – die GUI zeigt nur Informationen
 * (Kreaturtyp, Inkubationsfortschritt).
 *
 * SERVER-Konstruktor:
 *   (containerId, inv, LifeformVatData, isOwner, BlockPos rootPos)
 *
 * CLIENT-Konstruktor (NeoForge IContainerFactory):
 *   (containerId, inv, RegistryFriendlyByteBuf)
 *
 * Info-Daten werden über den RegistryFriendlyByteBuf übertragen.
 */
public class LifeformVatMenu extends AbstractContainerMenu {

    // Sync-Daten für die GUI
    public final String  creatureName;
    public final String  soulTypeName;
    public final float   progressFraction;
    public final boolean isReady;
    public final boolean isOwner;
    public final boolean isRespawnMode;
    public final int     requiredTicks;
    public final BlockPos rootPos;

    // ── Server-Konstruktor ────────────────────────────────────────────────────────

    public LifeformVatMenu(int containerId, Inventory inv,
                           LifeformVatData data, boolean isOwner, BlockPos rootPos) {
        super(ModMenuTypes.LIFEFORM_VAT.get(), containerId);
        this.isOwner        = isOwner;
        this.rootPos        = rootPos;

        if (data != null) {
            this.creatureName      = buildCreatureName(data);
            this.soulTypeName      = buildSoulName(data);
            // This is incubationTicks divided by requiredTicks, capped at 1, and 0 when
            // requiredTicks is not positive. For example, 300 of 600 ticks gives 0.5, and 900 of
            // 600 gives 1.
            this.progressFraction  = data.getProgressFraction();
            // Both flags compare the same phase field, so at most one of them can be true.
            this.isReady           = data.phase == LifeformVatData.Phase.READY;
            this.isRespawnMode     = data.phase == LifeformVatData.Phase.RESPAWN;
            this.requiredTicks     = data.requiredTicks;
        } else {
            // Fallbacks for missing data. isOwner and rootPos are still taken from the arguments.
            this.creatureName      = "Unknown";
            this.soulTypeName      = "None";
            this.progressFraction  = 0f;
            this.isReady           = false;
            this.isRespawnMode     = false;
            this.requiredTicks     = 0;
        }
    }

    // ── Client-Konstruktor ────────────────────────────────────────────────────────

    public LifeformVatMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.LIFEFORM_VAT.get(), containerId);
        // The read order must match writeToBuffer exactly: two strings, a float, three booleans,
        // an int, then a block position. Moving any field shifts every value read after it.
        this.creatureName      = buf.readUtf();
        this.soulTypeName      = buf.readUtf();
        this.progressFraction  = buf.readFloat();
        this.isReady           = buf.readBoolean();
        this.isOwner           = buf.readBoolean();
        this.isRespawnMode     = buf.readBoolean();
        this.requiredTicks     = buf.readInt();
        this.rootPos           = buf.readBlockPos();
    }

    /** Serialisiert die Menu-Daten für den Buffer (Server → Client). */
    public void writeToBuffer(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(creatureName);
        buf.writeUtf(soulTypeName);
        buf.writeFloat(progressFraction);
        buf.writeBoolean(isReady);
        buf.writeBoolean(isOwner);
        buf.writeBoolean(isRespawnMode);
        buf.writeInt(requiredTicks);
        // rootPos must be non-null here, because writeBlockPos encodes it through asLong.
        buf.writeBlockPos(rootPos);
    }

    // ── AbstractContainerMenu ─────────────────────────────────────────────────────

    @Override
    public boolean stillValid(Player player) {
        return true; // keine Reichweiten- oder Blockprüfung
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking moves nothing. Returning EMPTY tells the caller
        // that no stack was transferred.
        return ItemStack.EMPTY;
    }

    // ── Hilfsmethoden ────────────────────────────────────────────────────────────

    private static String buildCreatureName(LifeformVatData data) {
        if (data.bloodStack.isEmpty()) return "Empty";
        String name = DropOfBlood.getVictimName(data.bloodStack);
        // Player blood shows the victim's name unchanged. Mob blood is shown by its shortened
        // entity type id instead.
        if (DropOfBlood.isPlayerBlood(data.bloodStack)) return name;
        // Entity-type Key kürzen: "minecraft:zombie" → "Zombie"
        String typeId = DropOfBlood.getEntityTypeId(data.bloodStack);
        // Worked example: "minecraft:zombie_villager" loses the namespace, becomes "zombie
        // villager" after replacing underscores, then "Zombie villager". Only the first letter is
        // capitalised.
        if (typeId.contains(":")) typeId = typeId.substring(typeId.indexOf(':') + 1);
        return capitalize(typeId.replace('_', ' '));
    }

    private static String buildSoulName(LifeformVatData data) {
        if (data.soulStack.isEmpty()) return "None";
        // The philosopher's stone is matched by item identity before any soul type lookup, so it
        // never reaches SoulItem.getSoulType.
        if (data.soulStack.getItem() == ModItems.PHILOSOPHERS_STONE.get()) return "Philosopher's Stone";
        SoulItem.SoulType type = SoulItem.getSoulType(data.soulStack);
        // The enum name is lower-cased and then capitalised, so a constant ABC_DEF would show as
        // "Abc_def". Underscores are not replaced here. A null type shows "Unknown".
        return type != null ? capitalize(type.name().toLowerCase()) : "Unknown";
    }

    private static String capitalize(String s) {
        // Null and empty input is returned unchanged rather than failing on charAt(0).
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
