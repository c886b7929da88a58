/*
 * Strips potion effects by category. Index 0 removes every harmful effect from the caster; index 1
 * removes every beneficial effect from the nearest living entity the caster is looking at. Both
 * paths first collect the matching effect holders into a list and only then remove them. Each path
 * ends with an action-bar message. Effects in the neutral category are never touched.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Removes potion effects from the player (self) or a targeted creature.
 *
 * Remove on Self:   strips all negative effects from the player.
 * Remove on Other:  strips all positive effects from the targeted creature.
 */
public class EnchantRemoveAbility extends SelectableAbility {

    /**
     * Half the side length of the cube searched for targets. Because the search area is a cube,
     * entities near its corners, up to about 26 blocks away, can still qualify.
     */
    private static final float TARGET_RANGE = 15f;

    public EnchantRemoveAbility() {
        super("enchant_remove", 5f, 85, Set.of());
        canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
            "mevo.ability.enchant_remove.self",
            "mevo.ability.enchant_remove.other"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        switch (subIndex) {
            case 0 -> castSelf(sp, level);
            case 1 -> castOther(sp, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }

    // ── Casting ───────────────────────────────────────────────────────────────

    private static void castSelf(ServerPlayer player, ServerLevel level) {
        // The effects are copied into a list first because removing them while streaming over
        // getActiveEffects would change the collection being iterated.
        List<Holder<MobEffect>> toRemove = player.getActiveEffects().stream()
            .map(MobEffectInstance::getEffect)
            .filter(e -> e.value().getCategory() == MobEffectCategory.HARMFUL)
            .collect(Collectors.toList());

        toRemove.forEach(player::removeEffect);

        // Pluralises only for counts above one: 1 gives "Removed 1 negative effect." and 3 gives
        // "Removed 3 negative effects."
        String msg = toRemove.size() > 0
            ? "Removed " + toRemove.size() + " negative effect" + (toRemove.size() > 1 ? "s" : "") + "."
            : "No negative effects to remove.";
        player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.AQUA), true);
    }

    private static void castOther(ServerPlayer player, ServerLevel level) {
        LivingEntity target = getLookTarget(player, level);
        // With no entity in the aim cone, nothing is removed and the caster is told so.
        if (target == null) {
            player.displayClientMessage(Component.literal("No target in range.")
                .withStyle(ChatFormatting.RED), true);
            return;
        }

        List<Holder<MobEffect>> toRemove = target.getActiveEffects().stream()
            .map(MobEffectInstance::getEffect)
            .filter(e -> e.value().getCategory() == MobEffectCategory.BENEFICIAL)
            .collect(Collectors.toList());

        toRemove.forEach(target::removeEffect);

        // Players are named by their profile name, and other entities by their type's description.
        String targetName = target instanceof Player tp
            ? tp.getGameProfile().getName()
            : target.getType().getDescription().getString();
        player.displayClientMessage(Component.literal(
            "Removed " + toRemove.size() + " positive effect(s) from " + targetName + ".")
            .withStyle(ChatFormatting.AQUA), true);
    }

    // ── Targeting ─────────────────────────────────────────────────────────────

    private static LivingEntity getLookTarget(ServerPlayer player, ServerLevel level) {
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        return level.getEntitiesOfClass(LivingEntity.class,
            new AABB(eye.x - TARGET_RANGE, eye.y - TARGET_RANGE, eye.z - TARGET_RANGE,
                     eye.x + TARGET_RANGE, eye.y + TARGET_RANGE, eye.z + TARGET_RANGE),
            e -> e != player && e.isAlive())
            .stream()
            .filter(e -> {
                // Aims at the vertical middle of the entity's bounding box. An entity is kept only
                // when the cosine between that direction and the look vector exceeds 0.80, a cone
                // of about 37 degrees around the crosshair. Among those, the one closest to the
                // player wins, and an empty result gives null.
                Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye).normalize();
                return to.dot(look) > 0.80;
            })
            .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
            .orElse(null);
    }
}
