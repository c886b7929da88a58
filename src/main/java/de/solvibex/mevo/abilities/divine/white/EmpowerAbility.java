/*
 * Grants Strength and Resistance for twelve seconds, scaled by race point, to either the caster or
 * the living entity they aim at. castSubAbility turns the tier into an amplifier and picks the
 * target from the sub-ability index. getTargetedEntity resolves the aimed-at entity. applyEmpower
 * applies whichever effects the target does not already hold at a higher amplifier, then reports
 * the outcome on the caster's action bar.
 */
package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Optional;
import java.util.Set;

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

public class EmpowerAbility extends SelectableAbility {

    private static final int DURATION_TICKS = 20 * 12; // 12s
    private static final float RANGE = 7f;

    public EmpowerAbility() {
        super("empower", 7.0f, 30, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{"mevo.ability.empower.self", "mevo.ability.empower.other"};
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int index) {
        if (!(player instanceof ServerPlayer sp)) return;
        int tier = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint();
        // For example, race point 4 gives amplifier 2, shown as level III.
        int amplifier = Math.max(0, tier - 2); // race points up to 2 give amplifier 0

        // Index 0 is the self option and 1 the other option, in the order of getSubAbilityNames;
        // any other index does nothing.
        switch (index) {
            case 0 -> applyEmpower(sp, sp, amplifier, level);
            case 1 -> {
                LivingEntity target = getTargetedEntity(sp, level);
                if (target == null) {
                    sp.displayClientMessage(Component.literal("No target in range.").withStyle(ChatFormatting.GRAY), true);
                    return;
                }
                applyEmpower(sp, target, amplifier, level);
            }
        }
    }

    private static void applyEmpower(ServerPlayer caster, LivingEntity target, int amplifier, ServerLevel level) {
        // Refuse only if both Strength and Resistance are already stronger
        MobEffectInstance existingStr = target.getEffect(MobEffects.DAMAGE_BOOST);
        MobEffectInstance existingRes = target.getEffect(MobEffects.DAMAGE_RESISTANCE);
        // Equal amplifiers do not count as stronger, so a recast at the same level refreshes the
        // duration.
        boolean strStronger = existingStr != null && existingStr.getAmplifier() > amplifier;
        boolean resStronger = existingRes != null && existingRes.getAmplifier() > amplifier;
        if (strStronger && resStronger) {
            caster.displayClientMessage(Component.literal(
                    target.getName().getString() + " already has a stronger Empowerment.")
                    .withStyle(ChatFormatting.YELLOW), true);
            return;
        }

        // Each effect is decided on its own. With amplifier 1, a target holding Strength III but
        // no Resistance keeps Strength III and gains Resistance II, and the message still names
        // level II for both.
        if (!strStronger) target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, DURATION_TICKS, amplifier, false, true, true));
        if (!resStronger) target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, DURATION_TICKS, amplifier, false, true, true));

        level.sendParticles(ParticleTypes.END_ROD,
                target.getX(), target.getY() + 1, target.getZ(), 10, 0.3, 0.6, 0.3, 0.04);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 1.2f);

        String name = target == caster ? "You are" : target.getName().getString() + " is";
        // Amplifiers are zero-based, so the shown level is one higher.
        int level_ = amplifier + 1;
        caster.displayClientMessage(Component.literal(
                name + " empowered! Strength " + level_ + " + Resistance " + level_ + " for 12s.")
                .withStyle(ChatFormatting.GOLD), true);
    }

    // Closest living entity in the crosshair within range, not behind a wall
    private static LivingEntity getTargetedEntity(ServerPlayer sp, ServerLevel level) {
        Vec3 eye = sp.getEyePosition();
        Vec3 end = eye.add(sp.getLookAngle().scale(RANGE));

        // Block ray — stop if wall is in the way
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        // Only a block hit shortens the ray; otherwise the full 7-block end is used.
        Vec3 traceEnd = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : end;

        // The candidate box is the caster's box swept 7 blocks along the look direction plus a
        // 1-block margin; the exact test is the ray clip below.
        AABB aabb = sp.getBoundingBox().expandTowards(sp.getLookAngle().scale(RANGE)).inflate(1.0);

        double best = Double.MAX_VALUE;
        LivingEntity found = null;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, aabb, e2 -> e2.isAlive() && e2 != sp)) {
            // Each box grows by 0.3 so near misses still count, and distance is measured to the
            // ray's entry point, not the entity's centre; null comes back if no box is crossed.
            Optional<Vec3> result = e.getBoundingBox().inflate(0.3).clip(eye, traceEnd);
            if (result.isPresent()) {
                double d = eye.distanceToSqr(result.get());
                if (d < best) { best = d; found = e; }
            }
        }
        return found;
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}
}
