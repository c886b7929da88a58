/*
 * Runs a ritual that one cast places and a second cast cancels. Each cast stores a per-caster
 * OpusMagnumRitualState in STATES, places a RitualCircle whose completion callback is
 * onRitualComplete, and starts a repeating task that draws the three slot circles while that state
 * stays in STATES. The state is in cauldron mode when the caster's summoned cauldron position
 * still holds a cauldron block; otherwise it is centered on the ground below the caster. On
 * completion the state is removed, and then either the caster is buffed by the soul types in the
 * slots, or an area reaction is picked by the majority type, or the state is handed to the trium
 * sequence. Slot souls are consumed afterwards unless the trium sequence put the state back into
 * STATES.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.MonsterEvolution;
import de.solvibex.mevo.abilities.arcane.alchemy.opusmagnum.OpusMagnumRitualState;
import de.solvibex.mevo.abilities.arcane.alchemy.opusmagnum.OpusMagnumSoulHandler;
import de.solvibex.mevo.abilities.core.ritual.RitualAbility;
import de.solvibex.mevo.abilities.core.ritual.RitualCircle;
import de.solvibex.mevo.abilities.core.ritual.RitualCircleManager;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Opus Magnum – 60s/250MP ritual.
 * <ul>
 *   <li>Cauldron-targeted: position and fill 3 slots (with cauldron structure).</li>
 *   <li>Entity-targeted: 3 reactions based on soul types in slots (without cauldron structure).</li>
 * </ul>
 */
public class OpusMagnumAbility extends RitualAbility {

    /**
     * Used as the ritual's particle color and passed to placeCircle for the circle itself.
     */
    private static final int COLOR = 0xFFAA00;

    // Per-caster cauldron state
    public static final Map<UUID, OpusMagnumRitualState> STATES = new HashMap<>();

    public OpusMagnumAbility() {
        super("opus_magnum", 5.0f, 250, Set.of());
        // NPC casting is disabled; execute also returns at once for anything that is not a
        // ServerPlayer.
        this.canBeUsedByNPC = false;
    }

    @Override protected int getParticleColor()    { return COLOR; }
    /**
     * Passed to placeCircle as the number of seconds the circle must run before its completion
     * callback fires.
     */
    @Override protected int getBaseRequiredSeconds() { return 60; }

    // ── Cast initiation ───────────────────────────────────────────────────────

    @Override
    protected void execute(Player player, ServerLevel level) {
        if (!(player instanceof ServerPlayer sp)) return;

        // Cancel existing ritual
        if (RitualCircleManager.hasCircle(sp.getUUID())) {
            RitualCircleManager.removeCircle(sp.getUUID(), level.getServer());
            OpusMagnumRitualState old = STATES.remove(sp.getUUID());
            if (old != null) OpusMagnumSoulHandler.ejectAllSlots(old, level);
            sp.displayClientMessage(Component.literal("Ritual cancelled.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Detect cauldronPos: try to use a real delivered cauldron first
        Vec3 cauldronPos = findCauldron(sp, level);
        // Cauldron mode is fixed here at placement time; later changes to the cauldron do not
        // switch the mode.
        boolean cauldronMode = cauldronPos != null;

        // Fallback to pos (ground) when no cauldron present
        final Vec3 center = cauldronMode ? cauldronPos
                : snapToGround(sp.position(), level);

        // The state is stored before the circle and the drawing task are created, so both can find
        // it by UUID from their first tick.
        OpusMagnumRitualState state = new OpusMagnumRitualState(sp.getUUID(), cauldronMode, center);
        STATES.put(sp.getUUID(), state);

        // Place the ritual circle at center (needed for particles/completion)
        RitualCircleManager.placeCircle(sp, level, center, COLOR, getId(), getBaseRequiredSeconds(),
                (circle, lvl) -> onRitualComplete(circle, lvl, 0));

        // Draw outer circles every 2 ticks during setup
        ServerScheduler.scheduleRepeating(0, 2, Integer.MAX_VALUE, () -> {
            OpusMagnumRitualState s = STATES.get(sp.getUUID());
            // This guard covers an entry removed between the condition check and the run.
            if (s == null) return;
            drawOuterCircles(s, level);
        }, level, () -> STATES.containsKey(sp.getUUID()));

        sp.displayClientMessage(
                Component.literal("Opus Magnum ritual placed. Right-click souls near the outer circles, then meditate.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Every sub-ability index runs the same cast, so it also toggles an existing ritual off.
     */
    @Override
    protected void castSubAbility(Player player, ServerLevel level, int subIndex) { execute(player, level); }

    // ── Completion ────────────────────────────────────────────────────────────

    @Override
    protected void onRitualComplete(de.solvibex.mevo.abilities.core.ritual.RitualCircle circle,
                                    ServerLevel level, int subIndex) {
        UUID casterUUID = circle.casterUUID;
        // The state is removed before the reactions run, so the containsKey check further down
        // tells whether fireCauldronReaction put it back.
        OpusMagnumRitualState state = STATES.remove(casterUUID);
        // Null when the caster is offline. Entity mode then applies nothing, while cauldron-mode
        // reactions still run.
        ServerPlayer caster = level.getServer().getPlayerList().getPlayer(casterUUID);

        MonsterEvolution.LOGGER.info("[OpusMagnum] onRitualComplete — state={}, filledSlots={}, cauldronMode={}",
                state != null ? "found" : "NULL",
                state != null ? state.filledSlots() : -1,
                state != null ? state.cauldronMode : "N/A");

        // With no state or no filled slots nothing is consumed and no reaction runs; the message
        // is shown only if the caster is online.
        if (state == null || state.filledSlots() == 0) {
            // Nothing was set up — no penalty for empty ritual
            if (caster != null)
                caster.displayClientMessage(
                        Component.literal("The ritual completes, but no souls were offered.")
                                .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        if (state.cauldronMode) {
            fireCauldronReaction(state, caster, level, circle.center);
        } else {
            fireEntityReaction(state, caster, level);
        }

        // Consume souls from all slots (unless the trium sequence took the state over)
        if (!STATES.containsKey(casterUUID)) {
            OpusMagnumSoulHandler.consumeAllSlots(state, level);
        }
    }

    // ── Entity-mode reaction ──────────────────────────────────────────────────
    // 3 soul reactions: AGGRESSIVE→STRENGTH, NEUTRAL→RESISTANCE, PASSIVE→REGEN
    // Duration proportional to number of matching souls

    private void fireEntityReaction(OpusMagnumRitualState state, ServerPlayer caster, ServerLevel level) {
        // Without an online caster no buff is applied, but the slots are still consumed by
        // onRitualComplete.
        if (caster == null) return;

        MonsterEvolution.LOGGER.info("[OpusMagnum] fireEntityReaction — caster={}, slots={},{},{}",
                caster.getName().getString(),
                state.slots[0], state.slots[1], state.slots[2]);

        // Null slots are skipped. For example, slots AGGRESSIVE, AGGRESSIVE, PASSIVE give
        // aggressive=2 and passive=1.
        int aggressive = 0, neutral = 0, passive = 0;
        for (SoulItem.SoulType s : state.slots) {
            if (s == null) continue;
            switch (s) {
                case AGGRESSIVE -> aggressive++;
                case NEUTRAL    -> neutral++;
                case PASSIVE    -> passive++;
            }
        }

        // 6000 ticks is 5 minutes at 20 ticks per second. Continuing the example, strength lasts
        // 12000 ticks and regeneration 6000 ticks, both at amplifier 0.
        int baseDur = 20 * 300; // 5 min per matching soul
        if (aggressive > 0) {
            // The flags make the effect non-ambient, with visible particles and an icon; the
            // boolean from addEffect is only logged.
            boolean applied = caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, baseDur * aggressive, 0, false, true, true));
            MonsterEvolution.LOGGER.info("[OpusMagnum] AGGRESSIVE x{} -> {}", aggressive, applied);
        }
        if (neutral > 0) {
            boolean applied = caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, baseDur * neutral, 0, false, true, true));
            MonsterEvolution.LOGGER.info("[OpusMagnum] NEUTRAL x{} -> {}", neutral, applied);
        }
        if (passive > 0) {
            boolean applied = caster.addEffect(new MobEffectInstance(MobEffects.REGENERATION, baseDur * passive, 0, false, true, true));
            MonsterEvolution.LOGGER.info("[OpusMagnum] PASSIVE x{} -> {}", passive, applied);
        }

        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                caster.getX(), caster.getY() + 1.0, caster.getZ(),
                40, 0.5, 0.8, 0.5, 0.1);
        caster.displayClientMessage(
                Component.literal("The ritual is complete. The soul's power flows through you.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ── Cauldron-mode reaction ────────────────────────────────────────────────
    // Trium sequence (starting with coal) if ready; else reaction by majority type

    private void fireCauldronReaction(OpusMagnumRitualState state, ServerPlayer caster,
                                      ServerLevel level, Vec3 center) {
        MonsterEvolution.LOGGER.info("[OpusMagnum] fireCauldronReaction — triumReady={}, majority={}, slots={},{},{}",
                state.isTriumReady(), state.majorityType(),
                state.slots[0], state.slots[1], state.slots[2]);

        // Trium readiness takes precedence over the majority reaction. The step is reset to COAL
        // at tick 0 and the state is re-inserted, which makes onRitualComplete skip consuming the
        // slots.
        if (state.isTriumReady()) {
            state.triumStep     = OpusMagnumRitualState.TriumStep.COAL;
            state.triumStepTick = 0;
            STATES.put(state.casterUUID, state);
            OpusMagnumSoulHandler.startTriumSequence(state, caster, level);
            return;
        }

        SoulItem.SoulType majority = state.majorityType();
        // With no majority, only a message is sent. The slots are still consumed afterwards,
        // because the state was not re-inserted.
        if (majority == null) {
            if (caster != null)
                caster.displayClientMessage(
                        Component.literal("No souls offered.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Used as the half-size of the cubic search box (12 blocks per side around center) and,
        // halved, as the explosion power of 3.0.
        double r = 6.0;
        switch (majority) {
            case AGGRESSIVE -> {
                // Each branch sends its 30-particle burst at once and schedules its effect 20
                // ticks later.
                sendBurst(level, center, new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.05f), 1.2f), 30);
                // The explosion has no source entity, sets no fire and uses
                // ExplosionInteraction.NONE, so it breaks no blocks.
                ServerScheduler.scheduleDelayed(20, () ->
                        level.explode(null, level.damageSources().explosion(null, null),
                                null, center.x, center.y, center.z,
                                (float)(r * 0.5), false, Level.ExplosionInteraction.NONE), level);
            }
            case NEUTRAL -> {
                sendBurst(level, center, new DustParticleOptions(new Vector3f(0.95f, 0.95f, 0.95f), 1.2f), 30);
                // If the caster is online, every living entity in the box except the caster gets
                // slowness at amplifier 10 and jump boost at amplifier -10 for 140 ticks (7 s). If
                // the caster is offline, no one is excluded.
                ServerScheduler.scheduleDelayed(20, () ->
                        level.getEntitiesOfClass(LivingEntity.class,
                                new AABB(center.x - r, center.y - r, center.z - r,
                                        center.x + r, center.y + r, center.z + r),
                                e -> e.isAlive() && (caster == null || !e.getUUID().equals(caster.getUUID())))
                            .forEach(e -> {
                                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 140, 10, false, true, true));
                                e.addEffect(new MobEffectInstance(MobEffects.JUMP, 140, -10, false, true, true));
                            }), level);
            }
            case PASSIVE -> {
                sendBurst(level, center, new DustParticleOptions(new Vector3f(0.85f, 0.10f, 0.10f), 1.2f), 30);
                // Heals every living entity in the box, the caster included, by 10 health, capped
                // at max health. For example, 15 of 20 becomes 20, and 12 of 20 becomes 20 as
                // well.
                ServerScheduler.scheduleDelayed(20, () ->
                        level.getEntitiesOfClass(LivingEntity.class,
                                new AABB(center.x - r, center.y - r, center.z - r,
                                        center.x + r, center.y + r, center.z + r),
                                LivingEntity::isAlive)
                            .forEach(e -> e.setHealth(Math.min(e.getMaxHealth(), e.getHealth() + 10f))), level);
            }
        }
    }

    // ── Particle helpers ──────────────────────────────────────────────────────

    private static void sendBurst(ServerLevel level, Vec3 pos, DustParticleOptions dust, int count) {
        // Makes count separate single-particle calls, each spread by 0.5, 0.3 and 0.5 around a
        // point half a block above pos.
        for (int i = 0; i < count; i++)
            level.sendParticles(dust, pos.x, pos.y + 0.5, pos.z, 1, 0.5, 0.3, 0.5, 0.0);
    }

    private static Vec3 snapToGround(Vec3 pos, ServerLevel level) {
        // Probes the 6 block positions below pos, one block at a time, and stops at the first that
        // is not air. The fractional part of y is kept. Example: at y 72.5, dy=3 hits the block at
        // 69 and the result is 72.5-3+1 = 70.5, half a block above that block's top.
        for (int dy = 1; dy <= 6; dy++) {
            BlockPos bp = BlockPos.containing(pos.x, pos.y - dy, pos.z);
            if (!level.getBlockState(bp).isAir())
                return new Vec3(pos.x, pos.y - dy + 1.0, pos.z);
        }
        // If nothing solid lies within 6 blocks, the ritual is centered at the caster's own
        // position.
        return pos;
    }

    private static void drawOuterCircles(OpusMagnumRitualState state, ServerLevel level) {
        DustParticleOptions black  = new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.05f), 1.0f);
        DustParticleOptions filled = new DustParticleOptions(new Vector3f(0.8f, 0.05f, 0.05f), 1.0f);
        // Each of the three slots gets a 10-point ring of radius 0.6, 0.05 above
        // outerCirclePos(i). A filled slot uses the second dust option, so slot changes show up on
        // the next 2-tick draw.
        for (int i = 0; i < 3; i++) {
            Vec3 cp = state.outerCirclePos(i);
            DustParticleOptions dust = state.slots[i] != null ? filled : black;
            int pts = 10;
            for (int j = 0; j < pts; j++) {
                double angle = 2 * Math.PI * j / pts;
                level.sendParticles(dust,
                        cp.x + 0.6 * Math.cos(angle), cp.y + 0.05, cp.z + 0.6 * Math.sin(angle),
                        1, 0, 0, 0, 0);
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static Vec3 findCauldron(ServerPlayer sp, ServerLevel level) {
        // Gets the position stored by SummonCauldronAbility and accepts it only while the block
        // there is one of the four cauldron variants. Otherwise it returns null, which selects
        // ground mode.
        net.minecraft.core.BlockPos pos = de.solvibex.mevo.abilities.arcane.alchemy.SummonCauldronAbility
                .getCauldronPos(sp.getUUID());
        if (pos == null) return null;
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (!state.is(net.minecraft.world.level.block.Blocks.CAULDRON)
                && !state.is(net.minecraft.world.level.block.Blocks.WATER_CAULDRON)
                && !state.is(net.minecraft.world.level.block.Blocks.LAVA_CAULDRON)
                && !state.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW_CAULDRON))
            return null;
        // Returns the block's center, which becomes the ritual center.
        return net.minecraft.world.phys.Vec3.atCenterOf(pos);
    }
}
