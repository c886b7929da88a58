package de.solvibex.mevo.abilities.divine.white;

import de.solvibex.mevo.abilities.core.SelectableAbility;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityProperty;
import de.solvibex.mevo.abilities.core.abilityproperties.AbilityPropertyApplier;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Solar Halo.
 *
 * The user opens a golden corona around themselves. Air spaces inside the sphere that touch a
 * non-air block become illuminated (vanilla LIGHT block). For the duration every pulse deals
 * [DAMAGE] damage to every other living entity within [RADIUS], HOLY-applies them and makes
 * them glow.
 *
 * At the end, the temporary lights are removed and pulsing stops.
 */
public class SolarHaloAbility extends SelectableAbility {

    /**
     * The sphere scan uses (int) RADIUS, so a fractional RADIUS would be truncated there while the
     * damage box uses the exact value.
     */
    private static final float  DAMAGE          = 1.0f;
    private static final float  RADIUS          = 10.0f;
    private static final int    DURATION_TICKS  = 80;          // 4 s
    private static final int    PULSE_INTERVAL  = 20;          // 1 Hz (20 ticks)

    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.7254902f, 0.011764706f), 6.0f);

    /** Static per-player list of placed light-block positions for cleanup. */
    private static final Map<UUID, List<BlockPos>> LIGHT_BLOCKS = new ConcurrentHashMap<>();

    public SolarHaloAbility() {
        super("solar_halo", 12f, 75, Set.of());
        this.canBeUsedByNPC = true;
    }

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        Vec3 startPos = sp.position();

        // ---- Place lights ----
        List<BlockPos> lights = placeLightSphere(level, startPos);
        LIGHT_BLOCKS.put(sp.getUUID(), lights);

        // ---- Activation ----
        level.playSound(null, startPos.x, startPos.y, startPos.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.4f);

        // ---- Repeating pulse ----
        ServerScheduler.scheduleForDuration(0, PULSE_INTERVAL, DURATION_TICKS, () -> {
            if (!sp.isAlive()) return;

            // Golden ring visual
            level.sendParticles(GOLD_DUST, startPos.x, startPos.y, startPos.z,
                    80, RADIUS * 0.8, 4, RADIUS * 0.8, 0);
            level.sendParticles(ParticleTypes.END_ROD, startPos.x, startPos.y, startPos.z,
                    60, RADIUS * 0.8, 4, RADIUS * 0.8, 0);

            DamageSource src = level.damageSources().playerAttack(sp);
            // The target area is a box reaching RADIUS past the caster's current bounding box, not
            // a sphere. It follows the caster while the visuals stay at startPos. Only the caster
            // is excluded.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                    sp.getBoundingBox().inflate(RADIUS),
                    e -> e.isAlive() && e != (LivingEntity) sp);
            for (LivingEntity t : targets) {
                t.hurt(src, DAMAGE);
                AbilityPropertyApplier.apply(AbilityProperty.HOLY, sp, t, level);
                // Glowing lasts 40 ticks, twice the pulse interval, so it holds between pulses
                // while a target stays in range. Ambient and particles are off.
                t.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
            }
        }, () -> {
            // ---- Cleanup ----
            List<BlockPos> placed = LIGHT_BLOCKS.remove(sp.getUUID());
            if (placed != null) {
                for (BlockPos bp : placed) {
                    // Only positions still holding a LIGHT block are cleared, so a block placed
                    // there since is not erased.
                    if (level.getBlockState(bp).is(Blocks.LIGHT)) {
                        level.setBlockAndUpdate(bp, Blocks.AIR.defaultBlockState());
                    }
                }
            }
            level.playSound(null, startPos.x, startPos.y, startPos.z,
                    SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5f, 1.4f);
        }, level);
    }

    /**
     * Iterates the bounding cube of the radius and places a LIGHT block (level 15) at every
     * air space that falls inside the sphere and is adjacent to a non-air block. Returns the
     * list of placed positions.
     */
    private static List<BlockPos> placeLightSphere(ServerLevel level, Vec3 center) {
        List<BlockPos> placed = new ArrayList<>();
        BlockState lightState = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);

        // The scan covers a 21×21×21 cube for r = 10 and keeps offsets with dx²+dy²+dz² ≤ 100,
        // boundary included. For example, (6, 8, 0) gives exactly 100 and is kept.
        int r = (int) RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    // containing() floors each coordinate, so the sphere follows the caster's
                    // fractional position rather than a block centre.
                    BlockPos bp = BlockPos.containing(center.x + dx, center.y + dy, center.z + dz);
                    if (!level.getBlockState(bp).isAir()) continue;
                    // Place only next to a non-air block
                    if (level.getBlockState(bp.below()).isAir()
                            && level.getBlockState(bp.above()).isAir()
                            && level.getBlockState(bp.north()).isAir()
                            && level.getBlockState(bp.south()).isAir()
                            && level.getBlockState(bp.east()).isAir()
                            && level.getBlockState(bp.west()).isAir()) continue;
                    placed.add(bp);
                }
            }
        }
        // Lights are placed only after the scan. A LIGHT block is not air, so placing during the
        // scan would make fresh lights count as neighbours and spread lights into open air.
        for (BlockPos bp : placed) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(bp, lightState, 3);
        }
        return placed;
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) { }
}
