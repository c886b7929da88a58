/*
 * Makes a gold-tier, single-stack sword that, when used, trades two health for a drop-of-blood
 * item bound to the player's UUID and name. Use is decided on the server only and is refused while
 * the player is on a cooldown kept by RitualDaggerEventHandler or has less than 3 health; a
 * successful use starts that cooldown. The tooltip shows one translated gray description line.
 */
package de.solvibex.mevo.item.equipment;

import de.solvibex.mevo.events.RitualDaggerEventHandler;
import de.solvibex.mevo.item.DropOfBlood;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class RitualDagger extends SwordItem {

    public RitualDagger() {
        // The gold tier sets the sword's attack stats and durability.
        super(Tiers.GOLD, new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.translatable("item.mevo.ritual_dagger.description")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The client returns pass at once, so health, cooldown and inventory change only on the
        // server.
        if (level.isClientSide) return InteractionResultHolder.pass(player.getItemInHand(hand));

        // The cooldown is checked before health, so a player who is both cooling down and weak
        // sees only the cooldown message.
        if (RitualDaggerEventHandler.isOnCooldown(player.getUUID())) {
            player.displayClientMessage(
                    Component.literal("Your blood cannot be drawn yet.")
                            .withStyle(ChatFormatting.DARK_RED), true);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }

        // Requiring at least 3 health before subtracting 2 leaves at least 1: for example, 3.0
        // becomes 1.0, while 2.5 is refused.
        if (player.getHealth() < 3.0f) {
            player.displayClientMessage(
                    Component.literal("You are too weak to draw blood.")
                            .withStyle(ChatFormatting.DARK_RED), true);
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }

        // The cooldown starts before health is taken, and only once both checks have passed.
        RitualDaggerEventHandler.setCooldown(player.getUUID());
        player.setHealth(player.getHealth() - 2.0f);

        ItemStack blood = DropOfBlood.create(player.getUUID(), player.getName().getString());
        // When the inventory cannot take the blood, it is dropped into the world instead of being
        // lost.
        if (!player.getInventory().add(blood)) {
            player.drop(blood, false);
        }

        // The true flag shows the message above the hotbar instead of in chat.
        player.displayClientMessage(
                Component.literal("You draw your own blood.")
                        .withStyle(ChatFormatting.DARK_RED), true);

        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
