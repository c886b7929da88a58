/*
 * Defines a single-stack soul item whose identity lives entirely in the stack's custom-data tag
 * rather than in separate item types. create builds a stack for one of four soul kinds, writing
 * the kind, optional player UUID and name, and a description, and setting a visible custom name.
 * The static getters read those keys back with null or empty defaults, and the tooltip shows the
 * stored description, so stacks made by create and read by the getters must agree on the key
 * names.
 */
package de.solvibex.mevo.item;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

public class SoulItem extends Item {

    /**
     * Tag keys shared by create and the getters; renaming one makes existing stacks read back as
     * empty or null.
     */
    private static final String KEY_TYPE        = "SoulType";
    private static final String KEY_UUID        = "PlayerUUID";
    private static final String KEY_NAME        = "PlayerName";
    private static final String KEY_DESCRIPTION = "SoulDesc";

    /**
     * The last three lines are picked by soul type in create and stored as the stack's
     * description.
     */
    public static final String AZOTH_LINE    = "Azoth, one of universal potential.";
    public static final String MELANOSIS_LINE = "Melanosis, the need of cleansing…";
    public static final String LEUCOSIS_LINE  = "Leucosis, impurities no more…";
    public static final String IOSIS_LINE     = "Iosis, insight into…";

    private static final String GENERIC_PLAYER = "A soul of immense potential.";

    /**
     * Constants are stored by name(), so renaming one makes older stacks return null from
     * getSoulType.
     */
    public enum SoulType {
        /** A soul born from a player. Carries a name, a UUID, and a description. */
        PLAYER,
        AGGRESSIVE,
        NEUTRAL,
        PASSIVE
    }

    public SoulItem() {
        // Limited to one per stack because each soul carries its own data.
        super(new Properties().stacksTo(1));
    }


    /**
     * Any of the UUID, name and override may be null; only PLAYER uses them. With PLAYER and name
     * N, the stack is named "N's Soul"; with a null name it is just "Soul", and a null override
     * gives the generic description.
     */
    public static ItemStack create(SoulType type, UUID playerUUID, String playerName, String descOverride) {
        ItemStack stack = new ItemStack(ModItems.SOUL.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY_TYPE, type.name());

        String displayName;
        String description;

        // The default branch keeps displayName and description definitely assigned for the
        // compiler, since this switch statement is not checked for exhaustiveness.
        switch (type) {
            case PLAYER -> {
                if (playerUUID != null) tag.putString(KEY_UUID, playerUUID.toString());
                if (playerName != null) tag.putString(KEY_NAME, playerName);
                displayName = playerName != null ? playerName + "'s Soul" : "Soul";
                description = descOverride != null ? descOverride : GENERIC_PLAYER;
            }
            case AGGRESSIVE -> {
                displayName = "Soul";
                description = MELANOSIS_LINE;
            }
            case NEUTRAL -> {
                displayName = "Soul";
                description = LEUCOSIS_LINE;
            }
            case PASSIVE -> {
                displayName = "Soul";
                description = IOSIS_LINE;
            }
            default -> {
                displayName = "Soul";
                description = "";
            }
        }

        // An empty description is not written; getDescription returns "" either way.
        if (!description.isEmpty()) tag.putString(KEY_DESCRIPTION, description);

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Italic is switched off so the name does not render in the italic style of a renamed
        // item; 0xDDDDFF is the RGB text colour.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(displayName)
                        .withStyle(s -> s.withItalic(false).withColor(0xDDDDFF)));

        return stack;
    }


    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // Adds one gray line only when a description is stored, so stacks without data show no
        // extra line.
        String desc = getDescription(stack);
        if (!desc.isEmpty()) {
            lines.add(Component.literal(desc).withStyle(ChatFormatting.GRAY));
        }
    }


    public static SoulType getSoulType(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        try {
            // A missing key reads as "", which valueOf rejects with IllegalArgumentException; that
            // and any unknown name both yield null.
            return SoulType.valueOf(data.copyTag().getString(KEY_TYPE));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static UUID getPlayerUUID(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // An absent key gives "" and returns null; a malformed string is caught and also gives
        // null.
        String s = data.copyTag().getString(KEY_UUID);
        if (s.isEmpty()) return null;
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    public static String getPlayerName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Returns "" rather than null when the stack has no custom data, matching a missing key.
        if (data == null) return "";
        return data.copyTag().getString(KEY_NAME);
    }

    public static String getDescription(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        return data.copyTag().getString(KEY_DESCRIPTION);
    }
}
