/*
 * Grants entities shield charges that cancel incoming damage one hit at a time. A cast fills the
 * charges of the caster or of a looked-at entity in the static CHARGES map. onDamage, registered
 * on the game event bus, reads that same map on every damage event, zeroes the damage and spends
 * one charge. The map is keyed by UUID, held only in memory and shared by all levels and
 * instances, so the cast path, onDamage and getCharges all see one state. Glowing marks a shielded
 * entity but is refreshed only when a shield is applied or a charge is consumed.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Light Shield: blocks the next damage taken by the target (self or ally).
 * Max 3 stacks per entity. Each attack consumes one stack.
 * Visual: glowing effect applied while shields are active.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class LightShieldAbility extends SelectableAbility {

    private static final int MAX_CHARGES = 3;
    /**
     * Reach of the look ray used to pick another entity.
     */
    private static final float RANGE = 7.0f;

    /** UUID → remaining shield charges. Entries are removed when they hit 0. */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();

    public LightShieldAbility() {
        super("light_shield", 20.0f, 45, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{"mevo.ability.light_shield.self", "mevo.ability.light_shield.other"};
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        // Both sub-abilities need a ServerPlayer caster for messages and targeting.
        if (!(player instanceof ServerPlayer sp)) return;

        switch (index) {
            case 0 -> applyShield(sp, sp, level);
            case 1 -> {
                // Chosen by line of sight, not by proximity; null when the ray meets nothing
                // living.
                LivingEntity target = getTargetedEntity(sp, level);
                if (target == null) {
                    sp.displayClientMessage(
                            Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
                    return;
                }
                applyShield(sp, target, level);
            }
        }
    }

    private static void applyShield(ServerPlayer caster, LivingEntity target, ServerLevel level) {
        UUID id = target.getUUID();
        int current = CHARGES.getOrDefault(id, 0);
        // A full shield is not reapplied, so the glow and burst are skipped as well.
        if (current >= MAX_CHARGES) {
            caster.displayClientMessage(
                    Component.literal(target.getName().getString() + " already has max charges (" + MAX_CHARGES + ").")
                            .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Here current is below 3, so current + 3 is at least 3 and the result is always 3: a cast
        // refills to full, so 1 charge becomes 3.
        int newCharges = Math.min(MAX_CHARGES, current + MAX_CHARGES);
        CHARGES.put(id, newCharges);

        // Visual: glow effect (short duration, refreshed on re-apply)
        applyGlow(target);
        spawnGoldBurst(level, target);

        // Non-player targets are shown generically instead of by name.
        String name = target instanceof ServerPlayer ? target.getName().getString() : "Target";
        caster.displayClientMessage(
                Component.literal(name + " shielded (" + newCharges + "/" + MAX_CHARGES + " charges).")
                        .withStyle(ChatFormatting.GOLD), true);
    }

    // ── Damage interception ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        UUID id = target.getUUID();

        // Entities absent from the map have no shield and take damage normally.
        int charges = CHARGES.getOrDefault(id, 0);
        if (charges <= 0) return;

        // Every damage event consumes exactly one charge, whatever its size or source, so 3
        // charges absorb the next 3 hits.
        event.setNewDamage(0.0f);

        int remaining = charges - 1;
        if (remaining <= 0) {
            // Removing the entry at 0 keeps the rule that the map never holds a zero count.
            CHARGES.remove(id);
            // Remove glow when last shield is consumed
            target.removeEffect(MobEffects.GLOWING);
        } else {
            CHARGES.put(id, remaining);
            // Refresh glow while shields remain
            applyGlow(target);
        }

        // Visual: flash on block
        if (target.level() instanceof ServerLevel sl) {
            spawnGoldBurst(sl, target);
        }

        if (target instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.literal("Light Shield absorbed the hit!").withStyle(ChatFormatting.GOLD), true);
        }
    }

    // ── Visual helpers ─────────────────────────────────────────────────────────

    private static void applyGlow(LivingEntity entity) {
        // Short duration (2s), refreshed each time a charge is used or applied
        entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false, false));
    }

    /**
     * Centres the effect half a block below eye height.
     */
    private static void spawnGoldBurst(ServerLevel level, LivingEntity entity) {
        Vec3 pos = entity.getEyePosition().subtract(0, 0.5, 0);
        level.sendParticles(ParticleTypes.END_ROD,
                pos.x, pos.y, pos.z, 12, 0.3, 0.5, 0.3, 0.04);
        level.sendParticles(ParticleTypes.FLASH,
                pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.3f);
    }

    // ── Targeting ──────────────────────────────────────────────────────────────

    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(RANGE));

        // Blocks with collision stop the ray and fluids are ignored, so entities behind a wall
        // cannot be reached.
        BlockHitResult blockHit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 traceEnd = (blockHit.getType() == HitResult.Type.BLOCK)
                ? blockHit.getLocation() : end;

        // Broad candidate box: the caster's box stretched along the look direction by RANGE and
        // padded by 1.
        AABB searchBox = sp.getBoundingBox()
                .expandTowards(sp.getLookAngle().scale(RANGE))
                .inflate(1.0);

        double bestDist = Double.MAX_VALUE;
        LivingEntity best = null;

        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e.isAlive() && e != sp)) {
            // Each candidate's box is widened by 0.3, so a ray passing within that margin still
            // counts. It is then clipped against the ray shortened at any block, and the hit point
            // closest to the eye wins.
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, traceEnd);
            if (hit.isPresent()) {
                double dist = eye.distanceToSqr(hit.get());
                if (dist < bestDist) {
                    bestDist = dist;
                    best = e;
                }
            }
        }

        return best;
    }

    /**
     * Returns the current shield charge count for the given entity UUID.
     * @param id entity UUID
     * @return 0 if no shield active
     */
    public static int getCharges(UUID id) {
        // Reads the same map that onDamage updates; 0 means no active shield.
        return CHARGES.getOrDefault(id, 0);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs do not apply shields
    }
}
