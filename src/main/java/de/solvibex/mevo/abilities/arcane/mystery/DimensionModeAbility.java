/*
 * Lets a player pick one of three modes and applies that mode's passive effect on the server.
 * castSubAbility stores the choice in the shared ACTIVE_MODE map and, when the player has a
 * domain, asks DomainDimensionAbility to rewrite it. The tick handler reads that map once a second
 * to keep regeneration or fire resistance running. The incoming-damage handler reads it to roll
 * the END blink. A player with no stored choice counts as OVERWORLD, and both handlers do nothing
 * unless the player knows the ability.
 */
package de.solvibex.mevo.abilities.arcane.mystery;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Pick a dimension mode that buffs the player:
 *
 *   OVERWORLD  regeneration I
 *   NETHER     fire resistance
 *   END        10% chance on incoming hits to blink a short distance away
 *              from the attacker, avoiding the damage
 *
 * Also rewrites the active {@link DomainDimensionAbility} domain to the
 * chosen mode.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class DimensionModeAbility extends SelectableAbility {

    /**
     * Order matters: castSubAbility maps the selected index straight onto values(), so it must
     * line up with the key order returned by getSubAbilityNames.
     */
    public enum Mode { OVERWORLD, NETHER, END }

    /** Last-selected mode per player. Defaults to OVERWORLD when unset. */
    static final Map<UUID, Mode> ACTIVE_MODE = new HashMap<>();

    /**
     * One shared generator feeds the blink roll, the random fallback direction and the landing
     * jitter.
     */
    private static final Random RNG = new Random();

    public DimensionModeAbility() {
        super("dimension_mode", 1.0f, 0, Set.of());
        this.canBeUsedByNPC = false;
    }

    @Override
    public String[] getSubAbilityNames() {
        return new String[]{
                "mevo.ability.dimension_mode.overworld",
                "mevo.ability.dimension_mode.nether",
                "mevo.ability.dimension_mode.end"
        };
    }

    @Override
    protected void castSubAbility(Player player, ServerLevel level, int selectedIndex) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Index 0, 1 and 2 give OVERWORLD, NETHER and END; any other index throws
        // ArrayIndexOutOfBoundsException before the map is written.
        Mode mode = Mode.values()[selectedIndex];
        ACTIVE_MODE.put(sp.getUUID(), mode);

        // The true flag puts the text on the action bar rather than in chat.
        sp.displayClientMessage(
                Component.literal("Dimension Mode: " + modeName(mode))
                        .withStyle(modeColor(mode)), true);

        // Rewrite an active domain (if any) to match the new mode.
        if (DomainDimensionAbility.hasDomain(sp.getUUID())) {
            DomainDimensionAbility.rewriteDomain(sp.getUUID(), mode, level);
        }
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {}

    public static Mode getMode(UUID playerId) {
        // Uses the same fallback as the tick handler, so a player who never cast counts as
        // OVERWORLD everywhere.
        return ACTIVE_MODE.getOrDefault(playerId, Mode.OVERWORLD);
    }

    // ------------------------------------------------------------------
    // Mode effects on tick (every 20 ticks)
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs for every entity on every tick, so the cheap type and tick-count checks come first.
        // The modulo makes each player act once per 20 ticks, counted from their own tickCount.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.level().isClientSide()) return;
        if (sp.tickCount % 20 != 0) return;
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.knowsAbility("dimension_mode")) return;

        Mode mode = ACTIVE_MODE.getOrDefault(sp.getUUID(), Mode.OVERWORLD);
        switch (mode) {
            case OVERWORLD -> {
                // Extend by whole heal intervals so the countdown keeps reaching them.
                MobEffectInstance regen = sp.getEffect(MobEffects.REGENERATION);
                // Example: with no regeneration, remaining is 0 and 50 ticks are added. Twenty
                // ticks later about 30 remain, so nothing changes; twenty after that about 10
                // remain, so the effect is raised to 60. The three false flags make it non-ambient
                // and hide both its particles and its icon.
                int remaining = regen != null ? regen.getDuration() : 0;
                if (remaining <= 20) sp.addEffect(new MobEffectInstance(
                        MobEffects.REGENERATION, remaining + 50, 0, false, false, false));
            }
            // 30 ticks outlasts the 20-tick check interval, so the buff is refreshed before it can
            // lapse.
            case NETHER    -> sp.addEffect(new MobEffectInstance(
                    MobEffects.FIRE_RESISTANCE, 30, 0, false, false, false));
            case END       -> { /* handled on hit */ }
        }
    }

    // ------------------------------------------------------------------
    // Combat hook: End blink (10% chance on hit)
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Hooking the incoming-damage event lets a successful blink cancel the hit entirely
        // instead of only reducing it.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerMevoData data = sp.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());
        if (!data.knowsAbility("dimension_mode")) return;

        Mode mode = getMode(sp.getUUID());
        if (mode != Mode.END) return;
        // Continues only when the roll is at most 0.10, about one hit in ten.
        if (RNG.nextFloat() > 0.10f) return;

        // This is the damage source's entity; when there is no living one, the fallback below
        // picks a random horizontal direction.
        LivingEntity attacker = event.getSource().getEntity() instanceof LivingEntity a ? a : null;
        // With an attacker the vector can have a vertical part, but only its x and z are used
        // below.
        Vec3 awayDir = attacker != null
                ? sp.position().subtract(attacker.position()).normalize()
                : new Vec3(RNG.nextDouble() - 0.5, 0, RNG.nextDouble() - 0.5).normalize();

        ServerLevel level = sp.serverLevel();
        for (int attempt = 0; attempt < 8; attempt++) {
            // Each try lands 1 to 2 blocks along the away direction, jittered by up to 0.25 blocks
            // on x and z. y is kept, so the spot must be standable at the player's current height.
            double dist = 1.0 + RNG.nextDouble();
            Vec3 candidate = sp.position().add(
                    awayDir.x * dist + (RNG.nextDouble() - 0.5) * 0.5,
                    0,
                    awayDir.z * dist + (RNG.nextDouble() - 0.5) * 0.5);
            // If all 8 tries fail, the event stays uncanceled and the hit lands normally.
            if (isSafePosition(level, candidate)) {
                // The event is cancelled before the teleport, and the particles are sent after it,
                // so they appear at the new position.
                event.setCanceled(true);
                sp.teleportTo(level, candidate.x, candidate.y, candidate.z,
                        Set.of(), sp.getYRot(), sp.getXRot());
                level.sendParticles(ParticleTypes.PORTAL,
                        sp.getX(), sp.getY() + 1, sp.getZ(),
                        10, 0.3, 0.5, 0.3, 0.05);
                return;
            }
        }
    }

    /**
     * A point counts as standable when the block containing it and the block above are air and the
     * block below is not.
     */
    private static boolean isSafePosition(ServerLevel level, Vec3 pos) {
        BlockPos bp = BlockPos.containing(pos);
        return level.getBlockState(bp).isAir()
                && level.getBlockState(bp.above()).isAir()
                && !level.getBlockState(bp.below()).isAir();
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static String modeName(Mode m) {
        // Switch expressions over Mode have no default, so adding a constant must also be handled
        // here and in modeColor.
        return switch (m) {
            case OVERWORLD -> "Overworld";
            case NETHER    -> "Nether";
            case END       -> "End";
        };
    }

    private static ChatFormatting modeColor(Mode m) {
        return switch (m) {
            case OVERWORLD -> ChatFormatting.GREEN;
            case NETHER    -> ChatFormatting.RED;
            case END       -> ChatFormatting.DARK_PURPLE;
        };
    }
}
