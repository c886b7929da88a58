/*
 * Keeps a per-player count of protective charges and spends them on damage. castSubAbility adds
 * one charge through grantCharges, either to the caster (index 0) or to the player they are
 * looking at (index 1), capped at MAX_CHARGES. onDamage takes one charge per hit from any player
 * holding charges, sets the damage to zero, plays particles and moves the player to a spot found
 * by findSafePos. The CHARGES map is the only state the two paths share.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.joml.Vector3f;

/**
 * Grant protective charges to oneself or another player.
 * Up to 3 charges may be held simultaneously. Each incoming hit consumes one
 * charge, is negated, and moves the player to a random nearby safe spot.
 *
 * Self cast: +1 charge (max 3).
 * Other cast (looking at target): +1 charge for the target (max 3).
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DivinationDangerAbility extends SelectableAbility {

    /**
     * At this count grantCharges refuses the cast with a message instead of adding a charge.
     */
    private static final int MAX_CHARGES = 3;
    private static final float TARGET_RANGE = 15f;

    /** UUID → current charge count. */
    static final Map<UUID, Integer> CHARGES = new HashMap<>();

    /**
     * One dust colour is shared by both the grant effect and the save effect.
     */
    private static final DustParticleOptions GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.75f, 0.0f), 1.0f);

    public DivinationDangerAbility() {
        super("divination_danger", 8.0f, 40, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.DIVINATION);
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
                "mevo.ability.divination_danger.self",
                "mevo.ability.divination_danger.other"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int selectedIndex) {
        if (!(player instanceof ServerPlayer sp)) return;

        // Indices other than 0 and 1 do nothing.
        switch (selectedIndex) {
            case 0 -> grantCharges(sp, sp, level);
            case 1 -> {
                ServerPlayer target = getLookTarget(sp, level);
                // With no one in the cone the cast ends with an action-bar message, and no charge
                // is granted to anyone.
                if (target == null) {
                    player.displayClientMessage(Component.literal("No target in range.")
                            .withStyle(ChatFormatting.RED), true);
                    return;
                }
                grantCharges(sp, target, level);
            }
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    // ------------------------------------------------------------------
    // Internal
    // ------------------------------------------------------------------

    private static void grantCharges(ServerPlayer caster, ServerPlayer target, ServerLevel level) {
        // Charges are keyed by the target's UUID, so a player can be topped up by others as well
        // as by themselves.
        UUID id = target.getUUID();
        int curr = CHARGES.getOrDefault(id, 0);
        // Example: at 2 charges a cast stores 3 and shows 3/3; a further cast reaches this branch
        // and the count stays at 3.
        if (curr >= MAX_CHARGES) {
            caster.displayClientMessage(Component.literal(
                    target == caster ? "Already at max charges." : target.getGameProfile().getName() + " already has max charges.")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }
        CHARGES.put(id, curr + 1);

        Vec3 pos = target.position().add(0, 1, 0);
        // The particles are centred one block above the target's feet.
        level.sendParticles(GOLD, pos.x, pos.y, pos.z, 20, 0.4, 0.8, 0.4, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 10, 0.3, 0.6, 0.3, 0.03);

        String who = target == caster ? "You" : target.getGameProfile().getName();
        caster.displayClientMessage(Component.literal("Blessing granted to " + who + " (" + (curr + 1) + "/" + MAX_CHARGES + ")")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // The target gets its own action-bar line only when someone else cast it; on a self-cast
        // the caster message is the only one.
        if (target != caster) {
            target.displayClientMessage(Component.literal("Blessing granted (" + (curr + 1) + "/" + MAX_CHARGES + ")")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    // ------------------------------------------------------------------
    // Damage interception
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        // There is no check that the player knows this ability: any stored charge is spent,
        // whatever the damage source.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID id = player.getUUID();
        int charges = CHARGES.getOrDefault(id, 0);
        // Zero or absent charges let the hit through untouched.
        if (charges <= 0) return;

        // Consume one charge and negate the hit
        CHARGES.put(id, charges - 1);
        // The hit is not cancelled; its amount is set to zero, and that is what negates it.
        event.setNewDamage(0f);

        // Save effect: teleport nearby + particles
        ServerLevel level = player.serverLevel();
        // The position is taken before the teleport, so these particles mark where the player was
        // hit.
        Vec3 pos = player.position().add(0, 1, 0);
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        level.sendParticles(GOLD, pos.x, pos.y, pos.z, 20, 0.5, 0.8, 0.5, 0.08);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 12, 0.4, 0.6, 0.4, 0.05);

        // Teleport to a random nearby safe spot (stays in place if none is found)
        Random rng = new Random();
        Vec3 orig = player.position();
        // When no spot is found the result is the current position, so the teleport leaves the
        // player where they stand.
        Vec3 newPos = findSafePos(player, orig, rng, level);
        player.teleportTo(level, newPos.x, newPos.y, newPos.z,
                Set.of(), player.getYRot(), player.getXRot());

        // Example: with 2 charges the hit is negated, 1 charge is stored and the message reads "1
        // remaining".
        player.displayClientMessage(Component.literal("Blessing! (" + (charges - 1) + " remaining)")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Makes up to 10 tries at random x and z offsets in [-4, 4) with y unchanged. It uses the same
     * standable test as the dimension-mode blink: the containing block and the block above are
     * air, and the block below is not.
     */
    private static Vec3 findSafePos(ServerPlayer player, Vec3 origin, Random rng, ServerLevel level) {
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 candidate = origin.add(rng.nextDouble(-4, 4), 0, rng.nextDouble(-4, 4));
            BlockPos bp = BlockPos.containing(candidate);
            if (level.getBlockState(bp).isAir() && level.getBlockState(bp.above()).isAir()
                    && !level.getBlockState(bp.below()).isAir()) {
                return candidate;
            }
        }
        return origin;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static ServerPlayer getLookTarget(ServerPlayer player, ServerLevel level) {
        // Uses the same cone search as DivinationChangeAbility, but over a 15-block box. It
        // returns the nearest other player whose midpoint passes the 0.97 dot-product test, or
        // null.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        return level.getEntitiesOfClass(ServerPlayer.class,
                        new AABB(
                                eye.x - TARGET_RANGE, eye.y - TARGET_RANGE, eye.z - TARGET_RANGE,
                                eye.x + TARGET_RANGE, eye.y + TARGET_RANGE, eye.z + TARGET_RANGE),
                        e -> e != player)
                .stream()
                .filter(e -> e.position().add(0, e.getBbHeight() / 2.0f, 0)
                        .subtract(eye).normalize().dot(look) > 0.97)
                .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
                .orElse(null);
    }
}
