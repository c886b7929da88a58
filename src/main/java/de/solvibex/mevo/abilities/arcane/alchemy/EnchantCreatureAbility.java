package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;

import java.util.Comparator;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Applies potion effects to the caster and to a targeted creature.
 *
 * Race-point tiers (minimum tier 3):
 *   3 → amplifier 1 for 20 seconds
 *   4 → amplifier 2 for 1 minute
 *   N → amplifier N-2, duration N-3 minutes
 *
 * The caster always receives the positive effect. An allied target would receive
 * the positive effect, any other target the negative one; currently no target
 * counts as allied.
 */
public class EnchantCreatureAbility extends SelectableAbility {

    private static final float TARGET_RANGE = 10f;

    public EnchantCreatureAbility() {
        super("enchant_creature", 5f, 75, Set.of());
        canBeUsedByNPC = true;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
            "mevo.ability.enchant_creature.defense",
            "mevo.ability.enchant_creature.offense",
            "mevo.ability.enchant_creature.speed"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) {
        if (!(player instanceof ServerPlayer sp)) return;

        // Example: tier 5 gives amplifier 3 (shown as level IV) for 2 × 1200 = 2400 ticks, i.e. 2
        // minutes. Tier 3 gives amplifier 1 and 0 ticks, which is raised to 400.
        int tier = getTier(sp);
        // Amplifier: tier N → level N-2 (0-indexed)
        // Duration:  tier N → (N-3) * 60 * 20 ticks; minimum 400 ticks (20 s) even at tier 3
        int amplifier = tier - 2;
        int duration  = (tier - 3) * 20 * 60;
        // This only takes effect at tier 3, the one tier where the formula yields 0.
        duration = Math.max(400, duration);

        // Apply to caster (always positive)
        applyEffect(sp, subIndex, true, amplifier, duration);

        // Apply to targeted entity
        LivingEntity target = getLookTarget(sp, level);
        if (target != null) {
            // isAlly is always false, so every target, players included, gets the negative
            // counterpart.
            boolean positive = isAlly(sp, target);
            applyEffect(target, subIndex, positive, amplifier, duration);
            String tName = target instanceof Player tp
                ? tp.getGameProfile().getName()
                : target.getType().getDescription().getString();
            sp.displayClientMessage(Component.literal("Applied to " + tName + ".")
                .withStyle(ChatFormatting.GOLD), true);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { /* NPC use not implemented */ }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void applyEffect(LivingEntity entity, int subIndex, boolean positive,
                                     int amplifier, int duration) {
        // Flags are not ambient, particles visible and icon shown. Sub-indices outside 0–2 give
        // null, and nothing is applied.
        MobEffectInstance effect = switch (subIndex) {
            case 0 -> positive
                ? new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, amplifier, false, true, true)
                : new MobEffectInstance(MobEffects.DIG_SLOWDOWN,      duration, amplifier, false, true, true);
            case 1 -> positive
                ? new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, amplifier, false, true, true)
                : new MobEffectInstance(MobEffects.WEAKNESS,     duration, amplifier, false, true, true);
            case 2 -> positive
                ? new MobEffectInstance(MobEffects.MOVEMENT_SPEED,    duration, amplifier, false, true, true)
                : new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier, false, true, true);
            default -> null;
        };
        if (effect != null) entity.addEffect(effect);
    }

    private static int getTier(ServerPlayer player) {
        // Race points below 3 are raised to 3. This keeps the amplifier at least 1 and the
        // duration formula from going negative.
        return Math.max(3, player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get()).getRacePoint());
    }

    /**
     * Always false for now: no target counts as an ally.
     */
    private static boolean isAlly(ServerPlayer caster, LivingEntity target) {
        return false;
    }

    private static LivingEntity getLookTarget(ServerPlayer player, ServerLevel level) {
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // Candidates come from a cube of ±10 blocks, so its corners reach about 17 blocks. The
        // look cone and the nearest-distance pick narrow the choice.
        return level.getEntitiesOfClass(LivingEntity.class,
            new AABB(eye.x - TARGET_RANGE, eye.y - TARGET_RANGE, eye.z - TARGET_RANGE,
                     eye.x + TARGET_RANGE, eye.y + TARGET_RANGE, eye.z + TARGET_RANGE),
            e -> e != player && e.isAlive())
            .stream()
            .filter(e -> {
                Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye).normalize();
                // Aims at the mid-height of the bounding box. A dot product above 0.80 means
                // within about 37° of the look direction. Returns null when nothing qualifies.
                return to.dot(look) > 0.80;
            })
            .min(Comparator.comparingDouble(e -> e.distanceTo(player)))
            .orElse(null);
    }
}
