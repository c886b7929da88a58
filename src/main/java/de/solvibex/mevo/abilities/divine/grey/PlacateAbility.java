/*
 * Restores sanity either to the caster or to the nearest living entity within 8 blocks, whichever
 * sub-ability is chosen. The amount scales with the caster's tier and never drops below 2.5. Each
 * heal raises sanity against a cap of three times the target's maximum health. It then sends a
 * sync packet if the target is a server player and plays a chime and particles at the healed
 * entity.
 */
package de.solvibex.mevo.abilities.divine.grey;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.network.packets.toClient.SyncSanityPacket;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PlacateAbility extends SelectableAbility {

    private static final float BASE_SANITY_HEAL = 2.5f;
    private static final float HEAL_PER_TIER    = 2.5f;
    private static final int   BASE_TIER        = 2;
    private static final float HEAL_RADIUS      = 8f;

    public PlacateAbility() {
        super("placate", 5f, 20, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{ "mevo.ability.placate.self", "mevo.ability.placate.other" };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        int tier  = getTier(player);
        // Tier 1 gives 0, which the floor on the next line raises to 2.5. Tier 2 gives 2.5, and
        // tier 4 gives 7.5.
        float healAmount = BASE_SANITY_HEAL + HEAL_PER_TIER * (tier - BASE_TIER);
        healAmount = Math.max(BASE_SANITY_HEAL, healAmount);
        // Any index other than 0 or 1 does nothing.
        switch (index) {
            case 0 -> placateSelf(player, level, healAmount);
            case 1 -> placateOther(player, level, healAmount);
        }
    }

    private static void placateSelf(Player player, ServerLevel level, float amount) {
        applySanityHeal(player, level, amount);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.1f);
        spawnParticles(level, player.getEyePosition());
    }

    private static void placateOther(Player player, ServerLevel level, float amount) {
        // The search area is a box grown 8 blocks on every axis, not a sphere. The closest entity
        // by squared distance is chosen.
        AABB area = player.getBoundingBox().inflate(HEAL_RADIUS);
        Optional<LivingEntity> target = level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && e != player)
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(player)));

        if (target.isEmpty()) {
            player.displayClientMessage(
                Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        LivingEntity t = target.get();
        applySanityHeal(t, level, amount);
        level.playSound(null, t.getX(), t.getY(), t.getZ(),
            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.1f);
        spawnParticles(level, t.getEyePosition());
    }

    private static void applySanityHeal(LivingEntity entity, ServerLevel level, float amount) {
        // The sanity cap comes from maximum health: 20 health gives a cap of 60.
        float maxSanity = entity.getMaxHealth() * 3f;
        SanityComponent sanity = entity.getData(AttachmentRegistry.SANITY.get());
        sanity.regen(amount, maxSanity);
        // Only server players get a SyncSanityPacket. Other entities are updated on the server
        // side alone.
        if (entity instanceof net.minecraft.server.level.ServerPlayer sp) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                new SyncSanityPacket(sanity.getCurrent(maxSanity), maxSanity));
        }
    }

    private static void spawnParticles(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
            pos.x, pos.y, pos.z, 10, 0.3, 0.4, 0.3, 0.02);
        level.sendParticles(ParticleTypes.WHITE_ASH,
            pos.x, pos.y, pos.z, 8, 0.3, 0.3, 0.3, 0.01);
    }

    /**
     * Players that are not server players fall back to BASE_TIER, which yields the base heal of
     * 2.5. Server players' race points are floored at 1.
     */
    private static int getTier(Player player) {
        if (player instanceof net.minecraft.server.level.ServerPlayer sp)
            return Math.max(1, sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
        return BASE_TIER;
    }

    @Override protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
