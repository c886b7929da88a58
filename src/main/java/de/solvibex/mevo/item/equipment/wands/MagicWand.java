/*
 * Base for single-stack wand items, built like the staves but with only a damage bonus and the
 * "_wand" suffix in IDs and keys. The constructor bakes two main-hand modifiers into the item
 * properties: flat attack damage from the tier and an attack speed shift from 4.0 to 0.25. The
 * damage bonus is only stored for other code to read through its getter.
 */
package de.solvibex.mevo.item.equipment.wands;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public abstract class MagicWand extends Item {

    private static final double BASE_ATTACK_SPEED = 4.0;
    private static final double TARGET_ATTACK_SPEED = 0.25;
    /**
     * 0.25 - 4.0 = -3.75, so a held wand turns an attack speed of 4.0 into 0.25.
     */
    private static final double ATTACK_SPEED_MODIFIER = TARGET_ATTACK_SPEED - BASE_ATTACK_SPEED;

    private final float damageBonus;
    private final String tierName;

    /**
     * The attributes are built by a static helper because instance fields are not yet set while
     * super(...) is evaluated.
     */
    protected MagicWand(float damageBonus, double attackDamage, String tierName) {
        super(new Properties()
                .stacksTo(1)
                .attributes(buildAttributes(attackDamage, tierName)));
        this.damageBonus = damageBonus;
        this.tierName = tierName;
    }

    public float getDamageBonus() { return damageBonus; }

    /**
     * For tier "Gold" the modifier IDs are mevo:gold_wand_damage and mevo:gold_wand_speed. The
     * suffixes keep them apart from the staff modifiers of the same tier.
     */
    private static ItemAttributeModifiers buildAttributes(double attackDamage, String tierName) {
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                ResourceLocation.fromNamespaceAndPath("mevo", tierName.toLowerCase() + "_wand_damage"),
                                attackDamage,
                                AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                                ResourceLocation.fromNamespaceAndPath("mevo", tierName.toLowerCase() + "_wand_speed"),
                                ATTACK_SPEED_MODIFIER,
                                AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        // Adds a single gray line, e.g. key item.mevo.netherite_wand.description.
        lines.add(Component.translatable("item.mevo." + tierName.toLowerCase() + "_wand.description")
                .withStyle(ChatFormatting.GRAY));
    }
}
