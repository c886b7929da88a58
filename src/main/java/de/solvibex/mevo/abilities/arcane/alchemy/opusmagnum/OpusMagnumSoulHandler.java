/*
 * Runs the soul-placing and reagent phases of a ritual whose per-caster state lives in
 * OpusMagnumAbility.STATES. Right-clicking a soul item near one of the ring's circles puts one
 * soul into that slot as a pinned, unpickable item entity, tracked in FLOATERS by entity id. After
 * startTriumSequence, the caster right-clicks their own cauldron with coal, an iron ingot,
 * redstone and then a gold ingot. Each step gets a delayed timeout that deletes the state and
 * destroys the souls if the step has not moved on, and a per-caster generation number keeps
 * timeouts from an older sequence from acting. Finishing the gold step consumes the souls and
 * shows a floating philosopher's stone that later becomes an ordinary drop.
 */
package de.solvibex.mevo.abilities.arcane.alchemy.opusmagnum;

import de.solvibex.mevo.MonsterEvolution;
import de.solvibex.mevo.abilities.arcane.alchemy.OpusMagnumAbility;
import de.solvibex.mevo.abilities.arcane.alchemy.SummonCauldronAbility;
import de.solvibex.mevo.abilities.passive.ApothecaryPassive;
import de.solvibex.mevo.item.ModItems;
import de.solvibex.mevo.item.SoulItem;
import de.solvibex.mevo.util.scheduling.ServerScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class OpusMagnumSoulHandler {

    // ── Floating soul tracking ────────────────────────────────────────────────
    // entityId → (casterUUID, slot)
    private static final Map<Integer, SlotKey> FLOATERS = new HashMap<>();

    /**
     * Identifies which caster's slot a floater occupies; lookups scan FLOATERS values for a
     * matching caster and slot rather than keying by slot.
     */
    private record SlotKey(UUID casterUUID, int slot) {}

    // ── Right-click with soul item ────────────────────────────────────────────

    @SubscribeEvent
    public static void onRightClickSoul(PlayerInteractEvent.RightClickItem event) {
        // Only the server-side player is handled, so the client copy of the event returns here and
        // never edits slots.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        ItemStack stack = event.getItemStack();
        // Non-soul items and soul stacks without a type fall through with the event left
        // uncancelled, so their normal use goes ahead.
        if (stack.getItem() != ModItems.SOUL.get()) return;

        SoulItem.SoulType type = SoulItem.getSoulType(stack);
        if (type == null) return;

        // With no active ritual for this player, a soul right-click behaves as normal.
        OpusMagnumRitualState state = OpusMagnumAbility.STATES.get(player.getUUID());
        if (state == null) return;

        // A negative index means no circle qualifies for the player's position, so nothing is
        // placed.
        int idx = state.nearestCircle(player.position());
        if (idx < 0) return;

        // Cancelling only after a slot is chosen stops the soul's default use for this click
        // alone.
        event.setCanceled(true);

        // Eject previous occupant
        ejectSlot(idx, state, level);

        // Register new soul
        ItemStack toPlace = stack.copy();
        // One soul per slot: the copy is trimmed to one before the held stack shrinks, so a stack
        // of 3 leaves 2 in hand and 1 on the circle.
        toPlace.setCount(1);
        stack.shrink(1);
        // The earlier occupant was already dropped by ejectSlot above, so this simply overwrites
        // the cleared slot.
        state.slots[idx] = type;

        // Spawn floating item entity
        Vec3 cp = state.outerCirclePos(idx).add(0, 0.5, 0);
        // The floater sits 0.5 blocks above the circle point; ejectSlot and consumeAllSlots search
        // a box starting at that point and reaching 1.5 up, which covers it.
        ItemEntity floater = createFloater(level, cp, toPlace);
        level.addFreshEntity(floater);
        // Keyed by entity id so the floater can later be found by caster and slot and removed.
        FLOATERS.put(floater.getId(), new SlotKey(player.getUUID(), idx));

        player.displayClientMessage(
                Component.literal("Soul placed. Meditate inside the ring to begin.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ── Cauldron right-click: Trium sequence ─────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickCauldron(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand; keeping only the main hand stops a second pass and
        // matches the getMainHandItem check below.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        OpusMagnumRitualState state = OpusMagnumAbility.STATES.get(player.getUUID());
        MonsterEvolution.LOGGER.info("[OpusMagnum] RightClickBlock — state={}, step={}, clickedPos={}",
                state != null ? "found" : "null",
                state != null ? state.triumStep : "N/A",
                event.getPos());
        if (state == null) return;
        // Reagents are accepted only while a step from COAL to GOLD is pending.
        if (state.triumStep == OpusMagnumRitualState.TriumStep.NONE
                || state.triumStep == OpusMagnumRitualState.TriumStep.DONE) return;

        // Check this is the cauldron block that belongs to this caster
        BlockPos clickedPos = event.getPos();
        BlockPos cauldronPos = SummonCauldronAbility.getCauldronPos(player.getUUID());
        MonsterEvolution.LOGGER.info("[OpusMagnum] cauldronPos={}, clickedPos={}, match={}",
                cauldronPos, clickedPos, cauldronPos != null && cauldronPos.equals(clickedPos));
        // Only the cauldron that SummonCauldronAbility recorded for this caster counts; other
        // cauldrons keep their normal behaviour.
        if (cauldronPos == null || !cauldronPos.equals(clickedPos)) return;

        BlockState blockState = level.getBlockState(clickedPos);
        // Empty, water, lava and powder-snow cauldrons all count, so filling the cauldron does not
        // break the ritual.
        boolean isCauldron = blockState.is(Blocks.CAULDRON)
                || blockState.is(Blocks.WATER_CAULDRON)
                || blockState.is(Blocks.LAVA_CAULDRON)
                || blockState.is(Blocks.POWDER_SNOW_CAULDRON);
        if (!isCauldron) return;

        // Cancelled at HIGHEST priority before the item check, so even a wrong reagent never
        // reaches the cauldron's own interaction.
        event.setCanceled(true);

        // Check held item
        ItemStack held = player.getMainHandItem();
        // Each step accepts exactly one vanilla item; NONE and DONE cannot reach here because of
        // the check above.
        boolean matches = switch (state.triumStep) {
            case COAL     -> held.getItem() == Items.COAL;
            case IRON     -> held.getItem() == Items.IRON_INGOT;
            case REDSTONE -> held.getItem() == Items.REDSTONE;
            case GOLD     -> held.getItem() == Items.GOLD_INGOT;
            default       -> false;
        };

        // A wrong item is not consumed and leaves the step and its pending timeout untouched, so
        // the player can still try again in time.
        if (!matches) {
            String expected = switch (state.triumStep) {
                case COAL     -> "Nigredo.";
                case IRON     -> "Albedo.";
                case REDSTONE -> "Rubedo.";
                case GOLD     -> "Citrinitas.";
                default       -> "?";
            };
            player.displayClientMessage(
                    Component.literal("Incorrect Reaction!")
                            .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Consume the item
        held.shrink(1);

        // Advance step
        advanceTriumStep(state, player, level);
    }

    // ── Trium step management ─────────────────────────────────────────────────

    // Per-UUID sequence generation: incremented each time a new sequence starts.
    // Timeout callbacks check this before acting so stale callbacks from a previous
    // sequence can never cancel a newer one.
    private static final java.util.Map<UUID, Integer> TRIUM_GEN = new java.util.HashMap<>();

    /**
     * Resets the state to COAL and bumps the caster's generation: merge yields 1 on the first
     * call, then 2, 3 and so on. Any timeout still pending with an older number returns without
     * acting.
     */
    public static void startTriumSequence(OpusMagnumRitualState state, ServerPlayer caster, ServerLevel level) {
        state.triumStep     = OpusMagnumRitualState.TriumStep.COAL;
        state.triumStepTick = 0;

        // Each sequence gets a unique generation number — stale timeouts see a mismatch and bail out.
        int gen = TRIUM_GEN.merge(state.casterUUID, 1, Integer::sum);

        // The passive stays suppressed for the whole sequence; it is released by a failed timeout
        // or when the stone turns into a drop.
        ApothecaryPassive.suppress(state.casterUUID);
        caster.displayClientMessage(
                Component.literal("The Trium resonates! Input your reagent.")
                        .withStyle(ChatFormatting.GOLD), true);

        scheduleStepTimeout(state, gen, caster, level);
    }

    private static void scheduleStepTimeout(OpusMagnumRitualState state, int gen,
                                             ServerPlayer caster, ServerLevel level) {
        // The step is captured now, so the timeout fails the ritual only if no reagent came in.
        // For example, a timeout set at IRON finds REDSTONE after iron is given and does nothing,
        // while the newer REDSTONE timeout takes over.
        OpusMagnumRitualState.TriumStep expectedStep = state.triumStep;
        java.util.UUID casterUUID = state.casterUUID;
        // The callback looks up the state again by UUID instead of using the captured object, so a
        // removed ritual is seen as null.
        ServerScheduler.scheduleDelayed(300, () -> {
            // Bail if a newer sequence has started (generation mismatch)
            if (TRIUM_GEN.getOrDefault(casterUUID, 0) != gen) return;
            // Bail if the ritual was already completed or cancelled
            OpusMagnumRitualState current = OpusMagnumAbility.STATES.get(casterUUID);
            if (current == null) return;
            // On failure the state is dropped and the souls are destroyed rather than ejected, so
            // nothing is returned to the player.
            if (current.triumStep == expectedStep) {
                ApothecaryPassive.unsuppress(casterUUID);
                OpusMagnumAbility.STATES.remove(casterUUID);
                consumeAllSlots(current, level);
                // The message is skipped if the caster's entity has been removed in the meantime,
                // such as after logging out.
                if (caster != null && !caster.isRemoved()) {
                    caster.displayClientMessage(
                            Component.literal("The Trium sequence failed. The souls are lost.")
                                    .withStyle(ChatFormatting.DARK_RED), true);
                }
            }
        }, level);
    }

    /**
     * Shows the flavour line for the step just completed, then moves to the next step. The
     * intermediate steps get a fresh timeout under the same generation, and gold finishes the
     * ritual.
     */
    private static void advanceTriumStep(OpusMagnumRitualState state, ServerPlayer player, ServerLevel level) {
        // Reschedule timeout with the same generation (new step timeout, same sequence)
        int gen = TRIUM_GEN.getOrDefault(state.casterUUID, 1);

        String line = switch (state.triumStep) {
            case COAL     -> "Melanosis, the need of cleansing…";
            case IRON     -> "Leucosis, impurities no more…";
            case REDSTONE -> "Iosis, insight into…";
            case GOLD     -> "The Dawn of One's Soul. Xanthosis";
            default       -> "";
        };
        player.displayClientMessage(Component.literal(line)
                .withStyle(ChatFormatting.DARK_PURPLE), true);

        switch (state.triumStep) {
            case COAL -> {
                state.triumStep = OpusMagnumRitualState.TriumStep.IRON;
                scheduleStepTimeout(state, gen, player, level);
            }
            case IRON -> {
                state.triumStep = OpusMagnumRitualState.TriumStep.REDSTONE;
                scheduleStepTimeout(state, gen, player, level);
            }
            case REDSTONE -> {
                state.triumStep = OpusMagnumRitualState.TriumStep.GOLD;
                scheduleStepTimeout(state, gen, player, level);
            }
            // Removing the state before the stone appears means the still-pending GOLD timeout
            // finds no state and returns.
            case GOLD -> {
                state.triumStep = OpusMagnumRitualState.TriumStep.DONE;
                OpusMagnumAbility.STATES.remove(state.casterUUID);
                firePhilosophersStone(state, player, level);
            }
        }
    }

    /**
     * The state object is still held here after its removal from STATES, so its slots and circle
     * positions remain usable for consumeAllSlots.
     */
    private static void firePhilosophersStone(OpusMagnumRitualState state, ServerPlayer player, ServerLevel level) {
        consumeAllSlots(state, level);

        // The stone hovers 1.5 blocks above the ring's centre and stays pinned there until the
        // delayed swap below.
        Vec3 floatPos = state.circleCenter.add(0, 1.5, 0);

        // Spawn a frozen display item — it will not move, fall, or be pickable
        ItemStack stone = new ItemStack(ModItems.PHILOSOPHERS_STONE.get());
        // The override runs only baseTick plus re-pinning in place of ItemEntity's usual per-tick
        // logic, so the item's own movement and merging code does not run.
        net.minecraft.world.entity.item.ItemEntity stoneEntity =
                new net.minecraft.world.entity.item.ItemEntity(level, floatPos.x, floatPos.y, floatPos.z, stone) {
                    public boolean isInvulnerable() { return true; }
                    public boolean isPickable() { return false; }
                    @Override public void tick() {
                        baseTick();
                        // Pin position every tick
                        setPos(floatPos.x, floatPos.y, floatPos.z);
                        setDeltaMovement(Vec3.ZERO);
                        setNoGravity(true);
                    }
                };
        stoneEntity.setInvulnerable(true);
        stoneEntity.setNoGravity(true);
        // A pickup delay of Integer.MAX_VALUE keeps players from collecting the display stone.
        stoneEntity.setPickUpDelay(Integer.MAX_VALUE);
        stoneEntity.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(stoneEntity);

        // End-rod particles while floating (aborts when stone removed)
        ServerScheduler.scheduleRepeating(0, 2, 30, () ->
                level.sendParticles(ParticleTypes.END_ROD,
                        stoneEntity.getX(), stoneEntity.getY() + 0.2, stoneEntity.getZ(),
                        4, 0.15, 0.1, 0.15, 0.02),
                level, () -> !stoneEntity.isRemoved());

        // After 3 seconds, drop as pickable item and unsuppress passive
        java.util.UUID casterUUID = state.casterUUID;
        // After 60 scheduler ticks the pinned display is swapped for a plain stone at the same
        // spot; if the display is already gone, the callback returns first.
        ServerScheduler.scheduleDelayed(60, () -> {
            if (stoneEntity.isRemoved()) return;
            stoneEntity.discard();
            net.minecraft.world.entity.item.ItemEntity drop =
                    new net.minecraft.world.entity.item.ItemEntity(level, floatPos.x, floatPos.y, floatPos.z,
                            new ItemStack(ModItems.PHILOSOPHERS_STONE.get()));
            // The new drop uses the default pickup delay and no motion, so it falls and is
            // collected like any dropped item.
            drop.setDefaultPickUpDelay();
            drop.setDeltaMovement(0, 0, 0);
            level.addFreshEntity(drop);
            ApothecaryPassive.unsuppress(casterUUID);
        }, level);

        // A single firework burst plays at the moment the stone appears, apart from the repeating
        // end-rod trail.
        level.sendParticles(ParticleTypes.FIREWORK,
                floatPos.x, floatPos.y, floatPos.z, 30, 0.3, 0.3, 0.3, 0.05);
    }

    // ── Slot eject / consume ──────────────────────────────────────────────────

    public static void ejectSlot(int idx, OpusMagnumRitualState state, ServerLevel level) {
        // An empty slot returns at once, leaving FLOATERS untouched.
        if (state.slots[idx] == null) return;

        // A linear scan that takes the first FLOATERS entry for this caster and slot.
        Integer toRemove = null;
        for (Map.Entry<Integer, SlotKey> e : FLOATERS.entrySet()) {
            if (e.getValue().casterUUID().equals(state.casterUUID) && e.getValue().slot() == idx) {
                toRemove = e.getKey();
                break;
            }
        }
        if (toRemove != null) {
            FLOATERS.remove(toRemove);
            Vec3 cp = state.outerCirclePos(idx);
            final int floaterId = toRemove;
            // The entity id alone picks the floater; the box around the circle point only narrows
            // the search. If the floater is not found there, nothing drops, but the slot is still
            // cleared below.
            level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    new net.minecraft.world.phys.AABB(cp.x - 0.6, cp.y, cp.z - 0.6,
                                                      cp.x + 0.6, cp.y + 1.5, cp.z + 0.6),
                    e -> e.getId() == floaterId)
                    .forEach(e -> {
                        // The stack is copied before discard, then respawned 0.2 above the circle
                        // as an ordinary pickable drop.
                        ItemStack drop = e.getItem().copy();
                        e.discard();
                        net.minecraft.world.entity.item.ItemEntity d =
                                new net.minecraft.world.entity.item.ItemEntity(
                                        level, cp.x, cp.y + 0.2, cp.z, drop);
                        d.setDefaultPickUpDelay();
                        level.addFreshEntity(d);
                    });
        }
        // The slot is cleared whether or not a floater entity was found.
        state.slots[idx] = null;
    }

    public static void ejectAllSlots(OpusMagnumRitualState state, ServerLevel level) {
        // Fixed at three slots, matching consumeAllSlots.
        for (int i = 0; i < 3; i++) ejectSlot(i, state, level);
    }

    /**
     * Works like ejectAllSlots, but the floaters are discarded without dropping anything, so the
     * souls are lost.
     */
    public static void consumeAllSlots(OpusMagnumRitualState state, ServerLevel level) {
        for (int i = 0; i < 3; i++) {
            // Each slot is cleared before its floater lookup, so it ends up empty even when no
            // floater is tracked.
            state.slots[i] = null;
            Integer toRemove = null;
            for (Map.Entry<Integer, SlotKey> e : FLOATERS.entrySet()) {
                if (e.getValue().casterUUID().equals(state.casterUUID) && e.getValue().slot() == i) {
                    toRemove = e.getKey();
                    break;
                }
            }
            if (toRemove != null) {
                FLOATERS.remove(toRemove);
                Vec3 cp = state.outerCirclePos(i);
                final int fid = toRemove;
                level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new net.minecraft.world.phys.AABB(cp.x - 0.6, cp.y, cp.z - 0.6,
                                                          cp.x + 0.6, cp.y + 1.5, cp.z + 0.6),
                        e -> e.getId() == fid)
                        .forEach(net.minecraft.world.entity.Entity::discard);
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static net.minecraft.world.entity.item.ItemEntity createFloater(ServerLevel level, Vec3 pos, ItemStack stack) {
        // Builds the same pinned, unpickable entity as the display stone, held at the given
        // position, and returns it without adding it; the caller must call addFreshEntity.
        net.minecraft.world.entity.item.ItemEntity e =
                new net.minecraft.world.entity.item.ItemEntity(level, pos.x, pos.y, pos.z, stack) {
                    public boolean isInvulnerable() { return true; }
                    public boolean isPickable() { return false; }
                    @Override public void tick() {
                        baseTick();
                        setPos(pos.x, pos.y, pos.z);
                        setDeltaMovement(Vec3.ZERO);
                        setNoGravity(true);
                    }
                };
        e.setInvulnerable(true);
        e.setNoGravity(true);
        // A pickup delay of Integer.MAX_VALUE keeps a placed soul from being collected until
        // ejectSlot swaps it for a normal drop.
        e.setPickUpDelay(Integer.MAX_VALUE);
        e.setDeltaMovement(Vec3.ZERO);
        return e;
    }
}
