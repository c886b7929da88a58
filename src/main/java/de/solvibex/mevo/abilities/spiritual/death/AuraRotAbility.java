/*
 * Runs a toggleable aura around the caster that hits every living entity in a box reaching seven
 * blocks past the caster's hitbox, once per tick. A per-caster map counts how many consecutive
 * ticks each entity has stayed inside. That count escalates the effects from Slowness alone, to
 * Poison, then to Wither. Entities that leave lose their count and these three effects. Disabling
 * the aura drops the caster's counts and strips the effects from entities still nearby. All state
 * is static and keyed by UUID, so every caster shares these collections.
 */
package de.solvibex.mevo.abilities.spiritual.death;

import de.solvibex.mevo.abilities.core.ToggleAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public class AuraRotAbility extends ToggleAbility {

    private static final double AURA_RADIUS = 7.0;
    /**
     * At 20 ticks per second, Poison starts after 7 seconds in the aura and Wither after 14.
     */
    private static final int PHASE_TICKS = 140;
    /**
     * Effects are reapplied every tick with this duration, so they only run out on their own if
     * the entity cannot be found for cleanup.
     */
    private static final int EFFECT_DUR = 60;
    private static final int BASE_TIER = 2;

    private static final Set<java.util.UUID> ACTIVE_CASTERS = new HashSet<>();
    /**
     * Maps caster UUID to a map of target UUID and consecutive ticks spent inside that caster's
     * aura.
     */
    private static final Map<UUID, Map<UUID, Integer>> TIME_IN_AURA_BY_CASTER = new HashMap<>();

    private static final DustParticleOptions ROT_PARTICLE =
        new DustParticleOptions(new Vector3f(0.2f, 0.6f, 0.1f), 1.2f);

    public AuraRotAbility() {
        super("aura_rot", 1.0f, 0, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public void onEnabled(Player player, ServerLevel level) {
        ACTIVE_CASTERS.add(player.getUUID());
    }

    @Override
    public void onDisabled(Player player, ServerLevel level) {
        ACTIVE_CASTERS.remove(player.getUUID());
        // Dropping the counts means re-enabling the aura restarts every target at Slowness only.
        TIME_IN_AURA_BY_CASTER.remove(player.getUUID());
        if (!(player instanceof ServerPlayer sp)) return;
        // Only entities currently inside the box are cleared, and removeEffect strips these effect
        // types whatever their source.
        level.getEntitiesOfClass(LivingEntity.class,
            sp.getBoundingBox().inflate(AURA_RADIUS),
            e -> e != sp && e.isAlive()
        ).forEach(e -> {
            e.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            e.removeEffect(MobEffects.POISON);
            e.removeEffect(MobEffects.WITHER);
        });
    }

    @Override
    public void onTick(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        final int amp = Math.max(0, tier - BASE_TIER);
        // computeIfAbsent creates the caster's count map on the first tick after enabling.
        final Map<UUID, Integer> timeInAura = TIME_IN_AURA_BY_CASTER.computeIfAbsent(sp.getUUID(), k -> new HashMap<>());

        Set<java.util.UUID> currentInAura = new HashSet<>();
        level.getEntitiesOfClass(LivingEntity.class,
            sp.getBoundingBox().inflate(AURA_RADIUS),
            e -> e != sp && e.isAlive()
        ).forEach(e -> {
            currentInAura.add(e.getUUID());
            // The count rises by one per tick the entity is found. Tick 140 adds Poison, and tick
            // 280 adds Wither on top of it.
            int ticks = timeInAura.getOrDefault(e.getUUID(), 0) + 1;
            timeInAura.put(e.getUUID(), ticks);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EFFECT_DUR, 0, false, true, true));
            if (ticks >= PHASE_TICKS)
                e.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_DUR, amp, false, true, true));
            if (ticks >= PHASE_TICKS * 2)
                e.addEffect(new MobEffectInstance(MobEffects.WITHER, EFFECT_DUR, amp, false, true, true));
        });

        // Any entity not seen this tick is dropped from the map. The cleanup searches three times
        // the radius to find it and remove its effects. Beyond that distance, the effects simply
        // run out after at most 60 ticks.
        timeInAura.entrySet().removeIf(entry -> {
            if (!currentInAura.contains(entry.getKey())) {
                level.getEntitiesOfClass(LivingEntity.class,
                    sp.getBoundingBox().inflate(AURA_RADIUS * 3),
                    e -> e.getUUID().equals(entry.getKey())
                ).forEach(e -> {
                    e.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    e.removeEffect(MobEffects.POISON);
                    e.removeEffect(MobEffects.WITHER);
                });
                return true;
            }
            return false;
        });

        // Particles are drawn every other game tick, while the effects still update every tick.
        if (level.getGameTime() % 2 == 0)
            drawAuraParticles(sp, level);
    }

    /**
     * Places 16 points evenly on a ring of radius AURA_RADIUS around the caster's feet. The ring
     * is a circle, while the effect area is a box, so box corners reach farther than the ring
     * shows.
     */
    private static void drawAuraParticles(ServerPlayer player, ServerLevel level) {
        int points = 16;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double px = player.getX() + AURA_RADIUS * Math.cos(angle);
            double pz = player.getZ() + AURA_RADIUS * Math.sin(angle);
            level.sendParticles(ROT_PARTICLE, px, player.getY() + 0.1, pz, 1, 0, 0.3, 0, 0);
        }
    }
}
