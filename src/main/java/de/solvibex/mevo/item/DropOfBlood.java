/*
 * Builds and reads blood-drop stacks whose facts live in one custom-data compound rather than in
 * item fields. The private create writes the victim UUID, name, entity type id and a player flag
 * into that compound and sets a red custom name. The public getters read a fresh copy of the
 * compound back, falling back on an empty string, false or null when a key or the whole component
 * is absent. The tooltip and the forbidden check both key off the stored entity type id.
 */
package de.solvibex.mevo.item;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * A drop of blood drawn with the ritual dagger: remembers whose blood it is
 * (victim UUID and name) and the entity type it came from.
 */
public class DropOfBlood extends Item {

    private static final String KEY_UUID   = "VictimUUID";
    private static final String KEY_NAME   = "VictimName";
    private static final String KEY_TYPE   = "EntityTypeId";
    private static final String KEY_PLAYER = "PlayerBlood";

    /**
     * Every player drop stores this id as its type, so player blood never matches FORBIDDEN_TYPES.
     */
    private static final String PLAYER_TYPE_ID = "minecraft:player";

    /** Blood of these creatures is too dangerous to use. */
    private static final Set<String> FORBIDDEN_TYPES = Set.of(
            "minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian");

    public DropOfBlood() {
        super(new Properties().stacksTo(16));
    }

    /** Blood of a mob. */
    public static ItemStack create(UUID victimUUID, String mobName, String entityTypeId) {
        return create(victimUUID, mobName, entityTypeId, false);
    }

    /** Blood of a player. */
    public static ItemStack create(UUID playerUUID, String playerName) {
        return create(playerUUID, playerName, PLAYER_TYPE_ID, true);
    }

    private static ItemStack create(UUID victimUUID, String name, String entityTypeId, boolean player) {
        ItemStack stack = new ItemStack(ModItems.DROP_OF_BLOOD.get());
        CompoundTag tag = new CompoundTag();
        // A null UUID or name leaves its key out, so getVictimUUID later gives null and
        // getVictimName an empty string.
        if (victimUUID != null) tag.putString(KEY_UUID, victimUUID.toString());
        if (name != null) tag.putString(KEY_NAME, name);
        tag.putString(KEY_TYPE, entityTypeId);
        tag.putBoolean(KEY_PLAYER, player);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The name is fixed here from the victim name: "Zombie" gives "Drop of Zombie's Blood",
        // null gives "Drop of Blood". Italic is turned off because Minecraft shows custom names in
        // italics by default.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(name != null ? "Drop of " + name + "'s Blood" : "Drop of Blood")
                        .withStyle(s -> s.withItalic(false).withColor(0xCC2222)));
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        String type = getEntityTypeId(stack);
        // Stacks without a stored type, such as a drop made with no custom data, get no extra
        // line.
        if (!type.isEmpty()) lines.add(Component.literal(type).withStyle(ChatFormatting.DARK_RED));
    }

    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag hands back a copy, so no getter changes the stack; a missing component reads as
        // an empty tag.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    public static String getEntityTypeId(ItemStack stack) {
        return tag(stack).getString(KEY_TYPE);
    }

    public static UUID getVictimUUID(ItemStack stack) {
        String s = tag(stack).getString(KEY_UUID);
        if (s.isEmpty()) return null;
        // A stored string that is not a valid UUID gives null instead of an exception.
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    public static String getVictimName(ItemStack stack) {
        return tag(stack).getString(KEY_NAME);
    }

    public static boolean isPlayerBlood(ItemStack stack) {
        // A missing flag reads as false.
        return tag(stack).getBoolean(KEY_PLAYER);
    }

    public static boolean isForbiddenBlood(ItemStack stack) {
        // Only the type id decides: "minecraft:warden" is forbidden whatever the name, and a stack
        // with no type ("") is not.
        return FORBIDDEN_TYPES.contains(getEntityTypeId(stack));
    }
}
