// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEquipmentChangeEvent extends LivingEvent {
    private final ItemStack from;
    private final ItemStack to;

    /**
     * slot is dropped, unlike NeoForge, which keeps it for getSlot.
     */
    public LivingEquipmentChangeEvent(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        super(entity);
        this.from = from;
        this.to = to;
    }

    public ItemStack getFrom() { return from; }

    public ItemStack getTo() { return to; }
}
