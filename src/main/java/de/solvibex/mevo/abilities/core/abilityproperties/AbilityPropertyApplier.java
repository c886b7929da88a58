package de.solvibex.mevo.abilities.core.abilityproperties;

import de.solvibex.mevo.abilities.passive.blessings.EarthResistanceTracker;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.attachments.SanityComponent;
import de.solvibex.mevo.network.PacketHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Applies power-scaled ability properties to LivingEntity targets.
 *
 * Tier scaling: effectiveTier = clampedBy(casterTier - targetTier + 1, 1, 7).
 * Higher caster tier vs lower target tier → more effect. Equal tiers = baseline.
 *
 * Interactions:
 *   - WIND blocked if EarthResistanceTracker.getResistanceTier(target) >= windTier
 *   - EARTH applies a JUMP effect with amplifier above 127, which WIND treats as extra weight
 *   - WIND knockback strength influenced by target's jump effect level + target tier
 */
public class AbilityPropertyApplier {

    /** Apply a property to the target; ARCANE and MIND are applied as if no damage was dealt. */
    public static void apply(AbilityProperty property, LivingEntity caster,
                              LivingEntity target, ServerLevel level) {
        // Always 1..7. Example: caster tier 5 vs target tier 2 gives 4; caster 1 vs target 3 gives
        // -1, clamped to 1.
        int effectiveTier = computeEffectiveTier(caster, target);

        switch (property) {
            case FIRE      -> applyFire(effectiveTier, target, level);
            case ARCANE    -> applyArcane(effectiveTier, caster, target, level, 0.0f);
            case ICE       -> applyIce(effectiveTier, target, level);
            case LIGHTNING -> applyLightning(effectiveTier, target, level);
            case NATURE    -> applyNature(effectiveTier, target, level);
            case EARTH     -> applyEarth(effectiveTier, target, level);
            case WIND      -> applyWind(effectiveTier, caster, target, level);
            case MIND      -> applyMind(effectiveTier, caster, target, level, 0.0f);
            case HOLY      -> applyHoly(effectiveTier, target, level);
            // BLEED ends up here and applies nothing.
            default -> {}
        }
    }

    /** Apply ARCANE (drains mana) or MIND (damages sanity) with known damage dealt. */
    public static void apply(AbilityProperty property, LivingEntity caster,
                              LivingEntity target, ServerLevel level, float damageDelt) {
        int effectiveTier = computeEffectiveTier(caster, target);

        switch (property) {
            case ARCANE -> applyArcane(effectiveTier, caster, target, level, damageDelt);
            case MIND   -> applyMind(effectiveTier, caster, target, level, damageDelt);
            // ARCANE and MIND are handled above, so the delegated call never comes back to this
            // overload. In that overload ARCANE gets 0 damage and drains no mana.
            default     -> apply(property, caster, target, level);
        }
    }

    // ── Tier helpers ─────────────────────────────────────────────────

    private static int getTier(LivingEntity entity) {
        // Non-players and players without a race count as tier 1.
        if (entity instanceof Player player) {
            PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            if (data.hasRace()) return data.getRacePoint();
        }
        return 1;
    }

    private static int computeEffectiveTier(LivingEntity caster, LivingEntity target) {
        int casterTier = getTier(caster);
        int targetTier = getTier(target);
        // Equal tiers give 1; each tier the caster is ahead adds 1, up to 7.
        return Math.max(1, Math.min(7, casterTier - targetTier + 1));
    }

    // ── Effects ──────────────────────────────────────────────────────

    private static void applyFire(int tier, LivingEntity target, ServerLevel level) {
        // Tier 1 gives 60 ticks, tier 7 gives 120. A longer burn already on the target is kept,
        // never shortened.
        int fireTicks = 60 + (tier - 1) * 10;
        if (target.getRemainingFireTicks() < fireTicks)
            target.setRemainingFireTicks(fireTicks);
    }

    private static void applyArcane(int tier, LivingEntity caster, LivingEntity target,
                                     ServerLevel level, float damageDelt) {
        // Only server players lose mana, and only when damage is positive. Example: 10 damage at
        // tier 3 gives 10 * 3/7 ≈ 4.28, truncated to 4. Any positive hit drains at least 1.
        if (damageDelt > 0 && target instanceof ServerPlayer targetPlayer) {
            float drainFraction = tier / 7.0f;
            int manaDrain = Math.max(1, (int)(damageDelt * drainFraction));
            PlayerMevoData targetData = targetPlayer.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
            targetData.consumeMana(manaDrain);
            // Mana lives server-side; sync so the target's client shows the drained amount.
            PacketHandler.syncPlayerData(targetPlayer);
        }
    }

    private static void applyIce(int tier, LivingEntity target, ServerLevel level) {
        // Tier 1 gives slowness amplifier 0 for 40 ticks; tier 7 gives amplifier 6 for 100 ticks.
        int amplifier = tier - 1;
        int durationTicks = 30 + tier * 10;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                durationTicks, amplifier, false, true, true));
    }

    private static void applyLightning(int tier, LivingEntity target, ServerLevel level) {
        // Tier only changes duration (20 to 80 ticks). Slowness is fixed at amplifier 7, and
        // mining fatigue at 255 is hidden, with no particles or icon.
        int durationTicks = 10 + tier * 10;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                durationTicks, 7, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                durationTicks, 255, false, false, false));
    }

    private static void applyNature(int tier, LivingEntity target, ServerLevel level) {
        // Integer division: tiers 1-2 give amplifier 0, 3-4 give 1, 5-6 give 2, 7 gives 3.
        // Duration runs from 40 to 160 ticks.
        int amplifier = (tier - 1) / 2;
        int durationTicks = tier * 20 + 20;
        target.addEffect(new MobEffectInstance(MobEffects.POISON,
                durationTicks, amplifier, false, true, true));
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                target.getX(), target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                8, 0.4, 0.4, 0.4, 0.05);
    }

    /**
     * EARTH property: slowness (scales with tier) plus a JUMP effect with
     * an amplifier above 127, both lasting the same duration.
     */
    private static void applyEarth(int tier, LivingEntity target, ServerLevel level) {
        // Tier 1 gives amplifier 0 for 20 ticks; tier 7 gives amplifier 3 for 50 ticks.
        int slowAmplifier = Math.max(0, (tier - 1) / 2);
        int slowDuration  = (30 + tier * 10) / 2;                 // half the ICE slowdown duration

        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                slowDuration, slowAmplifier, false, true, true));

        // An amplifier above 127 marks the EARTH-style JUMP effect, which
        // applyWind reads as extra weight on the target.
        int jumpAmplifier = 127 + tier;   // tier 1 = 128, tier 7 = 134
        // applyWind checks for amplifier >= 128 to tell this marker from ordinary jump boost. Keep
        // 127 + tier above that threshold.
        target.addEffect(new MobEffectInstance(MobEffects.JUMP,
                slowDuration, jumpAmplifier, false, true, true));
    }

    /**
     * WIND property — pushes the target away from the caster and slightly up.
     * The target's JUMP effect and tier influence knockback strength.
     */
    private static void applyWind(int tier, LivingEntity caster, LivingEntity target,
                                   ServerLevel level) {
        // EARTH-tier resistance fully blocks WIND if earthTier >= windTier
        int earthResist = EarthResistanceTracker.getResistanceTier(target.getUUID());
        // A resistance of 0 means none. An equal earth tier already blocks.
        if (earthResist > 0 && tier <= earthResist) return;

        // Base push strength — scales with caster's wind tier
        double baseStrength = 0.3 + tier * 0.15;

        // Target's JUMP effect scaling
        //   - EARTH-style JUMP (amplifier >= 128): heavier target → 0.2 less push per tier above 127
        //   - Normal positive JUMP: lighter target → 0.05 more push per amplifier step
        double jumpResistance = 0;
        MobEffectInstance jumpEffect = target.getEffect(MobEffects.JUMP);
        if (jumpEffect != null) {
            int amp = jumpEffect.getAmplifier();
            if (amp >= 128) {
                // Example: EARTH at tier 3 sets amplifier 130, giving 0.6 resistance.
                jumpResistance += (amp - 127) * 0.2;
            } else {
                // Jump Boost I (amplifier 0) gives -0.05, so a lighter target is pushed harder.
                jumpResistance -= (amp + 1) * 0.05;
            }
        }
        // Target tier: 0.05 less push per tier
        jumpResistance += getTier(target) * 0.05;
        // The 0.1 floor keeps some push. Example: wind tier 4 (0.9) against EARTH amplifier 129
        // (0.4) and target tier 1 (0.05) gives 0.45.
        double finalStrength = Math.max(0.1, baseStrength - jumpResistance);

        // Direction runs from caster to target. When both share a position, normalize yields a
        // zero vector and only the 0.15 lift remains.
        Vec3 dir = target.position().subtract(caster.position()).normalize()
                .scale(finalStrength)
                .add(0, 0.15, 0);
        target.setDeltaMovement(dir);
        // Makes the server send the new velocity to the client; without it the push may not show
        // for players.
        target.hurtMarked = true;

        level.sendParticles(ParticleTypes.CLOUD,
                target.getX(), target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                10, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * HOLY property — deals extra undead-smite damage + weakness.
     */
    private static void applyHoly(int tier, LivingEntity target, ServerLevel level) {
        int amplifier = tier - 1;
        boolean isUndead = target.getType().is(EntityTypeTags.UNDEAD);

        if (isUndead) {
            // Tier 1 gives 2.5 extra damage; tier 7 gives 17.5. This applies only to the UNDEAD
            // entity tag.
            float smiteDamage = (amplifier + 1) * 2.5f;
            target.hurt(level.damageSources().magic(), smiteDamage);
        }

        // 30 to 90 ticks. Weakness amplifier is (tier-1)/2, so 0 to 3.
        int duration = 20 + tier * 10;
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                duration, 0, false, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                duration, amplifier / 2, false, true, true));

        // Any HOLY hit on an undead player suppresses regeneration for 15 seconds.
        if (isUndead && target instanceof ServerPlayer undeadPlayer) {
            // 300 ticks is 15 seconds at 20 ticks per second. Game time is used for the expiry.
            long expiry = level.getGameTime() + 300L; // 15 seconds
            de.solvibex.mevo.abilities.passive.UndeadCreaturePassive
                    .suppressRegen(undeadPlayer.getUUID(), expiry);
            // Strip any active regeneration effect right away.
            undeadPlayer.removeEffect(net.minecraft.world.effect.MobEffects.REGENERATION);
            undeadPlayer.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("Smite! Regen suppressed for 15s.")
                            .withStyle(net.minecraft.ChatFormatting.YELLOW), true);
        }

        level.sendParticles(ParticleTypes.END_ROD,
                target.getX(), target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                8 + tier * 2, 0.3, 0.4, 0.3, 0.04);
    }

    private static void applyMind(int tier, LivingEntity caster, LivingEntity target,
                                   ServerLevel level, float damageDelt) {
        // Raw sanity damage is 3 per tier. Max sanity is three times max health, e.g. 20 health
        // gives 60. Armor goes to sanity.damage, which returns the amount actually applied.
        float rawSanityDamage = tier * 3.0f;
        float maxSanity = target.getMaxHealth() * 3.0f;
        float armorValue = (float) target.getAttributeValue(Attributes.ARMOR);

        SanityComponent sanity = target.getData(AttachmentRegistry.SANITY.get());
        float actualDamage = sanity.damage(rawSanityDamage, armorValue, maxSanity);

        // Record combat time for Memoria's sustained-focus scaling
        if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
            de.solvibex.mevo.abilities.passive.MemoriaPassive.recordSanityDamage(
                    sp.getUUID(), level.getGameTime());
        }

        if (target instanceof net.minecraft.server.level.ServerPlayer sp2) {
            // Only player targets get a sync packet; other entities keep sanity server-side only.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp2,
                    new de.solvibex.mevo.network.packets.toClient.SyncSanityPacket(
                            sanity.getCurrent(maxSanity), maxSanity));
        }

        float sanityPct = sanity.getPercent(maxSanity);
        // At or below half sanity, half of the applied sanity damage is also dealt to health as
        // magic damage.
        if (sanityPct <= 0.50f) {
            float physicalDamage = actualDamage * 0.5f;
            target.hurt(level.damageSources().magic(), physicalDamage);
        }
    }
}
