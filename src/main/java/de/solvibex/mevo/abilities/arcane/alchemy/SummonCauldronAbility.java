/*
 * Places a cauldron block about two blocks ahead of a casting player and tracks it in two static
 * maps keyed by player UUID, one holding its position and one its dimension id string. Casting
 * again while a cauldron is tracked removes it instead. A per-tick check removes it when the
 * player is in a different dimension or more than 10 blocks from its center, and the logout and
 * dimension-change events clear it too. Every removal path clears both map entries and the
 * AbilityTagHandler summon record first, then removes the block only if it is still a cauldron
 * variant.
 */
package de.solvibex.mevo.abilities.arcane.alchemy;

import de.solvibex.mevo.abilities.core.Ability;
import de.solvibex.mevo.abilities.core.AbilityTag;
import de.solvibex.mevo.abilities.core.AbilityTagHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Summons a cauldron block 2 blocks in front of the player.
 * Leashes it to 10 blocks; removes it without a drop if the player walks away.
 * Removed on logout or dimension change.
 */
@EventBusSubscriber(modid = "mevo", bus = EventBusSubscriber.Bus.GAME)
public class SummonCauldronAbility extends Ability {

    /**
     * Compared with a strict greater-than against the distance from the player's position to the
     * cauldron block's center.
     */
    private static final double LEASH_RADIUS = 10.0;
    private static final String ABILITY_ID = "summon_cauldron";

    /**
     * Entries here and in CAULDRON_DIM are added together in execute and removed together by every
     * removal path, so a key present in one should be present in the other.
     */
    private static final Map<UUID, BlockPos> CAULDRON_POS = new HashMap<>();
    /**
     * Stores the dimension's location string so the tick handler can compare it with the player's
     * current dimension.
     */
    private static final Map<UUID, String>   CAULDRON_DIM = new HashMap<>();

    public SummonCauldronAbility() {
        super(ABILITY_ID, 1.0f, 25, Set.of());
        this.canBeUsedByNPC = false;
        this.abilityTags = Set.of(AbilityTag.SUMMON);
    }

    @Override
    public boolean isSelectable() { return true; }

    @Override
    protected void execute(Player player, ServerLevel level) {
        // Only server-side players reach the toggle and placement logic; any other Player does
        // nothing.
        if (!(player instanceof ServerPlayer sp)) return;

        UUID id = player.getUUID();

        // Acts as a toggle: a second cast while a cauldron is tracked desummons it and skips
        // placement.
        if (CAULDRON_POS.containsKey(id)) {
            desummon(sp, level);
            return;
        }

        BlockPos target = findPlacementPos(player, level);
        if (target == null) {
            player.displayClientMessage(
                Component.literal("No space to summon cauldron.").withColor(0xFFFF4444), true);
            return;
        }

        // Flag 3 is the usual combination that updates neighbours and sends the change to clients.
        level.setBlock(target, Blocks.CAULDRON.defaultBlockState(), 3);
        CAULDRON_POS.put(id, target);
        CAULDRON_DIM.put(id, level.dimension().location().toString());
        // A fresh random UUID is registered on each summon, and removal clears the entry by player
        // id and ability id.
        AbilityTagHandler.registerSummon(id, ABILITY_ID, UUID.randomUUID());

        Vec3 center = target.getCenter();
        level.sendParticles(ParticleTypes.POOF,    center.x, center.y + 1, center.z, 12, 0.3, 0.3, 0.3, 0.02);
        level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y + 1, center.z, 16, 0.4, 0.5, 0.4, 0.05);

        player.displayClientMessage(
            Component.literal("Cauldron summoned.").withColor(0xFF88CCFF), true);
    }

    @Override
    protected void executeAsNPC(LivingEntity npc, ServerLevel level) {
        // NPCs cannot use this ability
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static boolean hasActiveCauldron(UUID playerId) {
        return CAULDRON_POS.containsKey(playerId);
    }

    public static BlockPos getCauldronPos(UUID playerId) {
        // Returns null when the player has no tracked cauldron.
        return CAULDRON_POS.get(playerId);
    }

    // -------------------------------------------------------------------------
    // De-summon helpers
    // -------------------------------------------------------------------------

    public static void desummon(ServerPlayer player, ServerLevel level) {
        UUID id = player.getUUID();
        // remove returns null if nothing was tracked, for example on logout without a cauldron,
        // yet the desummoned message below is still sent.
        BlockPos pos = CAULDRON_POS.remove(id);
        CAULDRON_DIM.remove(id);
        AbilityTagHandler.clearSummon(id, ABILITY_ID);

        if (pos != null) {
            BlockState state = level.getBlockState(pos);
            // Filling a cauldron turns it into the water, lava or powder snow variants, so all
            // four are accepted; any other block at the spot is left untouched.
            if (state.is(Blocks.CAULDRON)
                    || state.is(Blocks.WATER_CAULDRON)
                    || state.is(Blocks.LAVA_CAULDRON)
                    || state.is(Blocks.POWDER_SNOW_CAULDRON)) {
                Vec3 center = pos.getCenter();
                // Do not drop item — just vanish
                level.removeBlock(pos, false);
                level.sendParticles(ParticleTypes.POOF,
                    center.x, center.y + 0.5, center.z, 10, 0.3, 0.3, 0.3, 0.02);
            }
        }

        player.displayClientMessage(
            Component.literal("Cauldron desummoned.").withColor(0xFFCCCCCC), true);
    }

    // -------------------------------------------------------------------------
    // Leash + lifecycle
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Reads the map each tick, so a player with no tracked cauldron returns early.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID id = player.getUUID();
        BlockPos pos = CAULDRON_POS.get(id);
        if (pos == null) return;

        ServerLevel level = player.serverLevel();
        String currentDim = level.dimension().location().toString();

        // A missing dimension entry yields null, which never equals the current dimension, so that
        // case is also force-removed.
        if (!currentDim.equals(CAULDRON_DIM.get(id))) {
            forceRemove(id, level, pos);
            return;
        }

        // Example: a cauldron at (0,64,0) has center (0.5,64.5,0.5); a player at (10.5,64.5,0.5)
        // is exactly 10 away and keeps it, while one at (10.6,64.5,0.5) loses it.
        double dist = player.position().distanceTo(Vec3.atCenterOf(pos));
        if (dist > LEASH_RADIUS) {
            desummon(player, level);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        desummon(player, level);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID id = player.getUUID();
        // The player has already moved, so the stored dimension string is used to find the
        // cauldron's level among all server levels.
        BlockPos pos = CAULDRON_POS.remove(id);
        String dim = CAULDRON_DIM.remove(id);
        AbilityTagHandler.clearSummon(id, ABILITY_ID);

        if (pos != null && dim != null) {
            player.getServer().getAllLevels().forEach(lvl -> {
                if (lvl.dimension().location().toString().equals(dim)) {
                    BlockState state = lvl.getBlockState(pos);
                    if (state.is(Blocks.CAULDRON)
                            || state.is(Blocks.WATER_CAULDRON)
                            || state.is(Blocks.LAVA_CAULDRON)
                            || state.is(Blocks.POWDER_SNOW_CAULDRON)) {
                        lvl.removeBlock(pos, false);
                    }
                }
            });
        }
    }

    /**
     * Removes the same state as desummon but sends neither particles nor a chat message.
     */
    private static void forceRemove(UUID id, ServerLevel level, BlockPos pos) {
        CAULDRON_POS.remove(id);
        CAULDRON_DIM.remove(id);
        AbilityTagHandler.clearSummon(id, ABILITY_ID);

        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.CAULDRON)
                || state.is(Blocks.WATER_CAULDRON)
                || state.is(Blocks.LAVA_CAULDRON)
                || state.is(Blocks.POWDER_SNOW_CAULDRON)) {
            level.removeBlock(pos, false);
        }
    }

    // -------------------------------------------------------------------------
    // Placement helper
    // -------------------------------------------------------------------------

    private static BlockPos findPlacementPos(Player player, ServerLevel level) {
        Vec3 look = player.getLookAngle();
        // Uses only the horizontal look direction, normalized and scaled to 2, so looking up or
        // down does not change how far ahead the cauldron goes.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize().scale(2.0);
        Vec3 base = player.position().add(flat);

        // Try same Y and slightly below
        for (int dy = 0; dy >= -2; dy--) {
            // containing floors each coordinate, so base (3.7, 64.0, -1.2) with dy = -1 gives
            // block (3, 63, -2).
            BlockPos candidate = BlockPos.containing(base.x, base.y + dy, base.z);
            BlockPos below = candidate.below();
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getBlockState(below).isSolidRender(level, below)) {
                return candidate;
            }
        }
        // Try one or two blocks up
        for (int dy = 1; dy <= 2; dy++) {
            BlockPos candidate = BlockPos.containing(base.x, base.y + dy, base.z);
            BlockPos below = candidate.below();
            if (level.getBlockState(candidate).isAir()
                    && level.getBlockState(candidate.above()).isAir()
                    && level.getBlockState(below).isSolidRender(level, below)) {
                return candidate;
            }
        }
        // Reached when all five candidate heights fail; execute then reports that there is no
        // space.
        return null;
    }
}
